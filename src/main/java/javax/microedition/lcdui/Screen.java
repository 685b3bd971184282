/*
 * Abstract Displayable whose package-private constructor takes a title and stores nothing, so only
 * classes in this package can extend it.
 */
package javax.microedition.lcdui;

public abstract class Screen extends Displayable {
    Screen(String title) {
    }
}
