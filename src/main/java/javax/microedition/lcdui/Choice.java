/*
 * Empty marker interface with no members or constants.
 */
package javax.microedition.lcdui;

public interface Choice {
}
