// Stand-in: a plain replacement for the OpenGL (JOGL) renderer, which cannot be rebuilt here.
package emulator.graphics3D.jogl;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexBuffer;

/**
 * It draws nothing, and its depth buffer is always the cleared one: the viewport size, white
 * (the far plane).
 */
public class JOGLGraphics3D {

    /**
     * The single shared renderer, created when the class loads; getInstance always returns it.
     */
    private static final JOGLGraphics3D instance = new JOGLGraphics3D();

    public static JOGLGraphics3D getInstance() {
        return instance;
    }

    /**
     * Every argument is ignored, so replaying a render event through it changes nothing on the
     * target.
     */
    public void renderVertex(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance,
                             Transform transform, int scope, float alphaFactor) {
    }

    public BufferedImage getDepthBuffer() {
        Graphics3D g3d = Graphics3D.getInstance();
        // A new image is built on every call, sized from the current Graphics3D viewport, so what
        // a caller draws on it never carries over.
        BufferedImage depth = new BufferedImage(g3d.getViewportWidth(), g3d.getViewportHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = depth.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, depth.getWidth(), depth.getHeight());
        g.dispose();
        return depth;
    }
}
