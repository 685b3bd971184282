/*
 * Shows watched values in a two-column table whose rows are rebuilt by populate through
 * reflection: a header row per class followed by its matching non-final fields, or by the indices
 * of a watched array. The table model formats each value through ReflectFormatter on every paint
 * and writes edits back through it, so a repaint is all a refresh needs. Watch opens a child
 * window on the selected value and adds it to the shared childs list, so one updateValues call
 * repaints every open window. Export hands the selected value, or the whole context, to
 * ExporterDialog.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Live, editable view of the non-final fields of a class (statics when context is null) or of the
 * elements of an array. The no-argument form lists the static fields of every MIDlet class.
 */
public class WatchFrame extends JFrame {

	/**
	 * Other watch windows, refreshed by updateValues of the main one.
	 */
	static Vector childs = new Vector();

	/**
	 * The watched object: an instance, an array, or null for the static view; every read and write
	 * of a value goes through it.
	 */
	Object context;
	/**
	 * Class whose entries are listed, or null to list every MIDlet class.
	 */
	Class type;
	ReflectFormatter formatter = new ReflectFormatter();
	/**
	 * Class entries (ClassFields), each followed by its matches: Fields, or index Strings for an
	 * array.
	 */
	Vector rows = new Vector();

	/**
	 * Filters field names by case-insensitive substring; rows are rebuilt only when Enter is
	 * pressed in it.
	 */
	JTextField filterField = new JTextField(12);
	JCheckBox hexCheckBox = new JCheckBox("Hex");
	JTable table;
	AbstractTableModel model;

	public WatchFrame() {
		this(null, null);
		setTitle("Watches");
	}

