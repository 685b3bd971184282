/*
 * Keeps the single rendering context: the bound target Graphics, viewport, depth range, camera and
 * light list. bindTarget must come first, since clear and render throw IllegalStateException
 * without a target, and releaseTarget ends the binding so that another bindTarget can follow. The
 * viewport is taken from the target's clip at binding, and clear paints it through a copy of the
 * target's AWT graphics. The camera and lights keep copies of the given transforms, so callers may
 * change their Transform objects afterwards.
 */
package javax.microedition.m3g;

import emulator.graphics3D.jogl.JOGLGraphics3D;
import emulator.performance.Collector;
import emulator.performance.Graphics3DEvent;
import emulator.performance.Graphics3DRenderEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The one rendering context shared by the game, M3GViewer and the performance replay. While the
 * Collector records, bind, clear, render and release are recorded as events.
 */
public class Graphics3D {

    /** Texture units of the emulated device (not a JSR-184 member). */
    public static final int NumTextureUnits = 2;

    /**
     * Created eagerly; with the private constructor it is the only instance, so all the state
     * below is shared by every caller.
     */
    private static final Graphics3D instance = new Graphics3D();

    // Nodes hold no geometry here, so a recorded render carries these empty inputs.
    private static final VertexBuffer noVertices = new VertexBuffer();
    /**
     * An anonymous subclass, because IndexBuffer is abstract and cannot be instantiated directly.
     */
    private static final IndexBuffer noIndices = new IndexBuffer() {};
    private static final Appearance noAppearance = new Appearance();

    private Object target;
    private boolean depthBufferEnabled;
    private int hints;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    private float depthRangeNear = 0.0f;
    private float depthRangeFar = 1.0f;
    private Camera camera;
    private Transform cameraTransform = new Transform();
    private Vector lights = new Vector();
    private Vector lightTransforms = new Vector();

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return instance;
    }

    /** The renderer, a JOGLGraphics3D (not a JSR-184 member). */
    public static Object getImpl() {
        return JOGLGraphics3D.getInstance();
    }

    public void bindTarget(Object target) {
        // Defaults to an enabled depth buffer and hints of 0.
        bindTarget(target, true, 0);
    }

    /**
     * The viewport becomes the clip rectangle of the Graphics, in its translated coordinates.
     */
    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        // A second bind without releaseTarget fails here, before any state changes.
        if (this.target != null)
            throw new IllegalStateException();
        // A target that is not a Graphics throws ClassCastException here, also before any field is
        // assigned.
        Graphics g = (Graphics)target;
        this.target = g;
        this.depthBufferEnabled = depthBuffer;
        this.hints = hints;
        // Overwrites any earlier setViewport; e.g. a clip of (0, 20, 176, 188) gives viewport x 0,
        // y 20, width 176 and height 188.
        setViewport(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        // Recorded after binding: the event reads the target's clip and translation.
        if (Collector.isRecording())
            record(new Graphics3DEvent("bindTarget", JOGLGraphics3D.getInstance(), Graphics3DEvent.BIND_TARGET));
    }

    public void releaseTarget() {
        // Releasing with nothing bound returns at once and records nothing.
        if (target == null)
            return;
        // Recorded while target is still set; the field is cleared only after the event ends.
        if (Collector.isRecording())
            record(new Graphics3DEvent("releaseTarget", JOGLGraphics3D.getInstance(), Graphics3DEvent.RELEASE_TARGET));
        target = null;
    }

    public Object getTarget() {
        return target;
    }

    public int getHints() {
        return hints;
    }

    public boolean isDepthBufferEnabled() {
        return depthBufferEnabled;
    }

    /**
     * Fills the viewport, within the target's clip, with black: the colour of a null Background
     * and the default colour of any other.
     */
    public void clear(Background background) {
        // Clearing needs a bound target, since the fill below draws through it.
        if (target == null)
            throw new IllegalStateException();
        if (Collector.isRecording())
            record(new Graphics3DEvent("clear", JOGLGraphics3D.getInstance(), Graphics3DEvent.CLEAR).init(background));
        // A copy of the target's AWT graphics: same translation and clip, the game's colour kept.
        Graphics2D g2d = (Graphics2D)((Graphics)target).getImpl().create();
        // Fills in the copy's translated coordinates, the same space the viewport was read in by
        // bindTarget.
        g2d.setColor(Color.black);
        g2d.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
        // Disposing the copy releases it and leaves the game's own Graphics unchanged.
        g2d.dispose();
    }

    /**
     * Draws nothing: nodes hold no geometry here. The recorded event keeps the viewport, depth
     * range, camera and lights for the replay.
     */
    public void render(Node node, Transform transform) {
        // Rendering needs a bound target even though nothing is drawn, so the call order matches a
        // real renderer.
        if (target == null)
            throw new IllegalStateException();
        if (Collector.isRecording())
            record(new Graphics3DRenderEvent("render", JOGLGraphics3D.getInstance()).init(noVertices, noIndices, noAppearance, transform, -1, 1.0f));
    }

    /**
     * Begins and at once ends a Collector event, so the event wraps no other work.
     */
    private static void record(Graphics3DEvent event) {
        Collector.beginEvent(event);
        Collector.endEvent();
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        // Copied so later changes to the caller's Transform do not move the camera; a null
        // transform is stored as identity.
        cameraTransform = transform != null ? new Transform(transform) : new Transform();
    }

    public Camera getCamera(Transform transform) {
        if (transform != null)
            transform.set(cameraTransform);
        return camera;
    }

    public int addLight(Light light, Transform transform) {
        if (light == null)
            throw new NullPointerException();
        lights.addElement(light);
        // Transforms are kept parallel to lights so one index finds both; a null transform is
        // stored as identity.
        lightTransforms.addElement(transform != null ? new Transform(transform) : new Transform());
        // The new light's index: the first light added after resetLights gets 0, the next 1.
        return lights.size() - 1;
    }

    public Light getLight(int index, Transform transform) {
        // An index outside 0..getLightCount()-1 throws ArrayIndexOutOfBoundsException from
        // Vector.elementAt.
        if (transform != null)
            transform.set((Transform)lightTransforms.elementAt(index));
        return (Light)lights.elementAt(index);
    }

    public int getLightCount() {
        return lights.size();
    }

    public void resetLights() {
        // Both vectors are cleared together so their indexes stay aligned.
        lights.removeAllElements();
        lightTransforms.removeAllElements();
    }

    /**
     * bindTarget resets the viewport to the clip, so a custom viewport has to be set after
     * binding.
     */
    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public int getViewportX() {
        return viewportX;
    }

    public int getViewportY() {
        return viewportY;
    }

    public int getViewportWidth() {
        return viewportWidth;
    }

    public int getViewportHeight() {
        return viewportHeight;
    }

    /**
     * Defaults are 0 and 1 until first set, and binding a target does not reset them.
     */
    public void setDepthRange(float near, float far) {
        depthRangeNear = near;
        depthRangeFar = far;
    }

    public float getDepthRangeNear() {
        return depthRangeNear;
    }

    public float getDepthRangeFar() {
        return depthRangeFar;
    }
}
