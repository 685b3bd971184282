/*
 * Base for 2D drawing events: snapshots the translate and clip of an lcdui Graphics when the event
 * is created, and on replay restores them on the context's Graphics before subclasses draw.
 */
package emulator.performance;

import javax.microedition.lcdui.Graphics;

public class GraphicsEvent extends NamedEvent {

    Graphics graphics;

    int translateX;
    int translateY;
    int clipX;
    int clipY;
    int clipWidth;
    int clipHeight;

    public GraphicsEvent(String name, Graphics graphics) {
        super(name);

        this.graphics = graphics;
        translateX = graphics.getTranslateX();
        translateY = graphics.getTranslateY();
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipWidth = graphics.getClipWidth();
        clipHeight = graphics.getClipHeight();
    }

    public void execute(Context context) {
        super.execute(context);
        Graphics graphics = context.graphics;

        // Retranslate
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        // lcdui translate is relative, so the line above returns to the origin and this one sets
        // the recorded offset: current (5,5) and recorded (10,0) give (-5,-5), then (10,0).
        graphics.translate(translateX, translateY);

        // Clip coordinates are relative to the translated origin, so the clip is set after the
        // translation.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
