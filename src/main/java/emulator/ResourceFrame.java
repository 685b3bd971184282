/*
 * Shows a Swing window that draws one horizontal bar per jar resource, with filled spans for read
 * ranges and a red marker at the open stream's position. The resource manager's shared entry list
 * supplies the bars. updateResources clears the entries' active flags and repaints, and the
 * controls change scale, filter or reset the read records. Bar lengths are scaled against the
 * largest resource, so all bars share one byte-to-pixel ratio.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ResourceFrame extends JFrame {


    public ResourceFrame() {
        initComponents();
        setSize(400, 600);
        // The panel must exist before the scale items are added, because adding the first item to
        // the empty combo selects it and calls onScaleChanged.
        resourcePanel = new ResourcePanel();
        scrollPane.setViewportView(resourcePanel);
        // Scale values are percentages of the viewport width used by updatePreferredSize.
        scaleCombo.addItem(new Integer(100));
        scaleCombo.addItem(new Integer(200));
        scaleCombo.addItem(new Integer(300));
        scaleCombo.addItem(new Integer(400));
        scaleCombo.addItem(new Integer(800));
        resourcePanel.updatePreferredSize();
    }

    /**
     * Repaints only if at least one entry was marked active since the last call, and clears those
     * marks so the next call repaints only for new activity.
     */
    public void updateResources() {
        // While the window is hidden, active flags are left set, so the first call after it is
        // shown will repaint.
        if (!isVisible()) {
            return;
        }
        boolean update = false;
        for (StatefulEntry e : GLEmulator.resourceManager.resourceEntries) {
            if (e.getActive()) {
                update = true;
                e.deactivate();
            }
        }
        if (update) {
            resourcePanel.repaint();
        }
    }


    /**
     * Builds the control row of scale, reset button and filter above a scroll pane whose viewport
     * later receives the resource panel.
     */
    private void initComponents() {
        scrollPane = new JScrollPane();
        controlPanel = new JPanel();
        scaleLabel = new JLabel();
        scaleCombo = new JComboBox();
        resetButton = new JButton();
        filterCombo = new JComboBox();

        setTitle("Resources");
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                onComponentResized(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        scaleLabel.setText("Scale:");
        controlPanel.add(scaleLabel);

        scaleCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onScaleChanged(evt);
            }
        });
        controlPanel.add(scaleCombo);

        resetButton.setText("Reset Resources");
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onResetClicked(evt);
            }
        });
        controlPanel.add(resetButton);

        // The filter index is read directly in paint: 0 shows every entry, 1 hides entries with no
        // read records, and 2 hides entries with no open stream.
        filterCombo.setModel(new DefaultComboBoxModel(new String[]{"All files", "Accessed files only", "Unclosed files only"}));
        filterCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFilterChanged(evt);
            }
        });
        controlPanel.add(filterCombo);
        getContentPane().add(controlPanel, BorderLayout.NORTH);
        pack();
    }

    private void onComponentResized(ComponentEvent evt) {
        // Resize events can arrive during initComponents or pack, before the panel is created.
        if (resourcePanel != null) {
            resourcePanel.updatePreferredSize();
        }
    }

    private void onFilterChanged(ActionEvent evt) {
        resourcePanel.repaint();
    }

    private void onScaleChanged(ActionEvent evt) {
        resourcePanel.updatePreferredSize();
    }

    private void onResetClicked(ActionEvent evt) {
        // Clears only the read ranges; access counts and open streams are kept.
        ResourceManager.clearAccessRecords();
        resourcePanel.repaint();
    }

    private void onWindowClosing(WindowEvent evt) {
    }

    ResourcePanel resourcePanel;
    private JButton resetButton;
    private JComboBox filterCombo;
    private JComboBox scaleCombo;
    private JLabel scaleLabel;
    private JPanel controlPanel;
    private JScrollPane scrollPane;

    // Draws one bar per resource with the read ranges and the current stream position
    class ResourcePanel extends JPanel {
        Font font = new Font(null, Font.PLAIN, 12);

        /**
         * Example: a viewport 400 wide at scale 200 gives a width of 400*200/100-30 = 770. The
         * height allows 52 pixels per entry, matching the per-entry step in paint. Errors, such as
         * having no parent or no selected scale yet, leave the size unchanged.
         */
        void updatePreferredSize() {
            try {
                setPreferredSize(new Dimension(
                        getParent().getWidth() * ((Integer) scaleCombo.getSelectedItem()).intValue() / 100 - 30,
                        GLEmulator.resourceManager.resourceEntries.size() * 52
                ));
                revalidate();
            } catch (Exception e) {
            }
        }

        public void paint(Graphics g) {
            ((Graphics2D) g).setFont(font);
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Starts at 1 so the scale division below never divides by zero when there are no
            // entries or all are empty.
            int maxSize = 1;
            for (StatefulEntry c : GLEmulator.resourceManager.resourceEntries) {
                maxSize = (int) Math.max(maxSize, c.size);
            }
            // Pixels per byte, leaving a 20-pixel margin. Example: a width of 520 and a largest
            // file of 1000 bytes give 0.5, so a read at offset 200 of length 100 fills x 100 to
            // 150.
            double scale = ((double) (getWidth() - 20)) / (double) maxSize;
            for (StatefulEntry e : GLEmulator.resourceManager.resourceEntries) {
                TrackedByteArrayInputStream is = e.handle;
                if ((filterCombo.getSelectedIndex() == 1 && e.properties.size() == 0) ||
                        (filterCombo.getSelectedIndex() == 2 && is == null)) {
                    // Skipped entries do not advance the translation, so the remaining bars close
                    // up with no gaps.
                    continue;
                }
                g.setColor(Color.black);
                g.drawRect(0, 15, (int) ((e.size) * scale + 0.5), 20);
                for (Enumeration en = e.properties.elements(); en.hasMoreElements(); ) {
                    ReadRecord c = (ReadRecord) en.nextElement();
                    // Hue comes from the record's hash, and saturation grows with hits until it is
                    // full at 8 or more.
                    g.setColor(Color.getHSBColor(c.hashCode() % 256f / 256f, Math.min(c.hits / 8f, 1), 1));
                    g.fillRect((int) (c.offset * scale + 0.5), 16, (int) (c.length * scale + 0.5), 19);
                }
                if (is != null) {
                    g.setColor(Color.red);
                    // A 2-pixel red tick in the 15-pixel strip above the bar marks the current
                    // read position.
                    g.fillRect((int) (is.position() * scale + 0.5), 0, 2, 15);
                }
                g.setColor(Color.black);
                g.drawString(e.name + " - " + e.size + " bytes " + " - accessed " + e.count + " times", 0, 12);
                // Moves the origin down one 52-pixel row, so each entry draws at the same local
                // coordinates.
                g.translate(0, 52);
            }
        }
    }
}
