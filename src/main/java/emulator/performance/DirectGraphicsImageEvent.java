/*
 * Records one DirectGraphics drawPixels call so that it can be replayed later. The constructor
 * captures translate and clip from the given Graphics through GraphicsEvent. One of the two public
 * init overloads then stores the call's scalar arguments and a private copy of the pixel array, as
 * shorts or as ints. On replay, execute first restores translate and clip on the context's
 * Graphics, then wraps that Graphics in DirectGraphics and redraws the stored array.
 */
package emulator.performance;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class DirectGraphicsImageEvent extends GraphicsEvent {

    int width;
    int height;
    int manipulation;
    int x;
    int y;
    /**
     * Each public init overload fills one of intPixels and shortPixels; if both were ever set,
     * execute draws shortPixels.
     */
    int[] intPixels;
    short[] shortPixels;
    int offset;
    int scanLength;
    boolean transparency;
    int format;

    public DirectGraphicsImageEvent(String name, Graphics graphics) {
        super(name, graphics);
    }

    /**
     * Shared by both public overloads; stores every scalar argument unchanged, so offset and
     * scanLength still index the copied array as they indexed the caller's.
     */
    protected void init(
        boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation, int format)
    {
        this.transparency = transparency;
        this.offset = offset;
        this.scanLength = scanLength;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.manipulation = manipulation;
        this.format = format;
    }

    public DirectGraphicsImageEvent init(
        short[] rgb,
        boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation, int format)
    {
        init(transparency, offset, scanLength, x, y, width, height, manipulation, format);
        // The whole caller array is copied, not just the region that offset and scanLength select,
        // so later writes by the caller do not change the replayed pixels.
        shortPixels = new short[rgb.length];
        System.arraycopy(rgb, 0, shortPixels, 0, rgb.length);

        return this;
    }

    public DirectGraphicsImageEvent init(
        int[] rgb,
        boolean transparency, int offset, int scanLength, int x, int y, int width, int height, int manipulation, int format)
    {
        init(transparency, offset, scanLength, x, y, width, height, manipulation, format);
        intPixels = new int[rgb.length];
        System.arraycopy(rgb, 0, intPixels, 0, rgb.length);

        return this;
    }

    public void execute(Context context) {
        // Translate and clip are restored before drawing, so x, y and the clip mean on replay what
        // they meant when recorded.
        super.execute(context);
        DirectGraphics dg = DirectUtils.getDirectGraphics(context.graphics);

        if (shortPixels != null)
            dg.drawPixels(shortPixels, transparency, offset, scanLength, x, y, width, height, manipulation, format);
        else if (intPixels != null)
            dg.drawPixels(intPixels, transparency, offset, scanLength, x, y, width, height, manipulation, format);
    }
}
