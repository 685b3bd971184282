package emulator.performance;

import javax.microedition.lcdui.Graphics;

/**
 * Passed to every Event.execute during replay; all events draw onto this one graphics.
 */
public class Context {

    /*
     * Graphics context associated with buffer being rendered.
     */
    Graphics graphics;

    public Context(Graphics graphics) {
        this.graphics = graphics;
    }
}
