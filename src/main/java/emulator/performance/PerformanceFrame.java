/*
 * Builds the Performance Investigator window: a toolbar that starts a recording of a chosen number
 * of frames, an event tree on the left and a FramebufferPanel on the right. Record hands the
 * request to Collector, and a helper thread polls until the collector is idle, after which the
 * event thread rebuilds the tree from the collector's per-thread roots. Selecting a node that
 * holds an Event passes it, with its thread's Collector, to the panel.
 */
package emulator.performance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/*
 * Performance Investigator: records frames, shows their events per thread and replays them up to
 * the selected one.
 */

public class PerformanceFrame extends JFrame {

    /**
     * Frames to record: 1 to 100 in steps of 1, starting at 1.
     */
    JSpinner framesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
    JCheckBox stopCheckBox = new JCheckBox("Stop when done");
    JButton recordButton = new JButton("Record");
    JLabel statusLabel = new JLabel("Idle");
    /**
     * Starts with an empty placeholder root; showRecording replaces the whole model.
     */
    JTree eventTree = new JTree(new DefaultMutableTreeNode());
    FramebufferPanel framebufferPanel;

    public PerformanceFrame() {
        setTitle("Performance Investigator");
        framebufferPanel = new FramebufferPanel(this);

        // The hidden root leaves each thread root at the top level, with a handle to expand it.
        eventTree.setRootVisible(false);
        eventTree.setShowsRootHandles(true);
        eventTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                onEventSelected();
            }
        });
        // Events show their start and end in ms from the start of the recording.
        eventTree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // Nodes without an Event, such as the thread roots, keep their own labels.
                Object o = ((DefaultMutableTreeNode)value).getUserObject();
                if (o instanceof Event) {
                    Event event = (Event)o;
                    // Times are divided by 1000 as integers and then by 1000 as floats: 2500999
                    // becomes 2500, then 2.5, so digits below the first division are dropped.
                    value = o + "  " + event.m_timestamp / 1000 / 1000f + " - " + event.m_timeend / 1000 / 1000f + " ms";
                }
                return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            }
        });

        recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                record();
            }
        });

        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolbar.add(new JLabel("Frames:"));
        toolbar.add(framesSpinner);
        toolbar.add(stopCheckBox);
        toolbar.add(recordButton);
        toolbar.add(statusLabel);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(eventTree), framebufferPanel);
        splitPane.setDividerLocation(300);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        setSize(800, 600);
    }

    /*
     * Asks the collector for the next frames and waits on a thread of its own until it is idle
     * again.
     */

    void record() {
        // The request reaches the collector before the button is disabled, with the frame count
        // and stop flag as they stand now.
        Collector.waitSync(((Integer)framesSpinner.getValue()).intValue(), stopCheckBox.isSelected());
        // Stays disabled until showRecording runs, so a second recording cannot start while one is
        // pending.
        recordButton.setEnabled(false);
        statusLabel.setText("Recording...");
        new Thread(new Runnable() {
            public void run() {
                // Polls every 50 ms off the event thread; an interrupt is ignored and polling goes
                // on.
                while (Collector.getState() != Collector.IDLE) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
                // The tree is changed only on the event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showRecording(Collector.getAllTreeEvents());
                    }
                });
            }
        }).start();
    }

    void showRecording(DefaultMutableTreeNode[] threadRoots) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (int i = 0; i < threadRoots.length; i++) {
            // Thread roots are placed under the new hidden root in the order the collector
            // returned them.
            root.add(threadRoots[i]);
        }
        eventTree.setModel(new DefaultTreeModel(root));
        recordButton.setEnabled(true);
        statusLabel.setText("Idle");
    }

    /*
     * The thread root (the second element of the path) holds the collector of the event.
     */

    void onEventSelected() {
        TreePath path = eventTree.getSelectionPath();
        // Selecting a thread root yields no Event, so the panel is left as it was.
        if (path != null && getSelectedEvent() != null) {
            Collector collector = (Collector)((DefaultMutableTreeNode)path.getPathComponent(1)).getUserObject();
            framebufferPanel.showEvent(collector, getSelectedEvent());
        }
    }

    public Event getSelectedEvent() {
        TreePath path = eventTree.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object o = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        return o instanceof Event ? (Event)o : null;
    }
}
