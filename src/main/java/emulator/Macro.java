/*
 * Sequence of recorded events that can be written as text, read back and replayed against the main
 * frame. Each event holds a delay in milliseconds since the previous one, a type and a data
 * string. addEvent records events, save and the BufferedReader constructor convert them to and
 * from lines, and execute replays them in order until the list ends or stop clears playing.
 * Multi-jar macros record no delays and route key events through the send methods instead of the
 * handle methods.
 */
package emulator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public
class
Macro
implements Serializable
{
  public boolean recordTiming = true;
  public boolean fastPlay = false;
  public boolean multiJarMacro = false;

  static class MacroEvent implements Serializable {
    long time;
    String type;
    String data;
  }

  public static final String kEvent_KeyPressed = "KEY_PRESSED";
  public static final String kEvent_KeyReleased = "KEY_RELEASED";
  public static final String kEvent_KeyRepeated = "KEY_REPEATED";
  public static final String kEvent_ScreenCapture = "SCREEN_CAPTURE";
  public static final String kEvent_VideoStart = "VIDEO_START";
  public static final String kEvent_VideoStop = "VIDEO_STOP";
  public static final String kEvent_MultijarDesync = "MULTIJAR_DESYNC";
  public static final String kEvent_MultijarSync = "MULTIJAR_SYNC";
  public static final String kEvent_MultijarWindow = "MULTIJAR_WINDOW";

  public String name;
  public Vector events = new Vector();
  /**
   * Base for the next recorded delay, set at construction and after each added event.
   */
  public long lastEventTime;
  public boolean playing;

  public static
  Macro
  createMultiJarMacro()
  {
    Macro macro = new Macro();
    macro.multiJarMacro = true;
    macro.recordTiming = false;
    return macro;
  }

  public Macro() {
    this("");
  }

  public Macro(String name) 
  {
    this.setName(name);
    lastEventTime = System.currentTimeMillis();
  }

  /**
   * Expects the name line, then lines of time, type and optional data, ending at a blank line or
   * the end of input. Data is read as one space-free token, and a parse error keeps the events
   * read so far.
   */
  public Macro(BufferedReader in) 
  {
    try
    {
      this.name = in.readLine();
      for (String s = in.readLine(); s != null && s.length() > 0; s = in.readLine())
      {
        StringTokenizer st = new StringTokenizer(s, " ");
        MacroEvent e = new MacroEvent();
        e.time = Integer.parseInt(st.nextToken());
        e.type = st.nextToken();
        // Missing data becomes empty, which save writes back as a trailing space, so the line
        // reads 0 VIDEO_START followed by a space.
        e.data = st.hasMoreTokens() ? st.nextToken() : "";
        this.events.add(e);
      }
      LogFrame.println("Macro " + this.name + " (" + this.events.size() + ")");
    }
    catch (Exception ex)
    {
      // ignore
    }
  }

  public void setName(String name) 
  {
    // An empty name becomes Macro; null throws.
    if (name.length() > 0)
    {
      this.name = name;
    }
    else
    {
      this.name = "Macro";
    }
  }

  public String getName() 
  {
    return this.name;
  }

  public void save(PrintStream out)
  {
    try
    {
      out.println(this.name);
      for (int i = 0;  i < this.events.size();  i++)
      {
        MacroEvent e = (MacroEvent) this.events.get(i);
        out.println(e.time+" "+e.type+" "+e.data);
      }
      // The blank line ends this macro's block, which is where the reader constructor stops.
      out.println();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public String toString() 
  {
    return this.name+" ("+this.events.size()+" events)";
  }
  
  public void stop() {
    playing = false;
  }

  void addEvent(String eventType, String data) 
  {
    MacroEvent e = new MacroEvent();
    // With timing on, a last event at 1000 ms and this one at 1250 give a delay of 250; with
    // timing off the delay is 0.
    e.time = recordTiming ? System.currentTimeMillis() - this.lastEventTime : 0;
    e.type = eventType;
    e.data = data;
    this.events.add(e);
    lastEventTime = System.currentTimeMillis();
  }
  
  public void execute() 
  {
    playing = true;
    int i = 0;
    try
    {
      for (i = 0;  i < this.events.size() && playing;  i++)
      {
        MacroEvent e = (MacroEvent) this.events.get(i);

        if (!fastPlay)
        {        
          try
          {
            // Each delay is slept before its own event is dispatched, so the first event also
            // waits its recorded delay.
            Thread.sleep(e.time);
          }
          catch (Exception ex)
          {
            // ignore
          }
        }

        if (e.type.equals(kEvent_KeyPressed)) 
        {
          if (multiJarMacro)
          {
            GLEmulator.mainFrame.sendKeyPressed(Integer.parseInt(e.data));
          }
          else
          {
            GLEmulator.mainFrame.handleKeyPressed(Integer.parseInt(e.data));
          }
        } 
        else if (e.type.equals(kEvent_KeyReleased)) 
        {
          if (multiJarMacro)
          {
            GLEmulator.mainFrame.sendKeyReleased(Integer.parseInt(e.data));
          }
          else
          {
            GLEmulator.mainFrame.handleKeyReleased(Integer.parseInt(e.data));
          }
        } 
        else if (e.type.equals(kEvent_KeyRepeated)) 
        {
          if (multiJarMacro)
          {
            GLEmulator.mainFrame.sendKeyRepeated(Integer.parseInt(e.data));
          }
          else
          {
            GLEmulator.mainFrame.handleKeyRepeated(Integer.parseInt(e.data));
          }
        }
        else if (e.type.equals(kEvent_ScreenCapture))
        {
          // Empty data passes a null region to saveScreenRegion.
          Rectangle r = e.data.length() > 0 ? InfoFrame.parseRect(e.data) : null;
          GLEmulator.mainFrame.saveScreenRegion(r);
        }
        else if (e.type.equals(kEvent_VideoStart))
        {
          GLEmulator.mainFrame.startNewRecording();
        }
        else if (e.type.equals(kEvent_VideoStop))
        {
          GLEmulator.mainFrame.stopRecording();
        }
        else if (e.type.equals(kEvent_MultijarDesync))
        {
          GLEmulator.multijarSync = false;
        }
        else if (e.type.equals(kEvent_MultijarSync))
        {
          GLEmulator.multijarSync = true;
        }
        else if (e.type.equals(kEvent_MultijarWindow) && GLEmulator.clientMode)
        {
          // place client windows in a grid of three columns
          StringTokenizer st = new StringTokenizer(e.data, ",");
          // Data x,y is offset by the client's grid cell: with clientIndex 4 and a 250 by 400
          // frame, column 1 and row 1 turn 10,20 into 265,425.
          int x = Integer.parseInt(st.nextToken());
          int y = Integer.parseInt(st.nextToken());
          Dimension d = GLEmulator.mainFrame.getSize();
          int col = GLEmulator.clientIndex%3;
          int row = GLEmulator.clientIndex/3;
          x += (d.width+5)*col;
          y += (d.height+5)*row;
          GLEmulator.mainFrame.setLocation(x, y);
        }
      }
    }
    catch (Exception ex)
    {
      // ignore
    }
    // A bad data field ends playback early through the catch, and playing is cleared either way.
    playing = false;
  }
}
