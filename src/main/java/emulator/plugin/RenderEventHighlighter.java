/*
 * Marks where a replayed render event drew by outlining the current Graphics3D viewport directly
 * on the target's AWT graphics.
 */
package emulator.plugin;

import emulator.graphics3D.jogl.JOGLGraphics3D;
import emulator.performance.Graphics3DRenderEvent;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;

public class RenderEventHighlighter {

    /**
     * Outlines in green, on the bound target, the viewport of the render event just replayed (its
     * replay restored that viewport into Graphics3D).
     */
    public static void highlight(Graphics3DRenderEvent event, JOGLGraphics3D renderer) {
        Graphics3D g3d = Graphics3D.getInstance();
        // Only a lcdui Graphics target has an AWT graphics to draw on; any other target, or none,
        // is left alone.
        if (!(g3d.getTarget() instanceof Graphics))
            return;
        Graphics2D g = ((Graphics)g3d.getTarget()).getImpl();
        g.setColor(Color.green);
        // Drawing on the AWT graphics directly adds no draw counts; width and height less one keep
        // the outline inside, so a 240 x 320 viewport at 0,0 covers pixels 0 to 239 and 0 to 319.
        g.drawRect(g3d.getViewportX(), g3d.getViewportY(), g3d.getViewportWidth() - 1, g3d.getViewportHeight() - 1);
    }
}
