/*
 * Draws one M3G frame through Graphics3D while the performance Collector records it, then replays
 * the recorded events into a fresh image and checks the pixels, the highlight, the lights and the
 * depth buffer. Helpers prepare a white target, read pixels without alpha, and reach Collector's
 * recording calls by reflection. All tests share the Graphics3D singleton, so each one ends with
 * releaseTarget. A target left bound would make the next bindTarget throw IllegalStateException,
 * as the last test shows.
 */
package javax.microedition.m3g;

import static org.junit.Assert.assertEquals;

import emulator.graphics3D.jogl.JOGLGraphics3D;
import emulator.performance.Collector;
import emulator.performance.Context;
import emulator.performance.Event;
import emulator.performance.Graphics3DRenderEvent;
import emulator.plugin.RenderEventHighlighter;

import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class Graphics3DTest {

    /**
     * Fills the whole image white, so any pixel outside the 3D viewport stays 0xffffff.
     */
    static Graphics whiteTarget(BufferedImage image) {
        Graphics g = new Graphics(image, new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        g.setColor(0xffffff);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /**
     * Masks off the alpha byte so results compare against plain 0xRRGGBB constants.
     */
    static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xffffff;
    }

    /** Starts recording a frame, as the Performance Investigator does. */
    static void startRecording() throws Exception {
        // Collector's waitSync and getAllTreeEvents are looked up by name and parameter types with
        // setAccessible, so renaming them or changing their parameters fails only at run time,
        // with NoSuchMethodException.
        Method waitSync = Collector.class.getDeclaredMethod("waitSync", int.class, boolean.class);
        waitSync.setAccessible(true);
        waitSync.invoke(null, 1, false);
        Collector.startFrame();
    }

    /** The events of the frame recorded last. */
    static DefaultMutableTreeNode recordedFrame() throws Exception {
        Method getAll = Collector.class.getDeclaredMethod("getAllTreeEvents");
        getAll.setAccessible(true);
        // Index 0 of the returned array is taken as the latest frame; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        return ((DefaultMutableTreeNode[])getAll.invoke(null))[0];
    }

    // A game frame is recorded as the Performance Investigator does it, then replayed up to the
    // render event with its highlight and depth buffer, as FramebufferPanel does.
    @Test(timeout = 10000)
    public void frameIsDrawnRecordedAndReplayed() throws Exception {
        startRecording();

        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = whiteTarget(image);
        // Translate and clip together fix the viewport: the clip (0,0,20,10) at origin (4,2)
        // covers pixels x 4..23 and y 2..11.
        g.translate(4, 2);
        g.setClip(0, 0, 20, 10);
        Graphics3D g3d = Graphics3D.getInstance();
        g3d.bindTarget(g, true, 0);
        g3d.setCamera(new Camera(), null);
        g3d.addLight(new Light(), null);
        g3d.clear(new Background());
        g3d.render(new Group(), null);
        g3d.releaseTarget();
        Collector.endFrame();

        // The viewport is the clip, at the translated origin.
        assertEquals(0x000000, rgb(image, 4, 2));
        // (23,11) is the last pixel inside that rectangle, (24,12) is the first one past it
        // diagonally, and (3,2) lies one column to its left.
        assertEquals(0x000000, rgb(image, 23, 11));
        assertEquals(0xffffff, rgb(image, 24, 12));
        assertEquals(0xffffff, rgb(image, 3, 2));

        // Only bindTarget, clear, render and releaseTarget become events; setCamera and addLight
        // are not recorded on their own, so the light count checked after replay comes from the
        // render event.
        DefaultMutableTreeNode root = recordedFrame();
        String names = "";
        for (int i = 0; i < root.getChildCount(); i++)
            names += ((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject() + " ";
        assertEquals("bindTarget clear render releaseTarget ", names);

        BufferedImage replay = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Context context = new Context(whiteTarget(replay));
        // Replays only the first three events and leaves out releaseTarget, so the replay target
        // stays bound for the highlight and the depth buffer read, and is released at the end.
        for (int i = 0; i < 3; i++)
            ((Event)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject()).execute(context);
        Graphics3DRenderEvent render = (Graphics3DRenderEvent)((DefaultMutableTreeNode)root.getChildAt(2)).getUserObject();
        // After highlighting, the checks below expect green at the viewport's corner pixels, the
        // cleared black inside at (10,6), and white outside.
        RenderEventHighlighter.highlight(render, (JOGLGraphics3D)Graphics3D.getImpl());

        assertEquals(0x00ff00, rgb(replay, 4, 2));
        assertEquals(0x00ff00, rgb(replay, 23, 11));
        assertEquals(0x000000, rgb(replay, 10, 6));
        assertEquals(0xffffff, rgb(replay, 24, 12));
        assertEquals(1, g3d.getLightCount());
        // The depth buffer has the size of the 20x10 viewport, not of the 40x30 image.
        BufferedImage depth = JOGLGraphics3D.getInstance().getDepthBuffer();
        assertEquals(20, depth.getWidth());
        assertEquals(10, depth.getHeight());
        // Releases the target that the replayed bindTarget left bound.
        g3d.releaseTarget();
    }

    // A render recorded without lights, replayed after one recorded with a light, is lit by none.
    @Test(timeout = 10000)
    public void replayedRenderKeepsNoLightsOfTheEventBefore() throws Exception {
        startRecording();
        Graphics3D g3d = Graphics3D.getInstance();
        // Records bindTarget, a render with one light, and a render after resetLights; these are
        // the events 0..2 replayed below.
        g3d.bindTarget(whiteTarget(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)));
        g3d.setCamera(new Camera(), null);
        g3d.addLight(new Light(), null);
        g3d.render(new Group(), null);
        g3d.resetLights();
        g3d.render(new Group(), null);
        g3d.releaseTarget();
        Collector.endFrame();

        DefaultMutableTreeNode root = recordedFrame();
        Context context = new Context(whiteTarget(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)));
        for (int i = 0; i < 3; i++)
            ((Event)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject()).execute(context);
        // After replay the light count is that of the last render, 0, so a render event replaces
        // the lights instead of adding to those left by the event before.
        assertEquals(0, g3d.getLightCount());
        g3d.releaseTarget();
    }

    @Test(expected = IllegalStateException.class)
    public void bindingTwiceIsRefused() {
        Graphics g = whiteTarget(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
        Graphics3D.getInstance().bindTarget(g);
        // The second bindTarget on the singleton throws; finally still releases the first binding
        // so later tests can bind, and the expected exception passes through.
        try {
            Graphics3D.getInstance().bindTarget(g);
        } finally {
            Graphics3D.getInstance().releaseTarget();
        }
    }
}
