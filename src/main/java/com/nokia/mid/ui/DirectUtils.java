package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Image;

/**
 * Static helpers that build lcdui images, either from encoded bytes or as a blank image filled
 * with one ARGB color, and that wrap an lcdui Graphics in a DirectGraphicsImpl.
 */
public class DirectUtils {

    public static Image createImage(byte[] imgData, int imgOffset, int imgLength) {
        return Image.createImage(imgData, imgOffset, imgLength);
    }

    public static Image createImage(int width, int height, int transparency) {
        BufferedImage simage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = simage.getGraphics();
        // The alpha bits of transparency are kept, so 0x80FF0000 fills the image with
        // half-transparent red.
        g.setColor(new Color(transparency, true));
        g.fillRect(0, 0, width, height);
        return new Image(simage, true);

    }

    public static DirectGraphics getDirectGraphics(javax.microedition.lcdui.Graphics graphics) {
        return new DirectGraphicsImpl(graphics);
    }
}
