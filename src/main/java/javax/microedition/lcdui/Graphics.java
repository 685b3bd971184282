/*
 * Implements the lcdui drawing calls on a Java2D graphics over the target image, keeping its own
 * running translation for the getters and reading the clip back from that graphics. Translate,
 * clipRect and setClip change the image graphics and the draw-count graphics in step, so every
 * counted rectangle covers the pixels actually drawn. Image draws are also recorded as Collector
 * events while a recording runs, mark the source image's used regions and use count, and flag
 * reads outside the source.
 */
package javax.microedition.lcdui;

import emulator.performance.Collector;
import emulator.performance.GraphicsImageEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Draws through an AWT graphics on the target image. While computeDrawCount is set, every draw
 * also adds a translucent rectangle to the draw-count buffer, which has the same translation and
 * clip, so the X-RAY view can tell how often each pixel was drawn in a frame.
 */
public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    public static final int SOLID = 0;

    /**
     * Checked on every count; while false, countFillRect returns at once and the buffers are left
     * as they are.
     */
    public static boolean computeDrawCount = false;
    // Set once a draw reads outside its source image; it stays set.
    public static boolean outsideImageStatus = false;

    // Draw-count buffers drawn into since the last reset
    static Hashtable drawCountBuffers = new Hashtable();

    // m00, m10, m01, m11 of each transform, numbered as the Sprite TRANS_* constants
    static final int[] TRANSFORMS = {
        1, 0, 0, 1,   1, 0, 0, -1,   -1, 0, 0, 1,   -1, 0, 0, -1,
        0, 1, 1, 0,   0, 1, -1, 0,   0, -1, 1, 0,   0, -1, -1, 0
    };

    /**
     * Null for images without a draw-count buffer; drawCountImpl then stays null and every count
     * is skipped.
     */
    BufferedImage drawCountBuffer;
    Graphics2D impl;
    Graphics2D drawCountImpl;
    /**
     * Running sum of every translate call since construction, reported by getTranslateX and
     * getTranslateY.
     */
    int translateX;
    int translateY;

    /**
     * drawCountBuffer may be null (immutable images), in which case nothing is counted. Drawing
     * starts in black with the default font, which Font.drawString draws with.
     */
    public Graphics(BufferedImage image, BufferedImage drawCountBuffer) {
        this.drawCountBuffer = drawCountBuffer;
        impl = image.createGraphics();
        // Starting with a clip over the whole image gives getClipX and the other getters bounds to
        // report before any setClip.
        impl.setClip(0, 0, image.getWidth(), image.getHeight());
        impl.setColor(Color.black);
        impl.setFont(Font.getDefaultFont().getImpl());
        if (drawCountBuffer != null) {
            drawCountImpl = drawCountBuffer.createGraphics();
            // The draw-count clip is sized from the target image, not the buffer, so both graphics
            // start with the same clip.
            drawCountImpl.setClip(0, 0, image.getWidth(), image.getHeight());
        }
    }

    public Graphics2D getImpl() {
        return impl;
    }

    ///
    ///   Draw counts
    ///

    /**
     * Each count adds alpha 77 over opaque black, so 1 to 4 layers read 77, 131, 168 and 194 in
     * the brightest channel, the band edges of the X-RAY view. Draws count in white, so text
     * (blue, from Font) still adds to their layers.
     */
    public void countFillRect(int x, int y, int w, int h, Color c) {
        if (!computeDrawCount || drawCountImpl == null)
            return;
        // put returns null only on the first count after a reset, so a buffer is cleared just
        // before its first count in a frame, and later counts in that frame add up on top.
        if (drawCountBuffers.put(drawCountBuffer, drawCountBuffer) == null)
            clearDrawCount(drawCountBuffer);
        // Only the colour's RGB is kept; its alpha is always replaced by 77.
        drawCountImpl.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 77));
        drawCountImpl.fillRect(x, y, w, h);
    }

    static void clearDrawCount(BufferedImage buffer) {
        Graphics2D g = buffer.createGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        g.dispose();
    }

    /**
     * Called once a frame: the buffers drawn into are cleared to opaque black.
     */
    public static void resetDrawCountBuffers() {
        // Locking the table makes the enumeration and the clear one step; Hashtable's own methods
        // lock the same object, so a concurrent put waits.
        synchronized (drawCountBuffers) {
            for (Enumeration e = drawCountBuffers.elements(); e.hasMoreElements();)
                clearDrawCount((BufferedImage) e.nextElement());
            // Forgetting the buffers makes each one's next count clear it again.
            drawCountBuffers.clear();
        }
    }

    ///
    ///   Colour, translation and clip
    ///

    /**
     * The top byte is ignored: colours are opaque.
     */
    public void setColor(int rgb) {
        impl.setColor(new Color(rgb));
    }

    public void translate(int x, int y) {
        // Offsets add up: translate(10, 0) twice gives getTranslateX 20, and the AWT graphics
        // moves the same way.
        translateX += x;
        translateY += y;
        impl.translate(x, y);
        // The draw-count graphics moves too, so counts land on the same pixels as the drawing.
        if (drawCountImpl != null)
            drawCountImpl.translate(x, y);
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    public void clipRect(int x, int y, int width, int height) {
        // Both graphics get the same clip in the same translated space, keeping counts inside what
        // was drawn.
        impl.clipRect(x, y, width, height);
        if (drawCountImpl != null)
            drawCountImpl.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        impl.setClip(x, y, width, height);
        if (drawCountImpl != null)
            drawCountImpl.setClip(x, y, width, height);
    }

    public int getClipX() {
        // Read back in translated space: after translate(10, 0), a clip that starts at image x 0
        // reads as -10.
        return impl.getClipBounds().x;
    }

    public int getClipY() {
        return impl.getClipBounds().y;
    }

    public int getClipWidth() {
        return impl.getClipBounds().width;
    }

    public int getClipHeight() {
        return impl.getClipBounds().height;
    }

    ///
    ///   Drawing
    ///

    public void fillRect(int x, int y, int width, int height) {
        impl.fillRect(x, y, width, height);
        countFillRect(x, y, width, height, Color.white);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        // The whole image, untransformed, is the region, recorded under the name drawImage.
        drawImage("drawImage", img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform,
            int xDest, int yDest, int anchor) {
        drawImage("drawRegion", src, xSrc, ySrc, width, height, transform, xDest, yDest, anchor);
    }

    /**
     * Draws with the logical size of the image. The region's top-left corner lands at the
     * anchored position after the transform.
     */
    void drawImage(String name, Image src, int xSrc, int ySrc, int width, int height, int transform,
            int xDest, int yDest, int anchor) {
        boolean recording = Collector.isRecording();
        if (recording)
            Collector.beginEvent(new GraphicsImageEvent(name, this).init(src, xSrc, ySrc, width, height, transform, xDest, yDest, anchor));
        // Any part of the region outside the source's logical size sets the flag; the draw still
        // goes ahead.
        if (xSrc < 0 || ySrc < 0 || xSrc + width > src.getWidth() || ySrc + height > src.getHeight())
            outsideImageStatus = true;

        // x and y become the top-left corner of the transformed region, in translated coordinates.
        int x = xDest + getAnchorAdjustmentX(width, height, anchor, transform);
        int y = yDest + getAnchorAdjustmentY(width, height, anchor, transform);
        // transform must be 0 to 7, since t indexes four table entries; transform 2 reads -1, 0,
        // 0, 1 with x offset width, so source column 0 lands at width and column width-1 at 1, a
        // mirror inside the same box.
        int t = transform * 4;
        // A copy takes the translation and the transform, so impl's own state is unchanged after
        // the draw.
        Graphics2D g = (Graphics2D) impl.create();
        g.translate(x, y);
        // The offsets move the transformed region back to (0, 0).
        g.transform(new AffineTransform(TRANSFORMS[t], TRANSFORMS[t + 1], TRANSFORMS[t + 2], TRANSFORMS[t + 3],
                TRANSFORMS[t] < 0 ? width : TRANSFORMS[t + 2] < 0 ? height : 0,
                TRANSFORMS[t + 1] < 0 ? width : TRANSFORMS[t + 3] < 0 ? height : 0));
        // Source and destination boxes are both width by height, so pixels are copied one to one
        // before the transform.
        g.drawImage(src.getImpl(), 0, 0, width, height, xSrc, ySrc, xSrc + width, ySrc + height, null);
        g.dispose();

        // Transforms 4 to 7 lay the source width along y, so a 16 x 32 region with transform 5
        // counts a 32 x 16 box.
        boolean swap = transform >= 4;
        countFillRect(x, y, swap ? height : width, swap ? width : height, Color.white);
        // Every draw raises the source's use count and lays a translucent red box over the source
        // rectangle in its used-regions buffer, so often used areas turn redder.
        src.drawCount++;
        Graphics2D used = src.getUsedRegionsBuffer().createGraphics();
        used.setColor(new Color(255, 0, 0, 77));
        used.fillRect(xSrc, ySrc, width, height);
        used.dispose();

        // The recording flag is read once at the start, so the event is closed only if one was
        // begun above.
        if (recording)
            Collector.endEvent();
    }

    /**
     * Offset from the anchor point to the left edge of a w x h region drawn with the transform;
     * transforms 4 to 7 swap width and height.
     */
    public static int getAnchorAdjustmentX(int w, int h, int anchor, int transform) {
        // RIGHT wins over HCENTER, and no horizontal flag gives 0, as for LEFT; with w 16, h 32,
        // transform 5 and HCENTER, width is 32 and the result -16.
        int width = transform >= 4 ? h : w;
        if ((anchor & RIGHT) != 0)
            return -width;
        if ((anchor & HCENTER) != 0)
            return -width / 2;
        return 0;
    }

    public static int getAnchorAdjustmentY(int w, int h, int anchor, int transform) {
        // BOTTOM wins over VCENTER; TOP, BASELINE or no vertical flag give 0, and halving
        // truncates toward zero, so a height of 15 gives -7.
        int height = transform >= 4 ? w : h;
        if ((anchor & BOTTOM) != 0)
            return -height;
        if ((anchor & VCENTER) != 0)
            return -height / 2;
        return 0;
    }
}
