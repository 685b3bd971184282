/*
 * Checked exception with no message or members of its own.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}
