package javax.microedition.midlet;

import java.awt.event.WindowEvent;

import emulator.GLEmulator;
import emulator.MainApplet;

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
     * Closes the emulator window the way its Exit does; without a shown window (applet mode) the
     * applet's end page is shown.
     */
    public final void notifyDestroyed() {
        if (GLEmulator.mainFrame != null && GLEmulator.mainFrame.isShowing())
            GLEmulator.mainFrame.dispatchEvent(new WindowEvent(GLEmulator.mainFrame, WindowEvent.WINDOW_CLOSING));
        else
            MainApplet.endOfApplet();
    }

    public void invokeStartApp() {
        try {
            startApp();
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    public void invokePauseApp() {
        pauseApp();
    }

    public void invokeDestroyApp(boolean unconditional) {
        try {
            destroyApp(unconditional);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }
}
