/*
 * Runs a single X-RAY window that measures and displays how much of each rendered frame was drawn.
 * On each frame, the static swapToFrontBuffer counts non-black pixels and bins each pixel's
 * brightest channel into a gray level, publishing two percentages to Profiler. When the window is
 * visible it also forwards the frame to the XRayViewer. The constructor stores itself and the
 * viewer in static fields, allocates the shared square frameBuffer the viewer composes into and
 * turns on draw counting in Graphics, so it must run before swapToFrontBuffer is called. The check
 * boxes and render-mode combo hold settings that are saved to and restored from Properties.
 */
package emulator;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Properties;

import javax.microedition.lcdui.Graphics;
import javax.swing.JCheckBox;
import javax.swing.JFrame;

public class XRayFrame extends JFrame {
    
    /**
     * The most recently constructed frame, through which static methods reach the window.
     */
    static XRayFrame instance;
    static XRayViewer viewer;
    /**
     * The scratch image the viewer composes into before scaling; it is locked while in use.
     */
    static BufferedImage frameBuffer;
    
    public static String MESH_TYPE = "Mesh Type";
    public static String MATERIAL_TYPE = "Material Type";
    public static String COMPOSITING_MODE = "Compositing Mode";
    public static String POLYGONE_MODE = "Polygon Shading";
    
    /**
     * Upper bounds of five brightness bands: 0-76, 77-130, 131-167, 168-193 and 194-255 map to
     * levels 0 to 4.
     */
    static int[] grayLevelBounds = {0, 77, 131, 168, 194, 256};
    /**
     * Built lazily on first use; it maps a channel value from 0 to 255 to its band index.
     */
    static int[] grayLevelLookup;
    
    
    /** Creates new form XRayFrame */
    public XRayFrame() {
        initComponents();
        instance = this;
        // Sets a static flag in the lcdui Graphics class, whose effect lies in that class.
        Graphics.computeDrawCount = true;
        
        // keep largest possible buffer (square)
        int s = Math.max(MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());
        // For example, a 176x208 screen gives a 208x208 buffer, which fits either orientation.
        frameBuffer = new BufferedImage(s, s, BufferedImage.TYPE_INT_RGB);
        
        viewer = new XRayViewer(this);
        viewScroll.setViewportView(viewer);
        viewer.setScrollPane(viewScroll);
        viewer.setFrame(this);
        viewer.setZoom(200);
        
        // The entries are the string constants above; saveSettings stores the selected text and
        // loadSettings selects it again by that text.
        renderModeCombo.addItem(MESH_TYPE);
        renderModeCombo.addItem(COMPOSITING_MODE);
        renderModeCombo.addItem(POLYGONE_MODE);
        renderModeCombo.addItem(MATERIAL_TYPE);
        setJMenuBar(menuBar);
        
        refresh();
    }
    
    void resizeViewer() {
        // Call this after the device screen size changes: it passes the new width and height to
        // the viewer, updates it for the current zoom and repacks the window to fit.
        viewer.setImageSize(MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());
        viewer.updateZoom();
        pack();
    }
    
    public static void swapToFrontBuffer(BufferedImage backBuffer) {
        if (grayLevelLookup == null) {
            grayLevelLookup = new int[256];
            // l walks upward, and i advances whenever l reaches the next bound. For example, l=76
            // gives 0, l=77 gives 1 and l=255 gives 4. Each bound is more than 1 above the
            // previous one, so one step per l is enough.
            for (int i = 0, l = 0; l < grayLevelLookup.length; l++) {
                if (l >= grayLevelBounds[i + 1]) {
                    ++i;
                }
                grayLevelLookup[l] = i;
            }
        }
        // Requires that a frame has been constructed, since instance and viewer are read below.
        int totalPixels = backBuffer.getWidth() * backBuffer.getHeight();
        int drawnPixels = 0;
        int accumul = 0;
        int[] data = ((DataBufferInt) backBuffer.getRaster().getDataBuffer()).getData();
        // For each pixel, the brightest of its blue, green and red bytes decides the result: any
        // nonzero channel counts the pixel as drawn, and its gray level is added to accumul.
        for (int y = 0; y < data.length; y++) {
            int color = data[y];
            int c = color & 0xff;
            int c2 = (color >> 8)& 0xff;
            int c3 = (color >> 16)& 0xff;
            int max = Math.max(Math.max(c,c2), c3);
            accumul += grayLevelLookup[max];
            drawnPixels += (max != 0) ? 1 : 0;
        }
        // screenPercentDrawn is the share of non-black pixels, from 0 to 100.
        // cumulativeScreenPercentDrawn is the average level times 100, so it runs from 0 to 400.
        // For example, half the pixels with max 200 (level 4) and half black give 50 and 200.
        Profiler.screenPercentDrawn = 100 * drawnPixels / totalPixels;
        Profiler.cumulativeScreenPercentDrawn = 100 * accumul / totalPixels;
        // The statistics are updated even while the window is hidden; only the viewer update is
        // skipped.
        if (!instance.isVisible()) {
            return;
        }
        viewer.updateViewer(backBuffer);
    }
    
    public static XRayFrame getInstance() {
        return instance;
    }
    
    void refresh() {
    }
    
    public boolean isM3GDrawEnabled() {
        // Returns the current state of the Wires box.
        return chkDrawWires.isSelected();
    }
    
    public boolean isM3GFillEnabled() {
        return chkDrawSurfaces.isSelected();
    }
    
    public Object getRenderMode() {
        return renderModeCombo.getSelectedItem();
    }
    
