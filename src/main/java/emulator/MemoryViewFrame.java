/*
 * A scan through Memory.scanRoots fills two tables: class name to ClassEntry and object to
 * ObjectEntry, plus a sorted list of class names. update builds new tables on the calling thread
 * and swaps them in on the event thread. Selecting a class row lists that class's objects.
 * Selecting an object that is an Object3D shows it in the M3G viewer along with its reference
 * tree. The Images tab lays out Image.allImages, and the same layout code measures and draws the
 * clipboard copy.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Object3D;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Memory View: per-class memory from Memory.scanRoots, the objects of the selected class with
 * their paths, the 3D objects below a selected Object3D and, with -monitorallimages, every image
 * with the regions drawn from it.
 */
public class MemoryViewFrame extends JFrame {

	/**
	 * Builds the tree of an Object3D and what it references; getTree lists the root and every
	 * node below it.
	 */
	static class TreeBuilder {
		/**
		 * The root is labelled "" and each child appends .ref[i], so a grandchild reads
		 * .ref[0].ref[2]. Element 0 of the result is the root, which showObject3D uses as the tree
		 * model.
		 */
		Vector getTree(Object3D root) {
			Object3DTreeNode node = new Object3DTreeNode(root, "");
			addReferences(node, root);
			Vector nodes = new Vector();
			for (Enumeration e = node.preorderEnumeration(); e.hasMoreElements();)
				nodes.add(e.nextElement());
			return nodes;
		}

		void addReferences(Object3DTreeNode node, Object3D object) {
			// Called first with null to get the reference count, then again to fill an array of
			// that size.
			Object3D[] refs = new Object3D[object.getReferences(null)];
			object.getReferences(refs);
			for (int i = 0; i < refs.length; i++) {
				Object3DTreeNode child = new Object3DTreeNode(refs[i], node.label + ".ref[" + i + "]");
				node.add(child);
				// References are followed without a visited set, so an object reached from two
				// parents appears under each.
				addReferences(child, refs[i]);
			}
		}
	}

	static TreeBuilder treeBuilder = new TreeBuilder();

	/**
	 * classEntries is keyed by class name; objectEntries is keyed by the scanned objects
	 * themselves.
	 */
	Hashtable classEntries = new Hashtable();
	Hashtable objectEntries = new Hashtable();
	/**
	 * Sorted class names, the keys of classEntries.
	 */
	Vector classes = new Vector();
	/**
	 * The objects of the selected class, in the same order as the rows of objectList.
	 */
	Vector objects = new Vector();

	JCheckBox autoUpdateCheckBox = new JCheckBox("Auto Update");
	JLabel totalLabel = new JLabel();
	JTable classTable;
	AbstractTableModel classModel;
	JList objectList = new JList();
	JTree objectTree = new JTree(new Object[0]);
	JPanel imagePanel;
	M3GViewer m3gViewer = new M3GViewer();

