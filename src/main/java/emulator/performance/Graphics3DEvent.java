/*
 * Records a Graphics3D operation, which is binding a target, releasing it, clearing it, or
 * nothing, along with the hints, depth-buffer flag and target current at construction. For a bind
 * onto an lcdui Graphics it also records that Graphics's translate and clip as a GraphicsEvent.
 * init optionally stores a duplicate of the Background used to clear. execute restores that state
 * and repeats the operation on the global Graphics3D against the replay context's Graphics.
 */
package emulator.performance;

import emulator.graphics3D.jogl.JOGLGraphics3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Object3D;

public class Graphics3DEvent extends NamedEvent {

    public static final int NONE = 0;
    public static final int BIND_TARGET = 1;
    public static final int RELEASE_TARGET = 2;
    public static final int CLEAR = 3;

    JOGLGraphics3D renderer;
    Object previousTarget;
    int hints;
    int mode;
    boolean depthBufferEnabled;
    GraphicsEvent stateEvent;
    Background background;

    public Graphics3DEvent(String name, JOGLGraphics3D renderer, int mode) {
        super(name);

        this.renderer = renderer;
        this.mode = mode;

        Graphics3D g3d = Graphics3D.getInstance();

        this.hints = g3d.getHints();
        this.depthBufferEnabled = g3d.isDepthBufferEnabled();
        this.previousTarget = g3d.getTarget();

        // Only binds onto an lcdui Graphics get a stateEvent; binds to any other target replay
        // without restoring translate and clip.
        if (mode == BIND_TARGET && Graphics3D.getInstance().getTarget() instanceof Graphics)
            stateEvent = new GraphicsEvent("gfx state", (Graphics)Graphics3D.getInstance().getTarget());
    }

    public Graphics3DEvent(String name, JOGLGraphics3D renderer) {
        this(name, renderer, NONE);
    }

    public Graphics3DEvent init(Background background) {
        // A null background leaves this.background null, so a CLEAR replay passes null to clear.
        if (background != null) {

            // Duplicate background
            this.background = (Background)background.duplicate();

            // If the duplicated background has a mutable image, duplicate the image as well.
            if (this.background.getImage() != null && this.background.getImage().isMutable())
                this.background.setImage((Image2D)this.background.getImage().duplicate());
        }

        return this;
    }

    protected void removeAnimationTracks(Object3D[] objects) {
        // No animation tracks are removed here
    }

    public void execute(Context context) {
        super.execute(context);

        // Translate and clip are restored before the bind, so the target is bound with the
        // recorded origin and clip.
        if (stateEvent != null)
            stateEvent.execute(context);

        // Binds the replay Graphics, not the recorded one, using the recorded depth flag and
        // hints.
        if (mode == BIND_TARGET) {
            Graphics graphics = context.graphics;
            Graphics3D.getInstance().bindTarget(graphics, depthBufferEnabled, hints);
        } else if (mode == RELEASE_TARGET) {
            Graphics3D.getInstance().releaseTarget();
        } else if (mode == CLEAR) {
            Graphics3D.getInstance().clear(background);
        }
    }
}
