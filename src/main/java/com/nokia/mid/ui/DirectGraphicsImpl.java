/*
 * Implements pixel and polygon drawing on the AWT Graphics2D under an lcdui Graphics. Pixel arrays
 * are converted by GraphicsUtils.setImageData into a shared image while GraphicsUtils.sync is
 * held. blit then draws that image through an affine transform built from the manipulation. When
 * recording is on, each operation sits between a Collector begin event and end event, and each
 * reports its bounding box to g.countFillRect.
 */
package com.nokia.mid.ui;

import emulator.performance.Collector;
import emulator.performance.DirectGraphicsImageEvent;
import emulator.performance.DirectGraphicsPrimitiveEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.GraphicsUtils;

/**
 * Draws through the wrapped Graphics, with its translation and clip. Short pixels are read as 4444
 * ARGB whatever the format.
 */
public class DirectGraphicsImpl implements DirectGraphics {

    Graphics g;

    public DirectGraphicsImpl(Graphics g) {
        this.g = g;
    }

    public void drawPixels(int[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        // isRecording is read once, so endEvent runs only when beginEvent ran, even if recording
        // is switched during the draw.
        boolean recording = Collector.isRecording();
        if (recording)
            Collector.beginEvent(new DirectGraphicsImageEvent("drawPixels", g).init(pixels, transparency, offset, scanlength, x, y, width, height, manipulation, format));
        // The lock covers both the conversion and the blit, because the converted pixels sit in a
        // shared buffer that must not change before blit reads it.
        synchronized (GraphicsUtils.sync) {
            blit(GraphicsUtils.setImageData(pixels, transparency, offset, scanlength, 0, 0, width, height), x, y, width, height, manipulation);
        }
        if (recording)
            Collector.endEvent();
    }

    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
        boolean recording = Collector.isRecording();
        if (recording)
            Collector.beginEvent(new DirectGraphicsImageEvent("drawPixels", g).init(pixels, transparency, offset, scanlength, x, y, width, height, manipulation, format));
        synchronized (GraphicsUtils.sync) {
            blit(GraphicsUtils.setImageData(pixels, transparency, offset, scanlength, 0, 0, width, height), x, y, width, height, manipulation);
        }
        if (recording)
            Collector.endEvent();
    }

    /**
     * The pixels are in the top-left width x height area of the shared buffer. They are flipped
     * first, then turned counter-clockwise, and the result's top-left corner is at (x, y).
     */
    void blit(BufferedImage pixels, int x, int y, int width, int height, int manipulation) {
        AffineTransform t = AffineTransform.getTranslateInstance(x, y);
        // Clearing the flip bits leaves the rotation. Any value other than 90, 180 or 270, such as
        // 0, draws unrotated.
        int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        // For ROTATE_90 a pixel (u, v) goes to (v, width - u). A 30x10 block therefore covers x
        // 0..10 and y 0..30, with the source top row becoming the left column read upwards.
        if (rotation == ROTATE_90)
            t.concatenate(new AffineTransform(0, -1, 1, 0, 0, width));
        else if (rotation == ROTATE_180)
            t.concatenate(new AffineTransform(-1, 0, 0, -1, width, height));
        else if (rotation == ROTATE_270)
            t.concatenate(new AffineTransform(0, 1, -1, 0, height, 0));
        // These flips are concatenated after the rotation, so they act on the source pixels before
        // the turn. The width or height offset keeps the mirrored pixels inside 0..width or
        // 0..height.
        if ((manipulation & FLIP_HORIZONTAL) != 0)
            t.concatenate(new AffineTransform(-1, 0, 0, 1, width, 0));
        if ((manipulation & FLIP_VERTICAL) != 0)
            t.concatenate(new AffineTransform(1, 0, 0, -1, 0, height));
        // The transform is applied to a copy that is disposed afterwards, so g's own Graphics2D
        // keeps its transform.
        Graphics2D impl = (Graphics2D) g.getImpl().create();
        impl.transform(t);
        // The source rectangle copies only the top-left width x height of the buffer.
        impl.drawImage(pixels, 0, 0, width, height, 0, 0, width, height, null);
        impl.dispose();
        // After a quarter turn the drawn area is height wide and width tall, so a 30x10 block
        // rotated 90 is counted as 10x30.
        boolean swap = rotation == ROTATE_90 || rotation == ROTATE_270;
        g.countFillRect(x, y, swap ? height : width, swap ? width : height, Color.white);
    }

    public void drawPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        polygon(DirectGraphicsPrimitiveEvent.DRAW_POLYGON, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor);
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        polygon(DirectGraphicsPrimitiveEvent.FILL_POLYGON, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor);
    }

    /**
     * Draws in the given ARGB colour; the Graphics keeps its own colour.
     */
    void polygon(int type, int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        boolean recording = Collector.isRecording();
        if (recording)
            Collector.beginEvent(new DirectGraphicsPrimitiveEvent(type == DirectGraphicsPrimitiveEvent.DRAW_POLYGON ? "drawPolygon" : "fillPolygon", g)
                .init(type, xPoints, xOffset, yPoints, yOffset, nPoints, argbColor));
        // Points are read from xOffset and yOffset onward, so the two arrays may use different
        // offsets. An nPoints of 0 gives an empty polygon.
        Polygon p = new Polygon();
        for (int i = 0; i < nPoints; i++)
            p.addPoint(xPoints[xOffset + i], yPoints[yOffset + i]);
        Graphics2D impl = g.getImpl();
        Color color = impl.getColor();
        // The true flag keeps the alpha byte, so 0x80FF0000 draws red at about half opacity.
        impl.setColor(new Color(argbColor, true));
        if (type == DirectGraphicsPrimitiveEvent.DRAW_POLYGON)
            impl.drawPolygon(p);
        else
            impl.fillPolygon(p);
        impl.setColor(color);
        // The bounding box is what gets counted: the points (0,0), (10,0) and (0,5) count as a
        // 10x5 rectangle at (0,0).
        Rectangle r = p.getBounds();
        g.countFillRect(r.x, r.y, r.width, r.height, Color.white);
        if (recording)
            Collector.endEvent();
    }
}