	public MemoryViewFrame() {
		setTitle("Memory View");
		classModel = new AbstractTableModel() {
			String[] columnNames = {"Class", "Static", "Referenced", "Total", "Objects"};
			public int getRowCount() { return classes.size(); }
			public int getColumnCount() { return columnNames.length; }
			public String getColumnName(int column) { return columnNames[column]; }
			public Object getValueAt(int row, int column) {
				// The row index goes through the sorted classes vector to reach the entry.
				Memory.ClassEntry c = (Memory.ClassEntry) classEntries.get(classes.get(row));
				switch (column) {
				case 0: return c.name;
				case 1: return new Integer(c.staticSize);
				case 2: return new Integer(c.referencedSize);
				case 3: return new Integer(c.total());
				default: return new Integer(c.objects.size());
				}
			}
		};
		classTable = new JTable(classModel);
		classTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		classTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showObjects();
			}
		});
		objectList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				showObject3D();
			}
		});

		// Each paint measures the layout. When the height changes, the preferred size is updated
		// and revalidate runs, so the scroll pane's range follows the images.
		imagePanel = new JPanel() {
			public void paint(Graphics g) {
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				int height = drawImages(g, getWidth());
				if (height != getPreferredSize().height) {
					setPreferredSize(new Dimension(100, height));
					revalidate();
				}
			}
		};

		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton updateButton = new JButton("Update");
		updateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});
		controlPanel.add(updateButton);
		controlPanel.add(autoUpdateCheckBox);
		controlPanel.add(totalLabel);

		JPanel imageControlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton resetButton = new JButton("Reset Usage");
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the usage record of every monitored image.
				for (Enumeration en = Image.allImages.elements(); en.hasMoreElements();)
					((Image) en.nextElement()).resetUsage();
				imagePanel.repaint();
			}
		});
		// Drops the images the last scan did not reach from the game.
		JButton clearButton = new JButton("Clear Released Images");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The click runs on the event thread, so update swaps in the new tables before the
				// loop below reads objectEntries.
				update();
				// The loop runs backwards so that removing index i does not shift entries still to
				// be visited.
				for (int i = Image.allImages.size() - 1; i >= 0; i--)
					if (!objectEntries.containsKey(Image.allImages.get(i)))
						Image.allImages.remove(i);
				imagePanel.repaint();
			}
		});
		imageControlPanel.add(resetButton);
		imageControlPanel.add(clearButton);
		JPanel imageTab = new JPanel(new BorderLayout());
		imageTab.add(imageControlPanel, BorderLayout.NORTH);
		imageTab.add(new JScrollPane(imagePanel), BorderLayout.CENTER);

		// Extra space goes 70% to the object list, and in the split below 60% to the class table.
		JSplitPane objectSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(objectList), new JScrollPane(objectTree));
		objectSplit.setResizeWeight(0.7);
		JSplitPane classSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(classTable), objectSplit);
		classSplit.setResizeWeight(0.6);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Classes", classSplit);
		tabs.addTab("Images", imageTab);
		tabs.addTab("3D", m3gViewer);
		getContentPane().add(controlPanel, BorderLayout.NORTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		setSize(600, 600);
	}

	/**
	 * Called every frame from the game thread.
	 */
	public void autoUpdate() {
		// The scan runs on the game thread; only the display is passed to the event thread.
		if (isVisible() && autoUpdateCheckBox.isSelected())
			update();
	}

	/**
	 * Scans from the roots, then shows the result on the event thread.
	 */
	void update() {
		final Hashtable newClassEntries = new Hashtable();
		final Hashtable newObjectEntries = new Hashtable();
		// Scanning into fresh tables means the tables on screen never change halfway through a
		// paint.
		Memory.scanRoots(newClassEntries, newObjectEntries, false);
		final Vector newClasses = new Vector(newClassEntries.keySet());
		// Sorted by class name in String order, which gives the table its row order.
		Collections.sort(newClasses);
		Runnable show = new Runnable() {
			public void run() {
				// The selected class is remembered by name and selected again after the swap, so
				// it stays selected when rows shift. A class that disappears leaves no selection.
				int row = classTable.getSelectedRow();
				Object selected = row >= 0 ? classes.get(row) : null;
				classEntries = newClassEntries;
				objectEntries = newObjectEntries;
				classes = newClasses;
				// A full data change clears the table selection, so reselecting fires showObjects
				// against the new tables.
				classModel.fireTableDataChanged();
				for (int i = 0; i < classes.size(); i++)
					if (classes.get(i).equals(selected))
						classTable.setRowSelectionInterval(i, i);
				totalLabel.setText("Total: " + Memory.getTotalObjectSize(classEntries) + " bytes, byte code: "
						+ Memory.getTotalByteCodeSize() + " bytes");
				imagePanel.repaint();
			}
		};
		// A button click runs on the event thread and shows the result at once; calls from the
		// game thread are queued.
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
			SwingUtilities.invokeLater(show);
	}

	void showObjects() {
		int row = classTable.getSelectedRow();
		objects = Memory.getObjectsOfClass(classEntries, row >= 0 ? (String) classes.get(row) : null);
		Vector lines = new Vector();
		for (int i = 0; i < objects.size(); i++) {
			// Each listed object's path and size come from the current objectEntries.
			Memory.ObjectEntry entry = (Memory.ObjectEntry) objectEntries.get(objects.get(i));
			lines.add(entry.path + " (" + entry.size + " bytes)");
		}
		objectList.setListData(lines);
	}

	/**
	 * Shows the 3D objects below the selected Object3D.
	 */
	void showObject3D() {
		int index = objectList.getSelectedIndex();
		// With no selection, or an object that is not an Object3D, both the viewer and the tree
		// are cleared.
		m3gViewer.setContent(index >= 0 && objects.get(index) instanceof Object3D ? (Object3D) objects.get(index) : null);
		if (index >= 0 && objects.get(index) instanceof Object3D)
			objectTree.setModel(new DefaultTreeModel((Object3DTreeNode) treeBuilder.getTree((Object3D) objects.get(index)).get(0)));
		else
			objectTree.setModel(new DefaultTreeModel(null));
	}

	/**
	 * Lays the monitored images out in rows no wider than width, each with its used regions
	 * over it and its draw count below; returns the height. A null g only measures.
	 */
	static int drawImages(Graphics g, int width) {
		Object[] images = Image.allImages.toArray();
		// With width 300 and images 100 wide, the first two go at x 0 and 105. The third would end
		// at 310, so it wraps to a new row 5 px below the tallest image of the first row.
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < images.length; i++) {
			Image image = (Image) images[i];
			// Each slot is at least 40 px wide and 15 px taller than its image, leaving room for
			// the draw count whose baseline is 3 px above the slot's bottom.
			int w = Math.max(image.getWidth(), 40), h = image.getHeight() + 15;
			// The x > 0 test keeps an image wider than the row at x 0 instead of wrapping it
			// again.
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight + 5;
				rowHeight = 0;
			}
			if (g != null) {
				g.drawImage(image.getImpl(), x, y, null);
				// The used-regions overlay is drawn at the same position, over the image.
				g.drawImage(image.getUsedRegionsBuffer(), x, y, null);
				g.setColor(Color.black);
				g.drawString(String.valueOf(image.drawCount), x, y + h - 3);
			}
			x += w + 5;
			rowHeight = Math.max(rowHeight, h);
		}
		// The bottom of the last row; 0 when there are no images.
		return y + rowHeight;
	}

	/**
	 * The image view as shown, for the clipboard.
	 */
	java.awt.Image getViewImage() {
		// A panel that has not been laid out has width 0, so 600 is used instead.
		int width = imagePanel.getWidth() > 0 ? imagePanel.getWidth() : 600;
		// A null Graphics only measures. The height is kept at least 1 because a BufferedImage
		// needs a positive size.
		BufferedImage image = new BufferedImage(width, Math.max(drawImages(null, width), 1), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		drawImages(g, width);
		g.dispose();
		return image;
	}
}
