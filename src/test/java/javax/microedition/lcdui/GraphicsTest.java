/*
 * Tests Graphics against plain BufferedImages. drawRegion is checked in all eight Sprite
 * transforms and three anchors against reference arrays built with rotate and mirror. Other tests
 * cover clip and translation bookkeeping, colours without an alpha byte, Font drawing through the
 * Graphics, the X-RAY draw-count buffers and the flag raised when a region leaves its source
 * image.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class GraphicsTest {

    /**
     * Untouched pixels of this opaque white canvas read 0xFFFFFFFF, which the drawRegion check
     * expects outside the drawn area.
     */
    static BufferedImage white(int w, int h) {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = b.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        return b;
    }

    /**
     * Source pixel (x,y) lands at row x and column h-1-y, and the output swaps width and height;
     * in a 3x2 array the top-left value ends up top-right of the 2x3 result.
     */
    static int[][] rotate(int[][] p) { // 90 degrees clockwise
        int[][] r = new int[p[0].length][p.length];
        for (int y = 0; y < p.length; y++)
            for (int x = 0; x < p[0].length; x++)
                r[x][p.length - 1 - y] = p[y][x];
        return r;
    }

    /**
     * Reverses each row, a left-right flip.
     */
    static int[][] mirror(int[][] p) {
        int[][] r = new int[p.length][p[0].length];
        for (int y = 0; y < p.length; y++)
            for (int x = 0; x < p[0].length; x++)
                r[y][p[0].length - 1 - x] = p[y][x];
        return r;
    }

    static int[][] turn(int[][] p, int quarters) {
        for (int i = 0; i < quarters; i++)
            p = rotate(p);
        return p;
    }

    @Test
    public void drawRegionTransformsAndAnchors() {
        // a 3x2 region at (1,1) of a 5x4 image, every pixel its own colour
        BufferedImage srcImpl = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        int[][] region = new int[2][3];
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 5; x++) {
                // Red is x*40, green y*60 and blue 7, so every pixel of the 5x4 source differs;
                // TYPE_INT_RGB stores no alpha and getRGB reports it as FF.
                srcImpl.setRGB(x, y, 0xFF000000 | (x * 40) << 16 | (y * 60) << 8 | 7);
                if (x >= 1 && x < 4 && y >= 1 && y < 3)
                    region[y - 1][x - 1] = srcImpl.getRGB(x, y);
            }
        Image src = new Image(srcImpl);
        // Sprite TRANS_NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270, MIRROR_ROT90
        int[][][] expected = {region, turn(mirror(region), 2), mirror(region), turn(region, 2),
                turn(mirror(region), 3), turn(region, 1), turn(region, 3), turn(mirror(region), 1)};
        int[] anchors = {Graphics.TOP | Graphics.LEFT, Graphics.BOTTOM | Graphics.RIGHT, Graphics.VCENTER | Graphics.HCENTER};
        for (int t = 0; t < 8; t++)
            for (int anchor : anchors) {
                BufferedImage target = white(12, 12);
                new Graphics(target, null).drawRegion(src, 1, 1, 3, 2, t, 6, 6, anchor);
                int[][] e = expected[t];
                int w = e[0].length, h = e.length;
                // TOP|LEFT puts the transformed area's corner at (6,6), BOTTOM|RIGHT subtracts its
                // full width and height, and the centre subtracts half, rounded down. For ROT90
                // the area is 2x3, so the centred corner is (5,5).
                int left = anchor == anchors[0] ? 6 : anchor == anchors[1] ? 6 - w : 6 - w / 2;
                int top = anchor == anchors[0] ? 6 : anchor == anchors[1] ? 6 - h : 6 - h / 2;
                // The adjustment takes the untransformed 3x2 size and the transform, so it must
                // swap width and height itself for quarter turns.
                assertEquals(left, 6 + Graphics.getAnchorAdjustmentX(3, 2, anchor, t));
                assertEquals(top, 6 + Graphics.getAnchorAdjustmentY(3, 2, anchor, t));
                for (int y = 0; y < 12; y++)
                    for (int x = 0; x < 12; x++) {
                        boolean in = x >= left && x < left + w && y >= top && y < top + h;
                        assertEquals("transform " + t + " anchor " + anchor + " at " + x + "," + y,
                                Integer.toHexString(in ? e[y - top][x - left] : 0xFFFFFFFF),
                                Integer.toHexString(target.getRGB(x, y)));
                    }
            }
    }

    @Test
    public void clipTranslationColourAndText() {
        BufferedImage target = white(30, 30);
        Graphics g = new Graphics(target, null);
        g.translate(5, 5);
        // After translate(5,5) the clip (-2,-2,6,6) covers image pixels 3..8; translating by (1,1)
        // more leaves it there, so in the new coordinates it starts at -3.
        g.clipRect(-2, -2, 6, 6);
        assertEquals(-2, g.getClipX());
        assertEquals(6, g.getClipWidth());
        g.translate(1, 1); // the clip stays where it is on the image
        assertEquals(-3, g.getClipY());
        assertEquals(6, g.getTranslateY());
        g.setColor(0x00FF0000); // no alpha byte, still opaque
        // The oversized fill is cut to the clip, so image pixels 3..8 turn red while 2 and 9 stay
        // white.
        g.fillRect(-20, -20, 100, 100);
        assertEquals(0xFFFF0000, target.getRGB(3, 3));
        assertEquals(0xFFFF0000, target.getRGB(8, 8));
        assertEquals(0xFFFFFFFF, target.getRGB(2, 3));
        assertEquals(0xFFFFFFFF, target.getRGB(9, 9));

        // Font draws through getImpl, with the translation, clip and colour of the Graphics
        g.setClip(0, 0, 100, 100);
        g.setColor(0x0000FF);
        // The total translation is (6,6), so text drawn at (4,4) starts at image pixel (10,10),
        // and every blue pixel must lie at or beyond it.
        Font.getDefaultFont().drawString(g, "MMMM", 4, 4, Graphics.TOP | Graphics.LEFT);
        int blue = 0;
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 30; x++)
                if (target.getRGB(x, y) == 0xFF0000FF) {
                    assertTrue(x >= 10 && y >= 10);
                    blue++;
                }
        assertTrue(blue > 10);
    }

    static int count(Image image, int x, int y) {
        int c = ((BufferedImage) image.getDrawCountBuffer()).getRGB(x, y);
        // The layer count is read as the brightest channel of the count pixel, giving 77, 131 and
        // 168 for one, two and three layers.
        return Math.max(Math.max(c & 0xFF, (c >> 8) & 0xFF), (c >> 16) & 0xFF);
    }

    @Test
    public void drawCountsLayerUpAndResetEachFrame() {
        Image mutable = Image.createImage(10, 10);
        Graphics g = mutable.getGraphics();
        g.fillRect(0, 0, 4, 4);
        // With counting off, drawing leaves the buffer's pixel at 0.
        assertEquals(0, ((BufferedImage) mutable.getDrawCountBuffer()).getRGB(1, 1)); // counting is off

        Graphics.computeDrawCount = true;
        // Layers: the first fill covers 0..5, the second 3..8, and the 2x2 image after
        // translate(3,3) covers 3..4. The text-style count at (-3,-3) lands on (0,0). So (1,1) has
        // one layer, (0,0) and (5,5) have two, and (4,4) has three.
        g.fillRect(0, 0, 6, 6);
        g.fillRect(3, 3, 6, 6);
        g.translate(3, 3);
        g.drawImage(Image.createImage(2, 2), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.countFillRect(-3, -3, 1, 1, java.awt.Color.blue); // as Font counts text, at (0,0)
        // the X-RAY bands: 1, 2 and 3 layers over opaque black
        assertEquals(77, count(mutable, 1, 1));
        assertEquals(131, count(mutable, 0, 0));
        assertEquals(168, count(mutable, 4, 4));
        assertEquals(131, count(mutable, 5, 5));
        assertEquals(0xFF000000, ((BufferedImage) mutable.getDrawCountBuffer()).getRGB(9, 9));

        // A reset turns the buffer back to opaque black, not 0.
        Graphics.resetDrawCountBuffers();
        assertEquals(0xFF000000, ((BufferedImage) mutable.getDrawCountBuffer()).getRGB(4, 4));
        // The translation of (3,3) still applies, so this one-pixel fill counts at (3,3), showing
        // the image is still counted after the reset.
        g.fillRect(0, 0, 1, 1); // the buffer is still counted on the next frame
        assertEquals(77, count(mutable, 3, 3));
    }

    @Test
    public void regionOutsideTheSourceRaisesTheStatus() {
        // The whole 4x4 image and a 2x2 region at (2,2) both stay inside the source and each add
        // one to drawCount; a region at x 3 with width 2 reaches column 4 and raises the static
        // status.
        Image src = Image.createImage(4, 4);
        Graphics g = new Graphics(white(10, 10), null);
        g.drawImage(src, 0, 0, 0);
        g.drawRegion(src, 2, 2, 2, 2, 5, 0, 0, 0);
        assertFalse(Graphics.outsideImageStatus);
        assertEquals(2, src.drawCount);
        g.drawRegion(src, 3, 0, 2, 2, 0, 0, 0, 0);
        assertTrue(Graphics.outsideImageStatus);
    }
}
