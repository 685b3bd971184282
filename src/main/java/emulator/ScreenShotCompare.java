/*
 * Provides a window for picking two PNG screenshots, comparing them with ImageComparison and
 * showing both originals and their difference side by side in a zoomable scrolling panel. The
 * browse buttons fill read-only path fields through one shared file chooser. Compare builds a new
 * comparison from those paths and hands it to the inner panel, and the zoom combo resizes that
 * panel. The panel keeps the current comparison and zoom, so changing either one re-lays it out
 * and repaints it.
 */
package emulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

class ScreenShotCompare extends JFrame {

    /**
     * The chooser starts in the main frame's capture folder, so GLEmulator.mainFrame must exist
     * before this window is built. Both browse buttons share it, so the second dialog opens where
     * the first one was left.
     */
    JFileChooser fileChooser = new JFileChooser(new File(GLEmulator.mainFrame.getCaptureFolder()));
    ComparePanel comparePanel = new ComparePanel();
    
    class ComparePanel extends JPanel {
        
        ImageComparison comparison;
        /**
         * Zoom is a percentage, and 100 maps one image pixel to one panel pixel.
         */
        int zoom = 100;
        
        void setComparison(ImageComparison comparison) {
            this.comparison = comparison;
            // Sizes the panel for the new images at the current zoom, and repaints.
            setZoom(zoom);
        }
        
        void setZoom(int zoom) {
            this.zoom = zoom;
            // Without a comparison only the zoom is stored, and setComparison applies it later.
            if (comparison != null) {
                // The layout is a 10-pixel margin plus three images, each followed by a 10-pixel
                // gap, scaled by zoom. For example, a 176x208 image gives 568x228, or 1136x456 at
                // zoom 200.
                int w = (10 + 3 * (10 + comparison.image1.getWidth()));
                int h = 20 + comparison.image1.getHeight();
                setPreferredSize(new Dimension(w * zoom / 100, h * zoom / 100));
                revalidate();
                repaint();
            }            
        }
        
        /**
         * Positions come from the first image's width w: the three images start at x = 10, 20 + w
         * and 30 + 2w, all 10 pixels from the top, over a gray fill of the whole panel.
         */
        public void paint(Graphics g) {
            ((Graphics2D)g).scale(zoom/100, zoom/100);
            g.setColor(Color.gray);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (comparison != null) {
                int i1x = 10;
                int i1y = 10;
                int r1 = comparison.image1.getWidth();
                g.drawImage(comparison.image1, i1x, i1y, null);
                g.drawImage(comparison.image2, i1x + 10 + r1, i1y, null);
                g.drawImage(comparison.diffImage, i1x + 20 + 2 * r1, i1y, null);
            }
        }
    }
    
    /** Creates new form ScreenShotCompare */
    public ScreenShotCompare() {
        initComponents();
        
        fileChooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories are accepted so the user can navigate into them, and the extension
                // test is lowercased so ".PNG" also matches.
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
            }
            
            public String getDescription() {
                return "Png Files";
            }
        });
        
        scrollPane.setViewportView(comparePanel);
        setSize(800, 400);
    
        // The combo holds zoom percentages as Integer objects, which onZoomChanged casts back to
        // int.
        zoomCombo.addItem(new Integer(100));
        zoomCombo.addItem(new Integer(200));
        zoomCombo.addItem(new Integer(400));
        zoomCombo.addItem(new Integer(800));
        zoomCombo.addItem(new Integer(1600));
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        statusPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        northPanel = new javax.swing.JPanel();
        image1Label = new javax.swing.JLabel();
        image2Label = new javax.swing.JLabel();
        image1Field = new javax.swing.JTextField();
        image2Field = new javax.swing.JTextField();
        browseImage1Button = new javax.swing.JButton();
        browseImage2Button = new javax.swing.JButton();
        compareButton = new javax.swing.JButton();
        zoomCombo = new javax.swing.JComboBox();
        zoomLabel = new javax.swing.JLabel();
        scrollPane = new javax.swing.JScrollPane();

        setTitle("ScreenShot Comparison");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        statusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        statusLabel.setPreferredSize(new Dimension(300,15));
        statusPanel.add(statusLabel);

        getContentPane().add(statusPanel, java.awt.BorderLayout.SOUTH);

        // Controls are placed by absolute bounds, so the panel's height is given explicitly
        // because no layout manager computes it.
        northPanel.setLayout(null);

        northPanel.setPreferredSize(new Dimension(100,35));
        image1Label.setText("Image1:");
        northPanel.add(image1Label);
        image1Label.setBounds(10, 10, 40, 15);

        image2Label.setText("Image2:");
        northPanel.add(image2Label);
        image2Label.setBounds(250, 10, 50, 15);

        image1Field.setEditable(false);
        northPanel.add(image1Field);
        image1Field.setBounds(50, 10, 160, 21);

        image2Field.setEditable(false);
        northPanel.add(image2Field);
        image2Field.setBounds(290, 10, 160, 21);

        browseImage1Button.setText("...");
        browseImage1Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowseImage1(evt);
            }
        });

        northPanel.add(browseImage1Button);
        browseImage1Button.setBounds(210, 10, 20, 20);

        browseImage2Button.setText("...");
        browseImage2Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowseImage2(evt);
            }
        });

        northPanel.add(browseImage2Button);
        browseImage2Button.setBounds(450, 10, 20, 20);

        compareButton.setText("Compare");
        compareButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCompare(evt);
            }
        });

        northPanel.add(compareButton);
        compareButton.setBounds(620, 10, 77, 20);

        zoomCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onZoomChanged(evt);
            }
        });

        northPanel.add(zoomCombo);
        zoomCombo.setBounds(530, 10, 80, 20);

        zoomLabel.setText("Zoom:");
        northPanel.add(zoomLabel);
        zoomLabel.setBounds(490, 10, 34, 15);

        getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);

        getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

        // pack sizes the frame to its contents, and the constructor then replaces this with a
        // fixed 800x400 size.
        pack();
    }

    private void onZoomChanged(java.awt.event.ActionEvent evt) {
        // The cast holds because the constructor adds only Integer items.
        Integer zoom = (Integer)zoomCombo.getSelectedItem();
        comparePanel.setZoom(zoom.intValue());
    }

	private void onCompare(java.awt.event.ActionEvent evt) {
		try {
			// The old comparison is replaced only if the new constructor succeeds. On IOException,
			// from an unreadable file or an image with no reader, the previous images stay on
			// screen and only the status text changes.
			comparePanel.setComparison(new ImageComparison(ScreenShotCompare.this,
					image1Field.getText(), image2Field.getText()));
			statusLabel.setText(comparePanel.comparison.statusMessage);
		} catch (IOException exc) {
			statusLabel.setText("Error while opening files");
		}
	}

    private void onBrowseImage2(java.awt.event.ActionEvent evt) {
        // Only an approved selection changes the field, so cancelling keeps the earlier path.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            image2Field.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }        
    }

    private void onBrowseImage1(java.awt.event.ActionEvent evt) {
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            image1Field.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
    }
    
    private javax.swing.JButton browseImage2Button;
    private javax.swing.JTextField image2Field;
    private javax.swing.JLabel image1Label;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JPanel northPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel image2Label;
    private javax.swing.JTextField image1Field;
    private javax.swing.JButton browseImage1Button;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JButton compareButton;
    private javax.swing.JComboBox zoomCombo;
    private javax.swing.JLabel zoomLabel;
    
}
