/*
 * Hosts the emulator inside a browser applet. init reads an optional background colour. start
 * resets shared emulator state, boots GLEmulator and mounts its screen panel. stop pauses and
 * destroys the MIDlet and closes the registered players. The static instance field marks a running
 * applet, so a second start returns early and endOfApplet can reach the live applet. When the game
 * ends, endOfApplet lays an HTML end page over the screen, and its links open through the applet
 * context. The flags started and ended choose the message that paint draws.
 */
package emulator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.microedition.media.PlayerImpl;
import javax.microedition.rms.VirtualRecordStore;
import javax.swing.JApplet;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class MainApplet extends JApplet implements HyperlinkListener,Runnable,FocusListener {

	public MainApplet() {
		setBackground(Color.black);
	}
	static MainApplet instance;
	boolean started; // false after an error or after the end page has been shown
	/**
	 * Set only by endOfApplet; paint tests it before started, so "Demo ended" wins over "Error".
	 */
	boolean ended;
	static Image backgroundImage;
	public void init() {
		try {
			String bgcolor=getParameter("bgcolor");
			if (bgcolor!=null) {
				// A value such as "#FF0000" is read as hex digits after the hash, giving 0xFF0000
				// (red); "16711680" gives the same colour as a decimal integer. A parse error is
				// printed and the black background from the constructor stays.
				if (bgcolor.startsWith("#")) // HTML style
					setBackground(new Color(Integer.parseInt(bgcolor.substring(1),16)));
				else
					setBackground(new Color(Integer.parseInt(bgcolor))); // RGB as a whole integer
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ------------ Applet methods ------------------
	public void start() {
		try {
		// instance is static and only stop clears it, so a repeated start call does not boot the
		// game twice.
		if (instance!=null) return; // was already started
		// Emptying the virtual record stores keeps a restarted game from seeing records written by
		// the previous run.
		VirtualRecordStore.virtualFiles.clear();
		instance=this;
		// A later run in this JVM puts the game's statics back first, where AppletReset was generated.
		if (GLEmulator.pMidlet!=null) {
			try {
				// Called by reflection; a ClassNotFoundException is swallowed and the run
				// continues without the reset.
				Method reset=Class.forName("emulator.AppletReset").getDeclaredMethod("invokeStaticInit");
				reset.setAccessible(true);
				reset.invoke(null);
			} catch (ClassNotFoundException e) {
			}
		}

		GLEmulator.deviceName=getParameter("device");

		if (getParameter("fps")!=null) {
			// A non-numeric fps value throws NumberFormatException, which the outer catch absorbs,
			// leaving started false.
			GLEmulator.nFPSLimiter=Integer.parseInt(getParameter("fps"));
		}

		GLEmulator.settings.put("queuerepaint","");
		GLEmulator.appletMain(false);
		GLEmulator.mainFrame.clearViewport();
		getContentPane().add(MainFrame.screenPanel);
		MainFrame.screenPanel.setBackground(getBackground());
		MainFrame.screenPanel.requestFocus();
		// Reached only after the screen is mounted; any earlier exception leaves started false, so
		// stop skips the MIDlet lifecycle and paint draws "Error".
		started=true;

		String image=getParameter("bgimage");
		System.out.println("image="+image);
		if (image!=null) {
			backgroundImage=getImage(getDocumentBase(),image);
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroy() {
		if (endPageRepaint!=null) endPageRepaint.interrupt();
	}

	public void stop() {
		if (started) { // to not call close if error has occurred: this way error page will be shown
		if (instance!=null) {
			// The MIDlet is paused before it is destroyed; true is passed as the unconditional
			// flag.
			GLEmulator.pMidlet.invokePauseApp();
			GLEmulator.pMidlet.invokeDestroyApp(true);
			instance=null;
		}

		closeAllPlayers();
		}
	}

	public void focusGained(FocusEvent arg0) {
	}

	public void focusLost(FocusEvent arg0) {
	}


	static void closeAllPlayers() {
		// Closes players from a copy, so the shared list is not walked while players are being
		// closed; the list is emptied afterwards.
		Vector v=new Vector(PlayerImpl.allPlayers);
		for (Iterator it=v.iterator(); it.hasNext();) {
			PlayerImpl p=(PlayerImpl) it.next();
			p.close();
		}
		PlayerImpl.allPlayers.clear();
	}

	public static void endOfApplet() {
		if (instance!=null) {
			if (instance.started) {
				// The end page is shown only for a running game, and started drops to false so the
				// MIDlet gets no more messages; players are closed in either case.
				instance.showEndPage();
				instance.ended=true;
				instance.started=false; // so that no messages will be
										// sent to MIDlet
				instance.repaint();
			}
		}
		closeAllPlayers();
	}

	public void update(Graphics g) {
		// update goes straight to paint, which fills the whole area itself, so the default clear
		// is not needed.
		paint(g);
	}
	public void paint(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0,0,getWidth(),getHeight());
		if (backgroundImage!=null) {
			g.drawImage(backgroundImage,0,0,null);
		}
		String msg=null;
		if (ended)
			msg="Demo ended";
		else
		if (!started)
			msg="Error";
		if (msg!=null) {
			g.setColor(Color.white);
			g.drawString(msg,20,20);
		}
	}

	JEditorPane endPane;
	Thread endPageRepaint;
	void showEndPage() {
		// The null check builds the end page once, even if endOfApplet runs again.
		if (endPane==null) {
			endPane=new JEditorPane();
			endPane.setEditable(false);
			endPane.setContentType("text/html");
			// load end page
			try {
				// Source order is endMsg HTML text, then the endURL page, then a plain default; a
				// load failure is printed and the pane is still added.
				if (getParameter("endMsg")!=null) {
					endPane.setText(getParameter("endMsg"));
				} else if (getParameter("endURL")!=null) {
					endPane.setPage(getParameter("endURL"));
				} else {
					endPane.setText("Demo ended");
				}
			} catch (Exception e) {
				System.out.println("Error while showing end message: "+e);
			}

			endPane.addHyperlinkListener(this);

			// add to window panel
			SkinPanel skinPanel=(SkinPanel) MainFrame.screenPanel;
			// The cast requires screenPanel to be a SkinPanel. A null layout lets setBounds place
			// the pane exactly over the skin's screen area at device size.
			skinPanel.setLayout(null);
			endPane.setBounds(skinPanel.screenX, skinPanel.screenY,MainFrame.getDeviceWidth(),MainFrame.getDeviceHeight());
			MainFrame.screenPanel.add(endPane);
			// repaint
			(endPageRepaint=new Thread(this)).start();
		}
	}
	// keeps repainting the screen panel while the end page is shown
	public void run() {
		try {
			// Repaints about every 20 ms until destroy interrupts the thread; the resulting
			// InterruptedException from sleep ends the loop silently.
			while (true) {
				MainFrame.screenPanel.repaint();
				Thread.sleep(20);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Attribute keys are objects rather than strings, so each key's toString is compared with
	 * name; returns the value of the first match or null.
	 */
	private Object findAttribute(AttributeSet attributes, String name) {
		for (Enumeration e=attributes.getAttributeNames(); e.hasMoreElements();) {
			Object elementName=e.nextElement();
			Object value=attributes.getAttribute(elementName);
			if (elementName.toString().equals(name))
				return value;
		}
		return null;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) {
			System.out.println("link description="+e.getDescription());
			String target="_self";
			Element element=e.getSourceElement();
			if (element!=null) {
				// The anchor's own attributes are stored as the value under the "a" key; without a
				// target attribute the link opens in "_self".
				AttributeSet attributes=(AttributeSet) findAttribute(element.getAttributes(),"a");
				if (attributes!=null)
					if (findAttribute(attributes,"target")!=null)
						target=(String) findAttribute(attributes,"target");
			}
			System.out.println("target="+target);
			getAppletContext().showDocument(e.getURL(),target);
		}
	}

}
