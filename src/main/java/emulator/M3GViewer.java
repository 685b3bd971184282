/*
 * Renders one M3G Group, Mesh or Sprite3D into the image inherited from ViewerPanel, through a
 * perspective camera the user moves by dragging. Each paint renders a frame before the superclass
 * draws. Drags change cameraTransform, userRotation and rotationAngle, and every frame rebuilds
 * worldTransform from the last two. reset restores the starting view.
 */
package emulator;

import java.awt.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

public class M3GViewer
extends ViewerPanel
{
  Color clearColor = Color.black;

  Camera camera;

  Transform cameraTransform;
  Transform worldTransform;
  Transform userRotation;

  Object3D content;

  float rotationAngle;

  Light light;
  Light[] lights;

  Transform[] transforms;

  public M3GViewer()
  {
    // Default size is twice the device width by the device height.
    this(2 * MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());
  }

  public M3GViewer(int width, int height)
  {
    super(width, height);

    camera = new Camera();
    // Aspect comes from the image, so a 480 by 320 image gives 1.5, with a 60 degree field of view
    // and a depth range of 1 to one million.
    camera.setPerspective(60.0f, (float)image.getWidth() / image.getHeight(), 1.0f, 1.0e6f);

    light = new Light();
    light.setMode(Light.AMBIENT);
    
    lights = new Light[16];

    transforms = new Transform[16];
    for (int i = 0;  i < 16;  i++)
    {
      transforms[i] = new Transform();
    }

    reset();
  }

  public void setClearColor(Color c)
  {
    clearColor = c;
  }
  
  void reset()
  {
    rotationAngle = 0;
    cameraTransform = new Transform();
    // The starting view puts the camera 160 units out along z from the origin.
    cameraTransform.postTranslate(0, 0, 160);
    worldTransform = new Transform();
    userRotation = new Transform();
    repaint();
  }

  void setContent(Object3D content)
  {
    this.content = content;
    repaint();
  }

  void onDrag(int dx, int dy, boolean shift, boolean alt)
  {
    // Shift drag moves along z, Alt drag rotates, and plain drag pans. Each pixel of drag moves 2
    // units.
    if (shift)
    {
      cameraTransform.postTranslate(0, 0, 2 * dy);
    }
    else if (alt)
    { 
      // Alt drag turns each pixel into one degree: vertical movement tilts userRotation about x at
      // once, and horizontal movement adds to the y spin applied each frame.
      userRotation.postRotate(dy, 1, 0, 0);
      rotationAngle += dx;
    }
    else
    {
      cameraTransform.postTranslate(-2 * dx, 2 * dy, 0);
    }
    this.repaint();
  }

  protected
  void
  renderObject(Graphics3D g3d, Transform transform)
  {
    // Other Object3D types, and null content, draw nothing beyond the clear colour.
    if (content instanceof Group)
    {
      g3d.render((Group) content, transform);
    }
    else if (content instanceof Mesh)
    {
      g3d.render((Mesh) content, transform);
    }
    else if (content instanceof Sprite3D)
    {
      g3d.render((Sprite3D) content, transform);
    }
  }

  void
  renderFrame()
  {
    if (GLEmulator.nRemainingRunStepCount != 0)
    {
      // skip rendering while run steps are pending
      return;
    }
    synchronized(image)
    {
      Graphics g = new Graphics(image, placeholderImage);
      Graphics3D g3d = Graphics3D.getInstance();
      // Every viewer locks the same Graphics3D class object, and a target already bound means this
      // frame is skipped, not waited for.
      synchronized((graphics3DClass == null ? (graphics3DClass = classForName("javax.microedition.m3g.Graphics3D")) : graphics3DClass))
      {
        if (g3d.getTarget() == null)
        {
          g.setColor(clearColor.getRGB());
          g.fillRect(0,0,image.getWidth(),image.getHeight());

          worldTransform.setIdentity();
          // Post-multiplying after userRotation applies the y spin to the object first, then the
          // accumulated tilt.
          worldTransform.postMultiply(userRotation);
          worldTransform.postRotate(rotationAngle, 0, 1, 0);

          g3d.bindTarget(g);
          try
          {
            g3d.setCamera(camera, cameraTransform);

            renderObject(g3d, worldTransform);
          }
          finally
          {
            // Released even when rendering throws, or every later frame would be skipped.
            g3d.releaseTarget();
          }
        }
      }
    }
  }
  
  public void paint(java.awt.Graphics g)
  {
    renderFrame();
    super.paint(g);
  }

  static Class graphics3DClass;

  static
  Class
  classForName(String className) 
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
