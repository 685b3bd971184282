/*
 * Runs a Swing window for editing device definitions that each derive from a parent device, and
 * stores them as XML in customdevices.xml. The constructor loads the default devices into
 * DeviceLoader's registry and fills the parent list from it. It then adds each device read from
 * the custom file to the device list. Picking a device calls showSelectedDevice, which copies that
 * device into the text fields and the API table. When an edit control loses focus,
 * saveSelectedDevice copies the edits back into the same DeviceDefinition object. Save first
 * stores the shown device, then rewrites the whole file from the device list, keeping only values
 * that differ from the parent.
 */
package emulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class CustomDevicesFrame extends javax.swing.JFrame {

    /**
     * Keys that may be written for a device, in the order they appear in the file; the first nine
     * have text fields in propertyFields, and the remaining six have no text field here.
     */
    static String[] propertyKeys = {
            "SCREEN_WIDTH", "SCREEN_HEIGHT", "KEY_S1", "KEY_S2",
            "KEY_FIRE", "KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT",
            "MIDP_VERSION", "NOKIA_UI", "JSR082", "SPRINT", "DOJA", "VODAPHONE"
    };
    /**
     * Maps each field-backed key to its text field, filled in the constructor; show and save both
     * walk it, so a key added here is shown and stored, but it reaches the file only if it is also
     * in propertyKeys.
     */
    Hashtable propertyFields = new Hashtable();
    /**
     * Holds the API rows of the table; saveSelectedDevice reads its rows and checked array
     * directly.
     */
    ApiTableModel apiModel = new ApiTableModel();

    /** table model listing the APIs and whether each one is checked. */
    class ApiTableModel extends AbstractTableModel {
                String[] columnNames = {"API", "Enabled"};
                Vector rows = new Vector();
                /**
                 * Parallel to rows: checked[i] is the device's own choice for row i. Every setRows
                 * call reallocates it as all false, so callers fill it after setRows.
                 */
                boolean[] checked;
    
                void setRows(Vector rows) {
                    this.rows = rows;
                    checked = new boolean[rows.size()];
                    refreshTable();
                }
    
                void refreshTable() {
                    fireTableDataChanged();
                }
    
                public String getColumnName(int col) {
                    return columnNames[col].toString();
                }
    
                /**
                 * Column 1 reports Boolean so the table draws and edits it as a check box.
                 */
                public Class getColumnClass(int col) {
                    return col == 1 ? Boolean.class : String.class;
                }

                public int getRowCount() {
                    return rows.size();
                }

                public int getColumnCount() {
                    return columnNames.length;
                }

                public boolean isCellEditable(int rowIndex, int colIndex) {
                    return colIndex == 1;
                }

                public Object getValueAt(int row, int col) {
                    ApiRegistry item = (ApiRegistry)rows.get(row);
                    if (col == 0) {
                        return item.displayName;
                    } else {
                        // A row shows as ticked when checked holds true or isEnabled is true;
                        // after showSelectedDevice the global ApiRegistry state is the parent's,
                        // so an API the parent supports shows ticked whatever checked[row] holds.
                        return new Boolean(
                                checked[row] || item.isEnabled());
                    }
                }

                /**
                 * Only the check box column is stored; the value goes into checked, not into
                 * ApiRegistry, and is copied into the device when saveSelectedDevice next runs,
                 * such as when the table loses focus.
                 */
                public void setValueAt(Object value, int row, int col) {
                    if (col == 1) {
                        Boolean check = (Boolean)value;
                        ApiRegistry item = (ApiRegistry)rows.get(row);
                        checked[row] = check.booleanValue();
                        fireTableCellUpdated(row, col);
                    }
                }
    }
    /**
     * Relative to the working directory; the constructor reads it and saveCustomDevices overwrites
     * it.
     */
    static String devicesFileName = "customdevices.xml";

    /**
     * The parent list is filled before the custom file is read, so it holds the names registered
     * by the default file at that point.
     */
    public CustomDevicesFrame() throws Exception {
        initComponents();
        DeviceLoader.loadDevices(GLEmulator.defaultDevicesFileName);
        LaunchPad.fillCombo(parentCombo, DeviceLoader.listDeviceNames());

        // add any custom devices to the list.
        if (new File(devicesFileName).exists()) {
            // loadDevices also registers each of these devices by name, so the same objects are
            // both combo items and registry entries.
            Enumeration e = DeviceLoader.loadDevices(devicesFileName).elements();
            while (e.hasMoreElements()) deviceCombo.addItem(e.nextElement());
        }

        propertyFields.put("SCREEN_WIDTH", screenWidthField);
        propertyFields.put("SCREEN_HEIGHT", screenHeightField);
        propertyFields.put("KEY_S1", leftSoftKeyField);
        propertyFields.put("KEY_S2", rightSoftKeyField);
        propertyFields.put("KEY_FIRE", fireField);
        propertyFields.put("KEY_UP", upField);
        propertyFields.put("KEY_DOWN", downField);
        propertyFields.put("KEY_LEFT", leftField);
        propertyFields.put("KEY_RIGHT", rightField);

        // This model replaces the placeholder model that initComponents set.
        apiModel.setRows(ApiRegistry.getListed());
        apiTable.setModel(apiModel);

        // Shows whatever device the list selected as items were added, or disables the controls if
        // the list is empty.
        showSelectedDevice();
        // Sets the final window size after the pack() inside initComponents.
        setSize(400, 630);
    }

    /**
     * Enables the editing controls only while a device is selected; New Device, Save and Discard
     * are left as they are.
     */
    void updateControlStates() {
        boolean enabled = deviceCombo.getSelectedItem() != null;
        nameField.setEnabled(enabled);
        parentCombo.setEnabled(enabled);
        for (Enumeration e = propertyFields.elements(); e.hasMoreElements();) {
            ((JTextField)e.nextElement()).setEnabled(enabled);
        }
        deleteButton.setEnabled(enabled);
        apiTable.setEnabled(enabled);
    }

    /** escape text for use inside an XML attribute value. */
    static String escapeXml(String text) {
        // Null in gives null out. & is replaced first so the entities added by later replacements
        // are not escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        if (text == null) return null;
        return text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }


    /** write a file called "customdevices.xml" containing the device
     * definitions in the deviceCombo; returns whether it was written.
     */
    boolean saveCustomDevices() {
        // Stores the shown device's edits first, so the output includes them even if no focus-loss
        // save has run since the last edit.
        saveSelectedDevice();
        System.out.println("saveCustomDevices");
        try {
            // The text is built in memory and then overwrites the whole file. Any exception is
            // only printed, and leaves the file as it was.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(text);
            ps.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            ps.println("<devices>");

            // Devices are written in list order; a deleted device is no longer in the list and so
            // drops out of the file.
            for (int i = 0; i < deviceCombo.getModel().getSize(); i++) {
                DeviceDefinition w = (DeviceDefinition)deviceCombo.getModel().getElementAt(i);
                // Every device needs a parent; a null parent throws here, and nothing is written.
                ps.println("    <device name=\"" + escapeXml(w.name) + "\" parent=\"" +
                        escapeXml(w.parent.name) + "\">");
                // Only keys in propertyKeys are written, in that order; any other define the
                // device holds is not saved.
                for (int p = 0; p < propertyKeys.length; p++) {
                    if (w.defines.containsKey(propertyKeys[p])) {
                        String value = (String)w.defines.get(propertyKeys[p]);
                        String pv =
                                (String)w.parent.defines.get(propertyKeys[p]);
                        // An empty value, or one equal to the parent's, is skipped, so the file
                        // keeps only differences: with a parent SCREEN_WIDTH of "176", a device
                        // value "176" is dropped and "240" is written.
                        if ((value.length() > 0) && !value.equals(pv))
                            ps.println("        <define name=\"" +
                                    propertyKeys[p] + "\" value=\"" +
                                    escapeXml((String)w.defines.get(propertyKeys[p])) + "\"/>");
                    }
                }
                ps.println("    </device>");
                ps.println();
            }

            ps.println("</devices>");
            ps.close();
            // Files.write with no options creates or truncates the file, so it ends up holding
            // exactly the devices now in the list.
            Files.write(Paths.get(devicesFileName), text.toByteArray());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** initialize the UI with values from the current selection. */
    void showSelectedDevice() {
        DeviceDefinition w = (DeviceDefinition)deviceCombo.getSelectedItem();
        if (w != null) {
            nameField.setText(w.name);
            if (w.parent != null) {
                // Every action listener is removed while the parent is selected in code, so that
                // selection does not run onParentChanged. One listener is then added back, which
                // keeps the count at one however often this runs.
                ActionListener[] ls = parentCombo.getActionListeners();
                for (int n = 0; n < ls.length; n++)
                    parentCombo.removeActionListener(ls[n]);
                LaunchPad.selectComboItem(parentCombo, w.parent.name);
                parentCombo.addActionListener(
                        new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        onParentChanged(e);
                    }
                }
                );
                w.inheritDefines();
            }

            // Each field shows the device's value for its key; a key missing from defines gives
            // null, and setText(null) empties the field.
            for (Enumeration e = propertyFields.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                JTextField field = (JTextField)propertyFields.get(key);
                field.setText((String)w.defines.get(key));
            }
            // First pass: enable only what the device's own defines turn on, and record it per row
            // in checked. The same vector goes to the model, so row n and checked[n] refer to the
            // same API.
            ApiRegistry.disableAll();
            ApiRegistry.updateFromProperties(w);
            Vector apis = ApiRegistry.getListed();
            apiModel.setRows(apis);
            int n = 0;
            for (Enumeration e = apis.elements(); e.hasMoreElements(); ) {
                ApiRegistry api = (ApiRegistry)e.nextElement();
                apiModel.checked[n++] = api.isEnabled();
            }
            // now we want to highlight APIs supported by the parent.
            ApiRegistry.disableAll();
            // This second pass leaves ApiRegistry with the parent's APIs enabled, so isEnabled now
            // means supported by the parent, which getValueAt and saveSelectedDevice both rely on.
            ApiRegistry.updateFromProperties(w.parent);
            apiModel.refreshTable();
        }
        // Also runs when nothing is selected, disabling the controls.
        updateControlStates();
    }

    /** take the UI values for this selection and save them in
     * the current device.
     */
    void saveSelectedDevice() {
        System.out.println("saveDevice");
        DeviceDefinition w = (DeviceDefinition)deviceCombo.getSelectedItem();
        // Nothing is stored when no device is selected.
        if (w != null) {
            w.name = nameField.getText();
            // The parent is looked up by the name shown in the combo; a name not in the registry
            // gives a null parent.
            w.parent = DeviceLoader.findDevice(
                    (String)parentCombo.getSelectedItem());
            // Clearing first means the device keeps only the field values plus the API defines
            // added below; any other define it held is dropped.
            w.defines.clear();
            for (Enumeration e = propertyFields.keys(); e.hasMoreElements();) {
                String key = (String)e.nextElement();
                JTextField field = (JTextField)propertyFields.get(key);
                w.defines.put(key, field.getText());
            }
            // An API is stored only when it is checked here and not already enabled, and since the
            // global state now reflects the parent, APIs the parent supports are not stored again.
            for (int n = 0; n < apiModel.rows.size(); n++) {
                ApiRegistry api = (ApiRegistry)apiModel.rows.get(n);
                if (apiModel.checked[n] && !api.isEnabled()) {
                    if (api.key == "MIDP2")
                        w.defines.put("MIDP_VERSION", "20");
                    else
                        w.defines.put(api.key, "1");
                }
            }
        }
    }

    /**
     * Opens the editor as a standalone window.
     */
    public static void main(String[] args) throws Exception {
        CustomDevicesFrame f = new CustomDevicesFrame();
        f.show();
    }
    private javax.swing.JPanel propertiesPanel;
    private javax.swing.JLabel screenWidthLabel;
    private javax.swing.JLabel screenHeightLabel;
    private javax.swing.JTextField nameField;
    private javax.swing.JLabel leftSoftKeyLabel;
    private javax.swing.JTextField screenHeightField;
    private javax.swing.JTextField screenWidthField;
    private javax.swing.JLabel apiListLabel;
    private javax.swing.JTextField rightSoftKeyField;
    private javax.swing.JTextField leftSoftKeyField;
    private javax.swing.JLabel parentLabel;
    private javax.swing.JLabel rightSoftKeyLabel;
    private javax.swing.JLabel downLabel;
    private javax.swing.JTextField leftField;
    private javax.swing.JButton discardButton;
    private javax.swing.JScrollPane apiScrollPane;
    private javax.swing.JTextField downField;
    private javax.swing.JButton deleteButton;
    private javax.swing.JComboBox parentCombo;
    private javax.swing.JLabel leftLabel;
    private javax.swing.JTable apiTable;
    private javax.swing.JComboBox deviceCombo;
    private javax.swing.JTextField rightField;
    private javax.swing.JLabel rightLabel;
    private javax.swing.JTextField fireField;
    private javax.swing.JTextField upField;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel deviceLabel;
    private javax.swing.JLabel upLabel;
    private javax.swing.JLabel fireLabel;
    private javax.swing.JButton newDeviceButton;

    /**
     * Places every control at fixed pixel positions with null layouts and wires the events. Each
     * text field, the parent combo and the API table save the shown device on focus loss, and the
     * buttons and device combo call the handlers below.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        propertiesPanel = new javax.swing.JPanel();
        screenWidthField = new javax.swing.JTextField();
        screenHeightField = new javax.swing.JTextField();
        screenWidthLabel = new javax.swing.JLabel();
        screenHeightLabel = new javax.swing.JLabel();
        leftSoftKeyLabel = new javax.swing.JLabel();
        rightSoftKeyLabel = new javax.swing.JLabel();
        upLabel = new javax.swing.JLabel();
        downLabel = new javax.swing.JLabel();
        fireField = new javax.swing.JTextField();
        leftSoftKeyField = new javax.swing.JTextField();
        rightSoftKeyField = new javax.swing.JTextField();
        upField = new javax.swing.JTextField();
        downField = new javax.swing.JTextField();
        leftField = new javax.swing.JTextField();
        rightField = new javax.swing.JTextField();
        leftLabel = new javax.swing.JLabel();
        rightLabel = new javax.swing.JLabel();
        fireLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        apiListLabel = new javax.swing.JLabel();
        apiScrollPane = new javax.swing.JScrollPane();
        apiTable = new javax.swing.JTable();
        parentCombo = new javax.swing.JComboBox();
        parentLabel = new javax.swing.JLabel();
        newDeviceButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        deviceCombo = new javax.swing.JComboBox();
        deviceLabel = new javax.swing.JLabel();
        discardButton = new javax.swing.JButton();

        getContentPane().setLayout(null);

        // Closing the window disposes it without saving, as Discard does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Custom Devices");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        propertiesPanel.setLayout(null);

        propertiesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Properties"));
        propertiesPanel.setPreferredSize(new java.awt.Dimension(270, 200));
        screenWidthField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(screenWidthField);
        screenWidthField.setBounds(140, 90, 40, 19);

        screenHeightField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(screenHeightField);
        screenHeightField.setBounds(140, 110, 40, 19);

        screenWidthLabel.setText("Screen Width:");
        propertiesPanel.add(screenWidthLabel);
        screenWidthLabel.setBounds(20, 90, 90, 15);

        screenHeightLabel.setText("Screen Height:");
        propertiesPanel.add(screenHeightLabel);
        screenHeightLabel.setBounds(20, 110, 90, 15);

        leftSoftKeyLabel.setText("Left Soft Key:");
        propertiesPanel.add(leftSoftKeyLabel);
        leftSoftKeyLabel.setBounds(20, 140, 110, 15);

        rightSoftKeyLabel.setText("Right Soft Key:");
        propertiesPanel.add(rightSoftKeyLabel);
        rightSoftKeyLabel.setBounds(20, 160, 110, 15);

        upLabel.setText("Up:");
        propertiesPanel.add(upLabel);
        upLabel.setBounds(20, 200, 80, 15);

        downLabel.setText("Down:");
        propertiesPanel.add(downLabel);
        downLabel.setBounds(20, 220, 80, 15);

        fireField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(fireField);
        fireField.setBounds(140, 180, 40, 19);

        leftSoftKeyField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(leftSoftKeyField);
        leftSoftKeyField.setBounds(140, 140, 40, 19);

        rightSoftKeyField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(rightSoftKeyField);
        rightSoftKeyField.setBounds(140, 160, 40, 19);

        upField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(upField);
        upField.setBounds(140, 200, 40, 19);

        downField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(downField);
        downField.setBounds(140, 220, 40, 19);

        leftField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(leftField);
        leftField.setBounds(140, 240, 40, 19);

        rightField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(rightField);
        rightField.setBounds(140, 260, 40, 19);

        leftLabel.setText("Left:");
        propertiesPanel.add(leftLabel);
        leftLabel.setBounds(20, 240, 80, 15);

        rightLabel.setText("Right:");
        propertiesPanel.add(rightLabel);
        rightLabel.setBounds(20, 260, 80, 15);

        fireLabel.setText("Fire/Click:");
        propertiesPanel.add(fireLabel);
        fireLabel.setBounds(20, 180, 90, 15);

        nameLabel.setText("Name:");
        propertiesPanel.add(nameLabel);
        nameLabel.setBounds(20, 30, 90, 15);

        nameField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(nameField);
        nameField.setBounds(140, 30, 180, 21);

        apiListLabel.setText("List of APIs supported:");
        propertiesPanel.add(apiListLabel);
        apiListLabel.setBounds(20, 300, 290, 15);

        // Placeholder model, replaced by apiModel in the constructor.
        apiTable.setModel(
            new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String [] {
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
            )
        );
        apiTable.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        apiScrollPane.setViewportView(apiTable);

        propertiesPanel.add(apiScrollPane);
        apiScrollPane.setBounds(20, 320, 300, 130);

        // showSelectedDevice removes this listener and adds an equivalent one whenever the shown
        // device has a parent.
        parentCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onParentChanged(evt);
            }
        });
        parentCombo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onFieldFocusLost(evt);
            }
        });

        propertiesPanel.add(parentCombo);
        parentCombo.setBounds(140, 60, 180, 21);

        parentLabel.setText("Parent:");
        propertiesPanel.add(parentLabel);
        parentLabel.setBounds(20, 60, 120, 15);

        getContentPane().add(propertiesPanel);
        propertiesPanel.setBounds(20, 90, 340, 470);

        newDeviceButton.setText("New Device");
        newDeviceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNewDevice(evt);
            }
        });

        getContentPane().add(newDeviceButton);
        newDeviceButton.setBounds(130, 60, 100, 25);

        deleteButton.setText("Delete Device");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteDevice(evt);
            }
        });

        getContentPane().add(deleteButton);
        deleteButton.setBounds(240, 60, 120, 25);

        saveButton.setText("Save");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAndClose(evt);
            }
        });

        getContentPane().add(saveButton);
        saveButton.setBounds(200, 570, 73, 25);

        deviceCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDeviceSelected(evt);
            }
        });

        getContentPane().add(deviceCombo);
        deviceCombo.setBounds(90, 30, 270, 21);

        deviceLabel.setText("Device:");
        getContentPane().add(deviceLabel);
        deviceLabel.setBounds(20, 30, 70, 15);

        discardButton.setText("Discard");
        discardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                close(evt);
            }
        });

        getContentPane().add(discardButton);
        discardButton.setBounds(281, 570, 80, 25);

        pack();
    }//GEN-END:initComponents

    /**
     * Discard closes without writing the file. Edits already copied in by focus-loss saves stay in
     * the DeviceDefinition objects, and loaded devices are the same objects held in DeviceLoader's
     * registry.
     */
    private void close(ActionEvent e) {
        dispose();
    }

    private void onWindowClosing(WindowEvent e) {
    }

    private void onParentChanged(ActionEvent e) {
        // Handles only events whose modifiers equal BUTTON1_MASK exactly; an event with any other
        // modifier set, or with none, is ignored.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            if (deviceCombo.getSelectedItem() != null) {
                DeviceDefinition w =
                        (DeviceDefinition)deviceCombo.getSelectedItem();
                w.parent = DeviceLoader.findDevice((String)
                        parentCombo.getSelectedItem());
                // Dropping the device's own defines before redisplay means its earlier values are
                // not carried over under the new parent.
                w.defines.clear();
                showSelectedDevice();
            }
        }
    }

    /**
     * Removes the device from the list only; it stays in DeviceLoader's registry, but the next
     * save leaves it out of the file.
     */
    private void deleteDevice(ActionEvent e) {
        if (deviceCombo.getSelectedItem() != null)
            deviceCombo.removeItem(deviceCombo.getSelectedItem());
        // Shows whichever device the list selects next, or disables the controls when the list is
        // empty.
        showSelectedDevice();
    }

    private void saveAndClose(ActionEvent e) {
        // The window stays open when writing fails, so the edits held in memory are kept.
        if (saveCustomDevices())
            this.dispose();
    }

    /**
     * Every edit control routes here, so the device object is updated each time focus leaves one.
     */
    private void onFieldFocusLost(FocusEvent e) {
        saveSelectedDevice();
    }

    private void onDeviceSelected(ActionEvent e) {
        showSelectedDevice();
    }

    /**
     * The new device takes the parent currently shown and is not added to DeviceLoader's registry;
     * its name may repeat another's. Selecting it fires the device combo's action event, which
     * shows it.
     */
    private void addNewDevice(ActionEvent e) {
        DeviceDefinition w = new DeviceDefinition();
        w.name = "new device";
        w.parent = DeviceLoader.findDevice(
                (String)parentCombo.getSelectedItem());
        deviceCombo.addItem(w);
        deviceCombo.setSelectedItem(w);
    }

}
