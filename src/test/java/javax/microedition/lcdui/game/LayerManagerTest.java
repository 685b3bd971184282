/*
 * Checks that LayerManager paints its layers from index 0 downward on top, skips invisible layers,
 * and maps its view window onto the given position of a translated, clipped Graphics. It also
 * checks that the Graphics' translation and clip are restored afterwards.
 */
package javax.microedition.lcdui.game;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LayerManagerTest {

    /**
     * Returns a Sprite of one solid colour, size by size, placed at (x,y) in layer coordinates.
     */
    static Sprite sprite(int x, int y, int size, int color) {
        Image image = Image.createImage(size, size);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        Sprite sprite = new Sprite(image);
        sprite.setPosition(x, y);
        return sprite;
    }

    @Test
    public void paintsSpritesInOrderThroughTheViewWindowAndRestoresTheGraphics() {
        BufferedImage screen = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = new Graphics(screen, null);
        g.translate(1, 2);
        g.setClip(0, 0, 30, 30);
        LayerManager lm = new LayerManager();
        lm.append(sprite(10, 10, 10, 0xFF0000)); // index 0, on top
        lm.append(sprite(0, 0, 40, 0x00FF00));
        Sprite hidden = sprite(0, 0, 40, 0x0000FF);
        hidden.setVisible(false);
        // Inserting the hidden sprite at index 0 pushes red to index 1 and green to 2; being
        // invisible, it is never painted even though it is topmost.
        lm.insert(hidden, 0);
        lm.setViewWindow(5, 5, 12, 12);
        // A layer point maps to screen point minus 5 plus 3 plus the translation, so red's corner
        // (10,10) lands at (9,10). The view spans screen x 4..15 and y 5..16, and pixels outside
        // it stay black.
        lm.paint(g, 3, 3);

        // view (5,5) lands on (3,3) of g, which is translated by (1,2)
        assertEquals(0xFF00FF00, screen.getRGB(4, 5));
        assertEquals(0xFFFF0000, screen.getRGB(9, 10));
        assertEquals(0xFFFF0000, screen.getRGB(15, 16)); // last pixel of the 12x12 view
        assertEquals(0xFF000000, screen.getRGB(16, 17));
        assertEquals(0xFF000000, screen.getRGB(3, 4));
        // The translation and clip set before paint must be the same after it.
        assertEquals(1, g.getTranslateX());
        assertEquals(2, g.getTranslateY());
        assertEquals(0, g.getClipX());
        assertEquals(30, g.getClipHeight());
    }
}
