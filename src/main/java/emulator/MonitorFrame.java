/*
 * Shows live graphs of profiler values. The combo box lists the public field names of
 * emulator.Profiler. The Add button and setMonitors each place a GraphPanel per field in a
 * vertically stacked, scrollable panel. getMonitorNames joins the names the graphs report into one
 * semicolon-terminated string. updateData passes a refresh to every graph only while the window is
 * visible. The Profiler class is resolved by name on first use and held in the static
 * profilerClass.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MonitorFrame extends JFrame {

	public MonitorFrame() {
		initComponents();

		// populate combo box
		Field[] fields=profilerClass==null?(profilerClass=Memory.classForName("emulator.Profiler")).getFields():profilerClass.getFields();
		for (int i=0;i<fields.length;i++) {
			fieldComboBox.addItem(fields[i].getName());
		}
               try {

		// Turns off double buffering from monitorPanel up through its ancestors. The loop stops
		// when getParent returns null, or when the cast fails at the frame, which the empty catch
		// absorbs.
		JComponent c=monitorPanel;
		while (c!=null) {
			c.setDoubleBuffered(false);
			c=(JComponent) c.getParent();
		}
               } catch (Exception e) {}
	}

	void setMonitors(String monitors) {
		monitorPanel.removeAll();
		// StringTokenizer skips empty tokens, so the trailing ";" from getMonitorNames adds
		// nothing. An unknown name throws, is printed and is skipped.
		StringTokenizer st=new StringTokenizer(monitors, ";");
		while (st.hasMoreTokens()) {
			String monitorName=st.nextToken();
                        try {
				monitorPanel.add(new GraphPanel(profilerClass==null?(profilerClass=Memory.classForName("emulator.Profiler")).getField(monitorName):profilerClass.getField(monitorName)));
                        } catch (Exception e) {
                            // not supported
                            e.printStackTrace();
                        }
		}
		monitorPanel.revalidate();
	}

	String getMonitorNames() {
		String names="";
		for (int i=0;i<monitorPanel.getComponentCount();i++) {
			GraphPanel p=(GraphPanel) monitorPanel.getComponent(i);
			// Each name is followed by ";", so two graphs give "a;b;".
			names+=p.data.monitor.name+";";
		}
		return names;
	}

	void removeMonitor(GraphPanel p) {
		monitorPanel.remove(p);
		monitorPanel.revalidate();
		monitorPanel.repaint();
	}

	public void updateData() {
		// Hidden windows skip the refresh entirely.
		if (!isVisible()) return;
		for (int i=0;i<monitorPanel.getComponentCount();i++) {
			GraphPanel p=(GraphPanel) monitorPanel.getComponent(i);
			p.updateData();
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		controlPanel = new JPanel();
		fieldComboBox = new JComboBox();
		addButton = new JButton();
		noteLabel = new JLabel();
		scrollPane = new JScrollPane();
		monitorPanel = new JPanel();

		//======== this ========
		setTitle("Monitors");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				handleWindowClosing(e);
			}
		});

		//======== controlPanel ========
		{
			// Null layout: the child components below are placed by their absolute setBounds
			// values.
			controlPanel.setLayout(null);
			controlPanel.setPreferredSize(new Dimension(100,50));

			//---- fieldComboBox ----
			fieldComboBox.setPreferredSize(new Dimension(150,20));
			controlPanel.add(fieldComboBox);
			fieldComboBox.setBounds(22, 7, 150, 20);

			//---- addButton ----
			addButton.setText("Add");
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addSelectedField(e);
				}
			});
			controlPanel.add(addButton);
			addButton.setBounds(177, 5, 55, 25);

			//---- noteLabel ----
			noteLabel.setText("NOTE: MemoryView should auto-update for totalMemory");
			controlPanel.add(noteLabel);
			noteLabel.setBounds(20, 30, 400, 15);
		}
		getContentPane().add(controlPanel, BorderLayout.NORTH);

		//======== scrollPane ========
		{

			//======== monitorPanel ========
			{
				// Vertical BoxLayout stacks one graph under another, and the scroll pane scrolls
				// them once they outgrow the window.
				monitorPanel.setLayout(new BoxLayout(monitorPanel, BoxLayout.Y_AXIS));
			}
			scrollPane.setViewportView(monitorPanel);
		}
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		pack();
	}//GEN-END:initComponents

	private void addSelectedField(ActionEvent e) {
		try {
			// Any failure, including no selection or an unknown field, is silently ignored and no
			// graph is added.
			monitorPanel.add(new GraphPanel(profilerClass==null?(profilerClass=Memory.classForName("emulator.Profiler")).getField((String) fieldComboBox.getSelectedItem()):profilerClass.getField((String) fieldComboBox.getSelectedItem())));
			monitorPanel.revalidate();
		} catch (Exception ex) {
		}
	}

	private void handleWindowClosing(WindowEvent e) {
	}

	public static void main(String[] args) {
	}

	/**
	 * Shared by all frames and resolved on first use.
	 */
	static Class profilerClass;//GEN-BEGIN:variables
	private JPanel controlPanel;
	private JComboBox fieldComboBox;
	private JButton addButton;
	private JLabel noteLabel;
	private JScrollPane scrollPane;
	private JPanel monitorPanel;
	//GEN-END:variables
}
