/*
 * Base class of the game, whose three abstract life-cycle methods the emulator calls through
 * public invoke wrappers that catch MIDletStateChangeException and print it. getAppProperty reads
 * from the emulator's property table, and notifyDestroyed chooses how to shut down from the window
 * that shows the game, falling back to the applet's end page.
 */
package javax.microedition.midlet;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

import emulator.GLEmulator;
import emulator.MainApplet;
import emulator.MainFrame;
import emulator.SkinPanel;

/**
 * Base class of the game. The emulator drives its life cycle through the invoke* methods; the
 * application properties come from the jar's manifest, loaded before the MIDlet is created.
 */
public abstract class MIDlet {

    protected MIDlet() {
    }

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

    public final String getAppProperty(String key) {
        return GLEmulator.getAppProperty(key);
    }

    /**
     * Closes the emulator window the way its Exit does, or under web start the skin's window, which
     * ends the program; in an applet the applet's end page is shown.
     */
    public final void notifyDestroyed() {
        // The main frame is used when it is showing; a WINDOW_CLOSING event runs its window
        // listeners as a user's close would.
        if (GLEmulator.mainFrame != null && GLEmulator.mainFrame.isShowing())
            GLEmulator.mainFrame.dispatchEvent(new WindowEvent(GLEmulator.mainFrame, WindowEvent.WINDOW_CLOSING));
        else if (MainFrame.screenPanel instanceof SkinPanel && MainFrame.screenPanel.isShowing()
                && SwingUtilities.getAncestorOfClass(JApplet.class, MainFrame.screenPanel) == null) {
            // Reached only for a showing SkinPanel outside any JApplet; its top-level window
            // receives the same close event.
            Window skin = SwingUtilities.getWindowAncestor(MainFrame.screenPanel);
            skin.dispatchEvent(new WindowEvent(skin, WindowEvent.WINDOW_CLOSING));
        } else
            MainApplet.endOfApplet();
    }

    public void invokeStartApp() {
        try {
            startApp();
        } catch (MIDletStateChangeException e) {
            // A refused start is printed, not passed on, so the caller sees a normal return.
            e.printStackTrace();
        }
    }

    public void invokePauseApp() {
        // pauseApp declares no checked exception, so no catch is needed.
        pauseApp();
    }

    public void invokeDestroyApp(boolean unconditional) {
        try {
            destroyApp(unconditional);
        } catch (MIDletStateChangeException e) {
            // A refused destroy is only printed, whatever the value of unconditional.
            e.printStackTrace();
        }
    }
}
