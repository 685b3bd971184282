/*
 * A game layer sized from its image at construction, which paint draws with its top-left corner at
 * the layer's position while visible.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A layer of its image's size that draws the image at its position.
 */
public class Sprite extends Layer {

    public Sprite(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
    }

    public void paint(Graphics g) {
        if (visible) {
            // TOP | LEFT anchors the image's top-left corner at (positionX, positionY), so the
            // layer's position is its top-left corner.
            g.drawImage(image, positionX, positionY, Graphics.TOP | Graphics.LEFT);
        }
    }

    Image image;
}
