/*
 * Receives each chosen command along with the Displayable it was chosen on.
 */
package javax.microedition.lcdui;

public interface CommandListener {
    void commandAction(Command c, Displayable d);
}
