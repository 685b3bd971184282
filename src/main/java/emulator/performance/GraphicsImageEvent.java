/*
 * Holds the arguments of one image draw so the Performance Investigator can draw it again later;
 * init fills them after construction and returns the event for chaining.
 */
package emulator.performance;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Records a drawImage or drawRegion call and replays it onto the context's graphics.
 */
public class GraphicsImageEvent extends GraphicsEvent {

    Image image;
    int xSrc;
    int ySrc;
    int x;
    int y;
    int width;
    int height;
    int anchor;
    int transform;

    public GraphicsImageEvent(String name, Graphics graphics) {
        super(name, graphics);
    }

    /**
     * Takes its arguments in drawRegion's order; drawImage calls are stored as their whole-image
     * region with transform 0.
     */
    public GraphicsImageEvent init(Image image, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor) {
        this.image = image;
        this.xSrc = xSrc;
        this.ySrc = ySrc;
        this.width = width;
        this.height = height;
        this.transform = transform;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        return this;
    }

    /**
     * The base event runs first, then the draw, with the image kept by reference and so drawn as
     * it is at replay time.
     */
    public void execute(Context context) {
        super.execute(context);
        context.graphics.drawRegion(image, xSrc, ySrc, width, height, transform, x, y, anchor);
    }
}
