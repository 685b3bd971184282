/*
 * An Item that keeps only its label; the image, layout and alternative text are not stored.
 */
package javax.microedition.lcdui;

public class ImageItem extends Item {
    public ImageItem(String label, Image img, int layout, String altText) {
        super(label);
    }
}
