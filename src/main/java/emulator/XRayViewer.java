/*
 * Paints the X-RAY view in three steps. It copies the viewer's image into the shared
 * XRayFrame.frameBuffer and, when the overlay box is checked and a canvas exists, blends the main
 * output image over it at 10% opacity. It then draws the buffer scaled by the zoom percentage on a
 * gray background. Locks are taken in the order frameBuffer, image, then the canvas sync object.
 */
package emulator;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Viewer panel for the X-RAY display.
 *
 */
class XRayViewer extends ViewerPanel {

    private final XRayFrame owner;

    /** Creates new form XRayViewer */
    public XRayViewer(XRayFrame frame) {
        // Passes the device's maximum screen size for both dimensions, then sets the shown image
        // size to the current screen.
        super(MainFrame.getDeviceMaxScreenSize(), MainFrame.getDeviceMaxScreenSize());
        this.owner = frame;
        setImageSize(MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());
    }
    
    public void paint(Graphics g) {
        synchronized (XRayFrame.frameBuffer) {
            Graphics fbg = XRayFrame.frameBuffer.getGraphics();
            synchronized (image) {
                fbg.drawImage(image, 0, 0, null);
            }
            // include mobile 3D transparently
            if (XRayFrame.getScreenOverlayCheckBox(owner).isSelected() && GLEmulator.pCanvas != null) {
                synchronized (GLEmulator.pCanvas.sync) {
                    ((Graphics2D) fbg).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
                    fbg.drawImage(MainFrame.outputImage, 0, 0, null);
                }
            }
            fbg.dispose();
            int w = getWidth();
            int h = getHeight();
            g.setColor(Color.gray);
            g.fillRect(0, 0, w, h);
            // Only the current screen's region of the square buffer is scaled; for example,
            // 176x208 at zoom 200 is drawn as 352x416.
            g.drawImage(XRayFrame.frameBuffer,
                    0, 0, getImageWidth() * zoomPercent / 100, getImageHeight() * zoomPercent / 100, 0, 0, getImageWidth(), getImageHeight(), null);
        }
    }
}
