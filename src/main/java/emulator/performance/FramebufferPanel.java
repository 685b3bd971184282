/*
 * Shows the framebuffer as it stood right after a chosen recorded event. showEvent stores a
 * thread's Collector and an Event. renderEvents then clears a device-sized colour image and
 * replays that collector's events in order, up to and including the chosen one, into the image
 * through a Context. The replay runs while holding the Graphics3D class lock, with any bound
 * Graphics3D target released before and after it. The canvas then paints the colour or depth image
 * chosen in the combo box, plus a magenta clip overlay and a green image-bounds overlay taken from
 * the frame's selected event.
 */
package emulator.performance;

import emulator.MainFrame;
import emulator.graphics3D.jogl.JOGLGraphics3D;
import emulator.plugin.RenderEventHighlighter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.microedition.m3g.Graphics3D;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/*
 * FramebufferPanel: Display framebuffer contents.
 */

public class FramebufferPanel extends JPanel {
    /**
     * Device-sized RGB replay target; allocated once in the constructor and cleared to black at
     * the start of every renderEvents call.
     */
    BufferedImage colorImage;
    /**
     * Depth buffer read back after a replay that ends with a Graphics3D target still bound,
     * otherwise null; while it is null, choosing Depth Buffer paints no image.
     */
    BufferedImage depthImage;
    /**
     * 1x1 image passed as the second argument whenever colorImage is wrapped in an lcdui Graphics.
     */
    BufferedImage blankImage;
    PerformanceFrame frame;
    JPanel canvas;
    /**
     * Both set only by showEvent; while either is null, renderEvents just clears the colour image.
     */
    Collector collector;
    Event selectedEvent;

    /*
     * UI Controls
     */

    JCheckBox   clippingCheckBox;
    JCheckBox   highlightCheckBox;
    JComboBox   bufferComboBox;

    private JLabel viewLabel;
    private JPanel toolbar;
    private JScrollPane scrollPane;

    public FramebufferPanel(PerformanceFrame frame) {
        this.frame = frame;
        initComponents();

        /*
         * The canvas is a panel within the scroll pane.
         */

        canvas = new JPanel() {
            // Painted in layers: gray background, the chosen buffer image, then the overlays;
            // every layer after the background is shifted 50 pixels right and down, so the image's
            // (0,0) sits at canvas (50,50).
            public void paint(Graphics g) {

                // Fill the background
                g.setColor(Color.gray);
                g.fillRect(0, 0, getWidth(), getHeight());

                // Offset drawing from the canvas edge
                g.translate(50, 50);

                // Draw the selected render target
                BufferedImage targetImage = null;
                if (bufferComboBox.getSelectedItem() == "Color Buffer") {
                    targetImage = colorImage;
                } else if (bufferComboBox.getSelectedItem() == "Depth Buffer") {
                    targetImage = depthImage;
                }
                if (targetImage != null) {
                    g.drawImage(targetImage, 0, 0, null);
                }

                // Draw clipping overlay
                if (clippingCheckBox.isSelected()) {
                    // Only GraphicsEvent and its subclasses carry a captured clip, so other
                    // selected events draw no rectangle. The rectangle is offset by the recorded
                    // translation: with translate (10,20) and clip (0,0,176,208) it is drawn at
                    // (10,20), 176 by 208.
                    Event event = frame.getSelectedEvent();
                    if (event instanceof GraphicsEvent) {
                        GraphicsEvent ge = (GraphicsEvent)event;
                        g.setColor(Color.MAGENTA);
                        g.drawRect(
                            ge.translateX + ge.clipX,
                            ge.translateY + ge.clipY,
                            ge.clipWidth,
                            ge.clipHeight
                        );
                    }
                }

                // Draw selected image location overlay
                if (highlightCheckBox.isSelected()) {
                    Event event = frame.getSelectedEvent();
                    if (event instanceof GraphicsImageEvent) {
                        GraphicsImageEvent ge = (GraphicsImageEvent)event;
                        g.setColor(Color.GREEN);

                        // Anchor offsets come from the lcdui Graphics helpers using width, height,
                        // anchor and transform; they are added to the recorded translation and
                        // position to get the box's top-left corner.
                        int anchorX = javax.microedition.lcdui.Graphics.getAnchorAdjustmentX(ge.width, ge.height, ge.anchor, ge.transform);
                        int anchorY = javax.microedition.lcdui.Graphics.getAnchorAdjustmentY(ge.width, ge.height, ge.anchor, ge.transform);

                        int x = ge.translateX + ge.x + anchorX;
                        int y = ge.translateY + ge.y + anchorY;

                        g.drawRect(x, y, ge.width, ge.height);
                    }
                }
            }
        };
        // The canvas becomes the scroll pane's view, so a canvas larger than the panel can be
        // scrolled.
        scrollPane.setViewportView(canvas);

        // Sized to the device screen once, at construction.
        colorImage = new BufferedImage(
            MainFrame.getDeviceWidth(),
            MainFrame.getDeviceHeight(),
            BufferedImage.TYPE_INT_RGB);
        blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

        // The first item added becomes the selection, so the panel starts on the colour buffer.
        bufferComboBox.addItem("Color Buffer");
        bufferComboBox.addItem("Depth Buffer");
    }

    /*
     * Shows an event.
     */