	public WatchFrame(Object context, Class type) {
		this.context = context;
		this.type = type;
		if (type != null)
			setTitle(ObfuscatorMapping.getClassNameDisplay(type.getName()));

		// Values are fetched afresh on every getValueAt, so a repaint shows current values without
		// rebuilding rows.
		model = new AbstractTableModel() {
			public int getRowCount() { return rows.size(); }
			public int getColumnCount() { return 2; }
			public String getColumnName(int column) { return column == 0 ? "Name" : "Value"; }
			// Header rows stay read-only, and only the Value column can be edited.
			public boolean isCellEditable(int row, int column) {
				return column == 1 && !(rows.get(row) instanceof ClassFields);
			}
			public Object getValueAt(int row, int column) {
				Object o = rows.get(row);
				if (o instanceof ClassFields)
					return column == 0 ? o.toString() : "";
				if (o instanceof Field)
					return column == 0 ? "  " + ObfuscatorMapping.getFieldNameDisplay((Field) o)
							: formatter.formatField(WatchFrame.this.context, (Field) o, hexCheckBox.isSelected());
				// Any other row is an array index kept as a string and parsed on each read.
				return column == 0 ? "  [" + o + "]"
						: formatter.formatElement(WatchFrame.this.context, Integer.parseInt((String) o), hexCheckBox.isSelected());
			}
			// A field write goes straight to the formatter, while an exception from an array
			// element write is logged.
			public void setValueAt(Object value, int row, int column) {
				Object o = rows.get(row);
				if (o instanceof Field)
					formatter.setFieldValue(WatchFrame.this.context, (Field) o, (String) value);
				else try {
					formatter.setElementValue(WatchFrame.this.context, Integer.parseInt((String) o), (String) value);
				} catch (Exception e) {
					LogFrame.println(e.toString());
				}
			}
		};
		table = new JTable(model);

		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		controlPanel.add(new JLabel("Filter:"));
		controlPanel.add(filterField);
		controlPanel.add(hexCheckBox);
		JButton watchButton = new JButton("Watch");
		JButton exportButton = new JButton("Export...");
		controlPanel.add(watchButton);
		controlPanel.add(exportButton);
		filterField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				populate();
			}
		});
		// Hex only changes how values are formatted, so repainting is enough and the rows stay as
		// they are.
		hexCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.repaint();
			}
		});
		// Opens the selected object or array in a child window.
		watchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object value = getSelectedValue();
				if (value != null) {
					// The child watches the value with its runtime class, so an array value opens
					// as a list of its indices.
					WatchFrame child = new WatchFrame(value, value.getClass());
					// Registering the child lets updateValues on this window repaint it as well.
					childs.add(child);
					child.setVisible(true);
				}
			}
		});
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ExporterDialog dialog = new ExporterDialog(WatchFrame.this);
				// With no row selected, or a selected value that is null, the whole watched
				// context is exported.
				dialog.setObject(getSelectedValue() != null ? getSelectedValue() : WatchFrame.this.context);
				dialog.setVisible(true);
			}
		});
		getContentPane().add(controlPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		setSize(480, 500);
	}

	/**
	 * Rows are built when the window is first shown, so no game class is loaded before that.
	 */
	public void setVisible(boolean visible) {
		if (visible && rows.isEmpty())
			populate();
		super.setVisible(visible);
	}

	boolean filterText(String fieldName) {
		// An empty filter matches every name, since indexOf of an empty string is 0.
		return fieldName.toLowerCase().indexOf(filterField.getText().toLowerCase()) >= 0;
	}

	void populate() {
		// An open editor is cancelled first so its text is not committed into a row whose meaning
		// the rebuild changes.
		if (table.isEditing())
			table.getCellEditor().cancelCellEditing();
		rows.removeAllElements();
		Vector classes = new Vector();
		if (type != null)
			classes.add(type);
		else for (int i = 0; i < GLEmulator.midletClassNames.size(); i++) {
			try {
				// Loads each MIDlet class without running its static initializers; a class that
				// fails to load is logged and skipped.
				classes.add(Class.forName((String) GLEmulator.midletClassNames.get(i), false, GLEmulator.getMIDletClassLoader()));
			} catch (Throwable e) {
				LogFrame.println(e.toString());
			}
		}
		// A null filter makes ClassFields keep every field without consulting filterText.
		String filter = filterField.getText().length() > 0 ? filterField.getText() : null;
		for (int i = 0; i < classes.size(); i++) {
			ClassFields entry = new ClassFields(this, ((Class) classes.get(i)).getName());
			if (!entry.populate((Class) classes.get(i), filter))
				continue;
			// Remembers where this class's header row goes, so it can be taken out again.
			int start = rows.size();
			rows.add(entry);
			for (int j = 0; j < entry.matches.size(); j++) {
				Object match = entry.matches.get(j);
				// Without an object only the static fields have values.
				if (context == null && match instanceof Field && !Modifier.isStatic(((Field) match).getModifiers()))
					continue;
				rows.add(match);
			}
			// A header left with no rows below it is removed: in the static view a class with only
			// instance fields shows nothing.
			if (rows.size() == start + 1)
				rows.remove(start);
		}
		model.fireTableDataChanged();
	}

	Object getSelectedValue() {
		// No row sorter is set, so the selected view row is also the index into rows.
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		Object o = rows.get(row);
		if (o instanceof Field)
			return formatter.getFieldValue(context, (Field) o);
		if (o instanceof String)
			return Array.get(context, Integer.parseInt((String) o));
		// A class header row has no value of its own.
		return null;
	}

	/**
	 * Called every frame from the game thread; repaints the visible windows, which read the values
	 * afresh.
	 */
	public void updateValues() {
		// Children are repainted first, then this window; hidden windows skip the repaint.
		for (int i = 0; i < childs.size(); i++)
			((WatchFrame) childs.get(i)).repaintValues();
		repaintValues();
	}

	void repaintValues() {
		if (isVisible())
			table.repaint();
	}

	/**
	 * A class entry of the Watches window: its fields, or the indices of the watched array.
	 */
	static class ClassFields
	{
		Vector matches;
		/**
		 * Set by populate and read by toString for the header text.
		 */
		Class targetClass;
		String name;

		ClassFields(WatchFrame owner,String text) {
			this.owner = owner;
			matches = new Vector();
			name = text;
		}

		/**
		 * Clears earlier matches first, so an entry can be populated again.
		 */
		public boolean populate(Class clazz,String filter) {
			targetClass = clazz;
			matches.removeAllElements();
			Field[] fields;
			// For arrays the entries are index strings "0" to length-1, with the length taken from
			// owner.context rather than clazz.
			if (clazz.isArray()) {
				int count = Array.getLength(owner.context);
				for (int i=0;i<count;i++)
					matches.add(Integer.toString(i));
			}
			else {
				fields = Memory.getAllFields(clazz);
				for (int i=0;i<fields.length;i++) {
					// A null filter keeps every field; otherwise owner.filterText decides for each
					// name.
					if ((filter == null) || (owner.filterText(fields[i].getName()))) {
						// Final fields are not listed, yet every filtered field is still made
						// accessible; one that cannot be opened (a JDK class's) is left out.
						if (fields[i].trySetAccessible()//bypass private
								&& !Modifier.isFinal(fields[i].getModifiers()))
							matches.add(fields[i]);
					}
				}
			}
			return matches.size() > 0;//true if anything matched
		}

		public String toString() {
			// The ASM Type gives a readable class name, for example int[] for an int array class,
			// before the display mapping.
			return ObfuscatorMapping.getClassNameDisplay(org.objectweb.asm.Type.getType(targetClass).getClassName());
		}

		/**
		 * Supplies the filter text and, for arrays, the array whose length sets the index count.
		 */
		private final WatchFrame owner;
	}
}
