/*
 * Records one immediate-mode M3G render call so that it can be replayed. init duplicates the
 * vertex buffer, index buffer, appearance and their sub-objects, copies the transform, and
 * captures the Graphics3D viewport, depth range, lights and camera as they are at record time.
 * execute writes that viewport, depth range, camera and light list back to the global Graphics3D
 * and hands the stored copies to the JOGL renderer. FramebufferPanel replays these events in order
 * and passes the selected one to the highlighter.
 */
package emulator.performance;

import emulator.graphics3D.jogl.JOGLGraphics3D;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public class Graphics3DRenderEvent extends Graphics3DEvent {

    VertexBuffer vertexBuffer;
    IndexBuffer indexBuffer;
    Appearance appearance;
    Transform transform;
    int scope;
    float alphaFactor;

    /**
     * Snapshot of Graphics3D state taken in init; execute writes it back because events replayed
     * earlier may have changed it.
     */
    int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;
    float depthRangeFar;
    float depthRangeNear;
    Light[] lights;
    Transform[] lightTransforms;
    Camera camera;
    Transform cameraTransform;

    public Graphics3DRenderEvent(String name, JOGLGraphics3D renderer) {
        super(name, renderer);
    }

    public Graphics3DRenderEvent init(
        VertexBuffer vertexBuffer,
        IndexBuffer indexBuffer,
        Appearance appearance,
        Transform transform,
        int scope,
        float alphaFactor)
    {
     // Any exception during capture is printed and the event is still returned, with the fields
     // not reached left null or zero.
     try {
         // Clone source objects and keep the clones for replay.

         this.vertexBuffer = (VertexBuffer)vertexBuffer.duplicate();

         // Duplicate vertex buffer subcomponents.

         if (this.vertexBuffer.getColors() != null)
             this.vertexBuffer.setColors((VertexArray)this.vertexBuffer.getColors().duplicate());

         // A null vertexBuffer or indexBuffer argument throws NullPointerException, which the
         // catch below prints.
         if (this.vertexBuffer.getNormals() != null)
             this.vertexBuffer.setNormals((VertexArray)this.vertexBuffer.getNormals().duplicate());

         float[] localScaleBias;
         float bias2[];

         // getPositions fills a 4-element array with the scale in [0] and the x, y, z bias in
         // [1..3], while setPositions takes the scale and a 3-element bias, hence the split. For
         // example, scale 0.5 with bias (1,2,3) is read as {0.5,1,2,3} and set back as 0.5 and
         // {1,2,3}.
         if (this.vertexBuffer.getPositions(null) != null) {
             localScaleBias = new float[4];
             VertexArray positions = (VertexArray)this.vertexBuffer.getPositions(localScaleBias).duplicate();
             bias2 = new float[3];
             bias2[0] = localScaleBias[1];
             bias2[1] = localScaleBias[2];
             bias2[2] = localScaleBias[3];
             this.vertexBuffer.setPositions(positions, localScaleBias[0], bias2);
         }

         // Only texture unit 0's coordinates are copied, with the same scale and bias split as the
         // positions.
         if (this.vertexBuffer.getTexCoords(0, null) != null) {
             localScaleBias = new float[4];
             VertexArray texCoords = (VertexArray)this.vertexBuffer.getTexCoords(0, localScaleBias).duplicate();
             bias2 = new float[3];
             bias2[0] = localScaleBias[1];
             bias2[1] = localScaleBias[2];
             bias2[2] = localScaleBias[3];
             this.vertexBuffer.setTexCoords(0, texCoords, localScaleBias[0], bias2);
         }

         this.indexBuffer = (IndexBuffer)indexBuffer.duplicate();

         // Duplicate appearance subcomponents.

         if (appearance != null) {
             // The duplicated appearance still shares its compositing mode, fog, material and
             // polygon mode, so each one that is present is replaced by its own duplicate.
             this.appearance = (Appearance)appearance.duplicate();

             if (this.appearance.getCompositingMode() != null)
                 this.appearance.setCompositingMode((CompositingMode)this.appearance.getCompositingMode().duplicate());

             if (this.appearance.getFog() != null)
                 this.appearance.setFog((Fog)this.appearance.getFog().duplicate());

             if (this.appearance.getMaterial() != null)
                 this.appearance.setMaterial((Material)this.appearance.getMaterial().duplicate());

             if (this.appearance.getPolygonMode() != null)
                 this.appearance.setPolygonMode((PolygonMode)this.appearance.getPolygonMode().duplicate());

             for (int i = 0; i < 1; i++) {
                 Texture2D texture = this.appearance.getTexture(i);
                 // The texture is duplicated, and its image only when mutable, matching the
                 // background handling in Graphics3DEvent.
                 if (texture != null) {
                     texture = (Texture2D)texture.duplicate();
                     if (texture.getImage().isMutable())
                         texture.setImage((Image2D)texture.getImage().duplicate());
                     this.appearance.setTexture(i, texture);
                 }
             }
         }

         // Duplicate transform

         this.transform = transform != null ? new Transform(transform) : new Transform();

         // Copy scope

         this.scope = scope;
         // Scope and alpha factor are plain values, copied as given.
         this.alphaFactor = alphaFactor;

         // Capture transformation state

         Graphics3D graphics3D = Graphics3D.getInstance();
         JOGLGraphics3D g3dI = (JOGLGraphics3D)Graphics3D.getImpl();

         this.viewportX = graphics3D.getViewportX();
         this.viewportY = graphics3D.getViewportY();
         this.viewportWidth = graphics3D.getViewportWidth();
         this.viewportHeight = graphics3D.getViewportHeight();
         this.depthRangeFar = graphics3D.getDepthRangeFar();
         this.depthRangeNear = graphics3D.getDepthRangeNear();

         // getLight writes each light's transform into a fresh Transform, and the light is
         // duplicated, so execute can rebuild the same list with resetLights and addLight.
         int lightCount = graphics3D.getLightCount();
         if (lightCount > 0) {
             lights = new Light[lightCount];
             lightTransforms = new Transform[lightCount];
             Object3D[] objects = new Object3D[lightCount];
             for (int i = 0; i < lightCount; i++) {
                 lightTransforms[i] = new Transform();
                 lights[i] = (Light)graphics3D.getLight(i, lightTransforms[i]).duplicate();
                 objects[i] = lights[i];
             }
             removeAnimationTracks(objects);
         }

         cameraTransform = new Transform();
         // The camera is kept by reference, not duplicated, unlike the lights.
         camera = graphics3D.getCamera(cameraTransform);
         removeAnimationTracks(new Object3D[] {
             this.vertexBuffer,
             this.indexBuffer,
             this.appearance,
             this.appearance.getCompositingMode(),
             this.appearance.getFog(),
             this.appearance.getMaterial(),
             this.appearance.getPolygonMode(),
             this.camera
         });
     } catch (Exception e) {
         e.printStackTrace();
     }

        return this;
    }

    public void execute(Context context) {
        // These events use the NONE mode, so the superclass step binds, releases and clears
        // nothing.
        super.execute(context);

        Graphics3D graphics3D = Graphics3D.getInstance();

        graphics3D.setViewport(this.viewportX, this.viewportY, this.viewportWidth, this.viewportHeight);
        graphics3D.setDepthRange(this.depthRangeNear, this.depthRangeFar);
        graphics3D.setCamera(this.camera, this.cameraTransform);

        // Lights are reset before adding, so lights from earlier replayed events do not
        // accumulate.
        graphics3D.resetLights();
        if (lights != null) {
            for (int i = 0; i < lights.length; i++) {
                graphics3D.addLight(lights[i], lightTransforms[i]);
            }
        }

        // Renders the private copies, so later changes to the application's own objects do not
        // alter the replay.
        renderer.renderVertex(vertexBuffer, indexBuffer, appearance, transform, scope, alphaFactor);
    }
}