    void saveSettings(Properties p) {
        // Check boxes are stored as "true" or "false" and the mode as its display text, under the
        // keys loadSettings reads back.
        p.setProperty("xray-overlay", "" + chkScreenOverlay.isSelected());
        p.setProperty("xray-imageborder", "" + chkDrawImageBorder.isSelected());
        p.setProperty("xray-m3gdraw", "" + chkDrawWires.isSelected());
        p.setProperty("xray-m3gfill", "" + chkDrawSurfaces.isSelected());
        p.setProperty("xray-m3gtype", "" + renderModeCombo.getSelectedItem());
    }
    
    void loadSettings(Properties p) {
        // Missing keys default to unchecked, and Boolean.valueOf gives true only for "true",
        // ignoring case.
        chkScreenOverlay.setSelected(Boolean.valueOf(p.getProperty("xray-overlay", "false")));
        chkDrawImageBorder.setSelected(Boolean.valueOf(p.getProperty("xray-imageborder", "false")));
        chkDrawWires.setSelected(Boolean.valueOf(p.getProperty("xray-m3gdraw", "false")));
        chkDrawSurfaces.setSelected(Boolean.valueOf(p.getProperty("xray-m3gfill", "false")));
        LaunchPad.selectComboItem(renderModeCombo, p.getProperty("xray-m3gtype", ""));
        // setSelected fires no action events, so refresh is called here explicitly.
        refresh();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        menuBar = new javax.swing.JMenuBar();
        zoomMenu = new javax.swing.JMenu();
        zoomInItem = new javax.swing.JMenuItem();
        zoomOutItem = new javax.swing.JMenuItem();
        controlPanel = new javax.swing.JPanel();
        m3gPanel = new javax.swing.JPanel();
        chkDrawWires = new javax.swing.JCheckBox();
        chkDrawSurfaces = new javax.swing.JCheckBox();
        renderModeCombo = new javax.swing.JComboBox();
        optionsPanel = new javax.swing.JPanel();
        chkScreenOverlay = new javax.swing.JCheckBox();
        chkDrawImageBorder = new javax.swing.JCheckBox();
        viewScroll = new javax.swing.JScrollPane();

        zoomMenu.setText("Zoom");
        // The accelerators are the keypad plus and minus keys.
        zoomInItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ADD, 0));
        zoomInItem.setText("Zoom In");
        zoomInItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onZoomIn(evt);
            }
        });

        zoomMenu.add(zoomInItem);

        zoomOutItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_SUBTRACT, 0));
        zoomOutItem.setText("Zoom Out");
        zoomOutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onZoomOut(evt);
            }
        });

        zoomMenu.add(zoomOutItem);

        menuBar.add(zoomMenu);

        setTitle("X-RAY");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        controlPanel.setLayout(new java.awt.BorderLayout());

        m3gPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("M3G"));
        chkDrawWires.setText("Wires");
        chkDrawWires.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDrawWires.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkDrawWires.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSettingChanged(evt);
            }
        });

        m3gPanel.add(chkDrawWires);

        chkDrawSurfaces.setText("Surfaces");
        chkDrawSurfaces.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDrawSurfaces.setMargin(new java.awt.Insets(0, 0, 0, 0));
        chkDrawSurfaces.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSettingChanged(evt);
            }
        });

        m3gPanel.add(chkDrawSurfaces);

        // Wires, Surfaces and the mode combo call refresh when changed. The two option boxes below
        // have no listener and are read when needed, the overlay one in XRayViewer.paint.
        renderModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSettingChanged(evt);
            }
        });

        m3gPanel.add(renderModeCombo);

        controlPanel.add(m3gPanel, java.awt.BorderLayout.SOUTH);

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Options"));
        chkScreenOverlay.setText("Screen Overlay");
        chkScreenOverlay.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkScreenOverlay.setMargin(new java.awt.Insets(0, 0, 0, 0));
        optionsPanel.add(chkScreenOverlay);

        chkDrawImageBorder.setText("Image Border");
        chkDrawImageBorder.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        chkDrawImageBorder.setMargin(new java.awt.Insets(0, 0, 0, 0));
        optionsPanel.add(chkDrawImageBorder);

        controlPanel.add(optionsPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(controlPanel, java.awt.BorderLayout.SOUTH);

        getContentPane().add(viewScroll, java.awt.BorderLayout.CENTER);

        pack();
    }

	private void onSettingChanged(java.awt.event.ActionEvent evt) {
		refresh();
	}

	private void onZoomOut(java.awt.event.ActionEvent evt) {
		viewer.zoomOut();
	}

	private void onZoomIn(java.awt.event.ActionEvent evt) {
		viewer.zoomIn();
	}

	private void onWindowClosing(java.awt.event.WindowEvent evt) {
	}
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    }

    /**
     * Gives XRayViewer, which is in the same package, access to the private overlay check box.
     */
    static JCheckBox getScreenOverlayCheckBox(XRayFrame frame) {
        return frame.chkScreenOverlay;
    }
    
    private javax.swing.JMenu zoomMenu;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel controlPanel;
    private javax.swing.JPanel optionsPanel;
    public javax.swing.JCheckBox chkDrawImageBorder;
    private javax.swing.JCheckBox chkScreenOverlay;
    private javax.swing.JPanel m3gPanel;
    private javax.swing.JCheckBox chkDrawSurfaces;
    private javax.swing.JCheckBox chkDrawWires;
    private javax.swing.JScrollPane viewScroll;
    private javax.swing.JComboBox renderModeCombo;
    private javax.swing.JMenuItem zoomInItem;
    private javax.swing.JMenuItem zoomOutItem;
    
}
