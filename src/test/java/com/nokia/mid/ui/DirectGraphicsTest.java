/*
 * Checks that the DirectGraphics taken from a Graphics draws pixel arrays in 8888 and 4444 formats
 * and filled polygons through that Graphics, honouring its translation and leaving its colour
 * alone, and that flip and rotate are applied in the order the test name states.
 */
package com.nokia.mid.ui;

import static org.junit.Assert.*;

import emulator.MainFrame;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class DirectGraphicsTest {

    @Test
    public void pixelsAndPolygonsDrawThroughTheGraphics() {
        MainFrame.screenImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB); // sizes the shared pixel buffer
        BufferedImage target = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = new Graphics(target, null);
        // Every coordinate below is shifted by (2, 2).
        g.translate(2, 2);
        g.setColor(0x0000FF);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);

        // two rows of two out of a 3-wide array from offset 1; no transparency makes them opaque
        int[] argb = {0, 0x00FF0000, 0x0000FF00, 0, 0x11111111, 0x22222222, 0};
        // Offset 1 and scan length 3 take argb[1], argb[2] for the first row and argb[4], argb[5]
        // for the second, drawn from (1, 1), which is (3, 3) after translation.
        dg.drawPixels(argb, false, 1, 3, 1, 1, 2, 2, 0, 8888);
        assertEquals(0xFFFF0000, target.getRGB(3, 3));
        assertEquals(0xFF00FF00, target.getRGB(4, 3));
        assertEquals(0xFF111111, target.getRGB(3, 4));
        assertEquals(0xFF222222, target.getRGB(4, 4));
        // 4444 ARGB with transparency: alpha 0 leaves the pixel, alpha 0xF0 blends
        dg.drawPixels(new short[] {(short) 0xF0F0, 0x0F00}, true, 0, 2, 5, 5, 2, 1, 0, 4444);
        int green = target.getRGB(7, 7);
        assertEquals(0, green & 0xFF00FF);
        assertTrue((green >> 8 & 0xFF) > 0xD0);
        assertEquals(0xFF000000, target.getRGB(8, 7));

        // From offset 1 the points are (10, 10), (14, 10), (14, 14), translated to (12, 12), (16,
        // 12), (16, 16); (13, 12) lies on the top edge and (11, 16) lies outside the triangle.
        dg.fillPolygon(new int[] {9, 10, 14, 14}, 1, new int[] {9, 10, 10, 14}, 1, 3, 0xFFFFFF00);
        assertEquals(0xFFFFFF00, target.getRGB(13, 12));
        assertEquals(0xFF000000, target.getRGB(11, 16));
        g.fillRect(0, 0, 1, 1); // the Graphics keeps its own colour
        // (0, 0) translates to (2, 2), filled blue with the colour set earlier, not the polygon's
        // yellow.
        assertEquals(0xFF0000FF, target.getRGB(2, 2));
    }

    @Test
    public void manipulationFlipsThenTurnsCounterClockwise() {
        MainFrame.screenImage = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        BufferedImage target = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        DirectGraphics dg = DirectUtils.getDirectGraphics(new Graphics(target, null));
        int[] redGreen = {0xFF0000, 0x00FF00};
        // Flipping the red, green row puts green at x 0.
        dg.drawPixels(redGreen, false, 0, 2, 0, 0, 2, 1, DirectGraphics.FLIP_HORIZONTAL, 8888);
        assertEquals(0xFF00FF00, target.getRGB(0, 0));
        assertEquals(0xFFFF0000, target.getRGB(1, 0));
        // the row becomes a column, its right end on top
        dg.drawPixels(redGreen, false, 0, 2, 3, 1, 2, 1, DirectGraphics.ROTATE_90, 8888);
        assertEquals(0xFF00FF00, target.getRGB(3, 1));
        assertEquals(0xFFFF0000, target.getRGB(3, 2));
        // flipped, then turned: the left end on top
        dg.drawPixels(redGreen, false, 0, 2, 2, 1, 2, 1, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90, 8888);
        assertEquals(0xFFFF0000, target.getRGB(2, 1));
        assertEquals(0xFF00FF00, target.getRGB(2, 2));
    }
}
