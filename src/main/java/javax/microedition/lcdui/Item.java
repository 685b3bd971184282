/*
 * Abstract base of ImageItem and TextField; the package-private constructor accepts a label but
 * stores nothing.
 */
package javax.microedition.lcdui;

public abstract class Item {
    Item(String label) {
    }
}
