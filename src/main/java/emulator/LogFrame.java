/*
 * Log window whose static text area receives every print call. The constructor sets the static
 * fields, so prints made before a LogFrame exists hit a null area and are dropped by the catch.
 * printStackTrace logs the current call stack once per distinct trace.
 */
package emulator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LogFrame extends JFrame {
  static JScrollPane scrollPane;
  static JTextArea textArea;

  static LogFrame instance;

  static ByteArrayOutputStream stackTraceBuffer;
  static PrintStream stackTraceStream;
  static Hashtable seenStackTraces = new Hashtable();

  public LogFrame() {
    super();

    instance = this;

    textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setLineWrap(false);
    
    try
    {
      textArea.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));
    }
    catch (Exception ex)
    {
      // ignore
    }

    scrollPane = new JScrollPane(textArea);
    getContentPane().add(scrollPane);

    setSize(600, 600);

    setTitle("Log");
  }

  public static void print(String s) 
  {
    try 
    {
      int max = 1000000;
      // Keeps the text near one million characters by dropping from the start as many characters
      // as are being added: at 999,990 characters, a 20-character line removes the first 20.
      if (textArea.getDocument().getLength() + s.length() > max)
      {
        textArea.getDocument().remove(0, s.length());
      }

      textArea.getDocument().insertString(textArea.getDocument().getLength(), s, null);

      textArea.setCaretPosition(textArea.getDocument().getLength());
    }
    catch (Exception ex)
    {
      // ignore
    }
  }

  public static void println(String s) 
  {
    print(s + '\n');
  }

  public static void println() 
  {
    print("\n");
  }

  /**
   * Goes to standard output only, not the window.
   */
  public static void printlnConsole(String s)
  {
    System.out.println(s);
  }

  public static void display()
  {
    if (!instance.isVisible())
    {
      instance.show();
    }
  }

  public static void dump()
  {
    System.out.print(textArea.getText());
  }

  public static void printStackTrace(String s) 
  {
    if (stackTraceBuffer == null)
    {
      stackTraceBuffer = new ByteArrayOutputStream();
      stackTraceStream = new PrintStream(stackTraceBuffer);
    }

    PrintStream ps = java.lang.System.err;
    try
    {
      stackTraceBuffer.reset();
      // Thread.dumpStack writes to System.err, so err is pointed at the buffer to capture the
      // trace text.
      java.lang.System.setErr(stackTraceStream);
      Thread.dumpStack();

      // log each distinct stack trace only once
      String trace = new String(stackTraceBuffer.toByteArray());
      if (!seenStackTraces.contains(trace))
      {
        println(s);
        println(trace);
        seenStackTraces.put(trace, trace);
      }
    }
    catch (Exception ex)
    {
    }
    // Restored outside the try so the original stream comes back even when capture fails.
    java.lang.System.setErr(ps);
  }
}