    void showEvent(Collector collector, Event event) {
        // Stores the pair before rendering because renderEvents reads only these fields; repaint
        // then shows the new image.
        this.collector = collector;
        this.selectedEvent = event;
        renderEvents();
        canvas.repaint();
    }

    /*
     * Initialize UI component.
     */

    private void initComponents()
    {
        // Builds the toolbar with absolute positions and places it above the scroll pane; must run
        // before the constructor uses scrollPane or bufferComboBox.
        toolbar = new JPanel();
        viewLabel = new JLabel();
        bufferComboBox = new JComboBox();
        clippingCheckBox = new JCheckBox();
        highlightCheckBox = new JCheckBox();
        scrollPane = new JScrollPane();

        setLayout(new BorderLayout());

        // Null layout: each toolbar child is placed by its own setBounds call below.
        toolbar.setLayout(null);

        toolbar.setPreferredSize(new Dimension(100, 30));
        viewLabel.setText("View:");
        toolbar.add(viewLabel);
        viewLabel.setBounds(5, 8, 29, 15);

        bufferComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onBufferSelected(evt);
            }
        });

        toolbar.add(bufferComboBox);
        bufferComboBox.setBounds(39, 5, 90, 21);

        // Both overlays start switched on.
        clippingCheckBox.setSelected(true);
        clippingCheckBox.setText("Clipping");
        clippingCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        clippingCheckBox.setMargin(new Insets(0, 0, 0, 0));
        clippingCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onClippingToggled(evt);
            }
        });

        toolbar.add(clippingCheckBox);
        clippingCheckBox.setBounds(140, 10, 70, 15);

        highlightCheckBox.setSelected(true);
        highlightCheckBox.setText("Highlight");
        highlightCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        highlightCheckBox.setMargin(new Insets(0, 0, 0, 0));
        highlightCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onHighlightToggled(evt);
            }
        });

        toolbar.add(highlightCheckBox);
        highlightCheckBox.setBounds(210, 10, 80, 15);

        add(toolbar, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

    }

    /*
     * Canvas listeners
     */

    // UI Listener
    private void onHighlightToggled(ActionEvent evt) {
        // Toggling the highlight re-renders because the 3D highlight is drawn into the colour
        // image during replay, not by the canvas paint.
        renderEvents();
        canvas.repaint();
    }

    // UI Listener
    private void onClippingToggled(ActionEvent evt) {
        // The clipping overlay is drawn only at paint time, so a repaint is enough.
        canvas.repaint();
    }

    // UI Listener
    private void onBufferSelected(ActionEvent evt) {
        canvas.repaint();
    }

    /**
     * Releases only when a target is bound, so it can be called whether or not a replay left one
     * bound.
     */
    void releaseGraphics3DTarget() {
        if (Graphics3D.getInstance().getTarget() != null)
            Graphics3D.getInstance().releaseTarget();
    }

    /*
     *    Render the contents of the collector up to and including the specified event.
     */

    public void renderEvents() {

        // A fresh Graphics each call, so translate and clip left by an earlier replay do not carry
        // over; clearing comes before the null check so the canvas shows black when nothing is
        // selected.
        javax.microedition.lcdui.Graphics colorGraphics = new javax.microedition.lcdui.Graphics(colorImage, blankImage);
        colorGraphics.setColor(0);
        colorGraphics.fillRect(0, 0, colorImage.getWidth(), colorImage.getHeight());

        if (collector == null || selectedEvent == null)
            return;

        // Locals keep the replay on one collector and event even if showEvent replaces the fields
        // meanwhile.
        Collector collector = this.collector;
        Event selectedEvent = this.selectedEvent;

        Context context = new Context(colorGraphics);

        // Release any in-progress M3G target

        releaseGraphics3DTarget();

        // Execute all events up to and including selected event.

        if (collector.events.size() > 0) {
            // The Graphics3D class object serves as the lock, so the bind, render and release
            // sequence of this replay does not interleave with other code synchronizing on that
            // class.
            synchronized (getGraphics3DClass()) {

                // Events run in recording order; EndEvent markers execute as no-ops. If
                // selectedEvent is not in this collector's list, every event is replayed.
                for (Enumeration e = collector.events.elements(); e.hasMoreElements();) {
                    Event event = (Event)e.nextElement();
                    event.execute(context);
                    if (event == selectedEvent)
                        break;
                }

                // Draw selection overlay
                if (highlightCheckBox.isSelected() && (selectedEvent instanceof Graphics3DRenderEvent)) {
                    Graphics3DRenderEvent ge = (Graphics3DRenderEvent)selectedEvent;
                    Graphics3D.getInstance();
                    RenderEventHighlighter.highlight(ge, (JOGLGraphics3D)Graphics3D.getImpl());
                }

                // Depth is read only when the replay stopped between a bind and its release,
                // leaving the target bound.
                if (Graphics3D.getInstance().getTarget() != null) {
                    depthImage = JOGLGraphics3D.getInstance().getDepthBuffer();
                } else {
                    depthImage = null;
                }

                // Release target after any final draw operations

                releaseGraphics3DTarget();
            }
        }
    }

    /*
     * Graphics3D class, used as a lock while replaying events
     */

    static Class graphics3DClass;

    /**
     * Loads the class once and caches it in the static field.
     */
    static Class getGraphics3DClass() {
        if (graphics3DClass == null) {
            graphics3DClass = loadClass("javax.microedition.m3g.Graphics3D");
        }
        return graphics3DClass;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error, so callers need no try block.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
