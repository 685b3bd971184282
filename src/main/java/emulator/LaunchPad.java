/*
 * Swing front end that builds a command line for the emulator from a device choice, a jar history
 * and many options. It shows the command in an editable text area and starts it through cmd.
 * Nearly every listener ends in updateCommand, which rebuilds the whole command from the current
 * widget state. onLaunch runs the text area's contents plus one command per filled multi-jar
 * client slot. Device definitions come from DeviceLoader, and choosing a device refills the
 * property fields and the API table. Settings persist as properties in launchpad.txt, which is
 * loaded once in the constructor and saved on close.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.bluetooth.BluetoothNetwork;
import javax.microedition.rms.RecordStore;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
 * The widget fields are created in initComponents. The lookup tables declared around them
 * (systemFields, keyFields, clientFields, clientLocales) are filled in the constructor only after
 * the first device load, so handlers that iterate them see empty tables until then.
 */
public class LaunchPad extends JFrame {
  /**
   * Created lazily by initFileChooser and shared by the main jar and client jar browse buttons, so
   * the last folder visited carries over between them. The RMS, WTK, log and mapping file buttons
   * each build a fresh chooser instead.
   */
  JFileChooser fileChooser;
  /**
   * Maps a device property key such as SCREEN_WIDTH to the text field that can override it. Its
   * keys drive loading from settings or device defines, saving, coloring and the -d emulator
   * arguments, so adding an entry brings a field into all of these at once.
   */
  Hashtable systemFields = new Hashtable();
  /**
   * Seven multi-jar client slots. Index i is the client number passed as -client i and also forms
   * the clientN RMS folder name. It runs parallel to clientLocales, and both arrays must keep the
   * same length.
   */
  JTextField[] clientFields;
  /**
   * Locale choice per client slot, at the same index as clientFields. clientCommand takes the
   * first two characters of the selected text as that client's microedition.locale.
   */
  JComboBox[] clientLocales;

  /** Lists the APIs known to the emulator and which extra ones the user checked. */
  class ApiTableModel extends AbstractTableModel {
    String[] columnNames = {"API", "Enabled"};
    Vector rows = new Vector();
    /**
     * One tick flag per row. It is sized only in setRows, so the row list must not change length
     * except through setRows. A device change only calls refreshTable, so ticks made by the user
     * survive switching to another device.
     */
    boolean[] checked;

    /**
     * Replacing the rows also discards every earlier tick, because checked is reallocated and
     * starts all false.
     */
    void setRows(Vector rows) {
      this.rows = rows;
      this.checked = new boolean[rows.size()];
      refreshTable();
    }

    /**
     * Called after a device change so that every row is drawn again with the new device support.
     * It leaves checked as it is.
     */
    void refreshTable() {
      fireTableDataChanged();
    }

    public String getColumnName(int column) {
      return columnNames[column].toString();
    }

    /**
     * Returning Boolean for column 1 makes JTable draw and edit the Enabled column as a check box.
     */
    public Class getColumnClass(int column) {
      if (column == 1) return Boolean.class;
      return String.class;
    }

    public int getRowCount() {
      return rows.size();
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public boolean isCellEditable(int row, int column) {
      return column == 1;
    }

    /**
     * The Enabled cell is the OR of the user's tick and the device's own support. An API the
     * device already enables therefore always shows ticked, and unticking it only clears
     * checked[row] without changing what is displayed.
     */
    public Object getValueAt(int row, int column) {
      ApiRegistry api = (ApiRegistry) rows.get(row);
      if (column == 0) return api.displayName;
      else return new Boolean(checked[row] || api.isEnabled());
    }

    /**
     * Only records the tick and redraws the cell. The command is not rebuilt here; apisTable's
     * focus listener calls updateCommand when the table loses focus.
     */
    public void setValueAt(Object value, int row, int column) {
      if (column == 1) {
        Boolean enabled = (Boolean) value;
        ApiRegistry api = (ApiRegistry) rows.get(row);
        checked[row] = enabled.booleanValue();
        fireTableCellUpdated(row, column);
      }
    }
  }

  /**
   * A single model shared by apisTable and disabledApiArgs. Its rows are set once from
   * ApiRegistry.getListed() in the constructor, and only the ticks and device support change
   * afterwards.
   */
  ApiTableModel deviceModel = new ApiTableModel();
  /**
   * Maps a JVM system property name (vk_lsk, vk_rsk, vk_fire, vk_star, vk_pound) to its key
   * capture field. Each entry becomes a -D option placed before the main class in the command.
   */
  Hashtable keyFields = new Hashtable();

  /** One record store file found in the RMS folder. */
  class RecordStoreEntry {
    /**
     * Directory the entry was listed from. deleteSelectedRecordStores scans this folder, so it
     * still works on the folder shown in the table even if the RMS location setting changed since
     * the last refresh.
     */
    String folder;
    /**
     * File name without its .rs suffix, so save.rs is listed as save.
     */
    String name;
    int numRecords;
    int size;
  }

  /**
   * Read-only table of RecordStoreEntry rows with counts shown as strings. The values are captured
   * when refreshRecordStores runs, so the table can lag behind the files until the next refresh.
   */
  class RecordStoreTableModel extends AbstractTableModel {
    String[] columnNames = {"Name", "Records", "Size"};
    Vector rows = new Vector();

    /**
     * Takes the list built by refreshRecordStores. Row indexes line up with recordStoreTable rows
     * because no sorter is installed, and deleteSelectedRecordStores depends on that.
     */
    void setRows(Vector rows) {
      this.rows = rows;
      fireTableDataChanged();
    }

    public String getColumnName(int column) {
      return columnNames[column].toString();
    }

    public int getRowCount() {
      return rows.size();
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public boolean isCellEditable(int row, int column) {
      return false;
    }

    public Object getValueAt(int row, int column) {
      Object record = rows.get(row);
      if (column == 0) return ((RecordStoreEntry) record).name;
      else if (column == 1) return String.valueOf(((RecordStoreEntry) record).numRecords);
      else
        return String.valueOf(((RecordStoreEntry) record).size);
    }
  }

  RecordStoreTableModel recordStoreModel = new RecordStoreTableModel();
  /**
   * Device name to DeviceMatch. It is replaced with a fresh table at each guessDevice call, so
   * scores never accumulate across calls.
   */
  Hashtable matchScores = new Hashtable();
  /**
   * Process from the last Custom Devices launch. launchCustomDevices asks it for an exit value
   * before starting another one.
   */
  Process deviceProcess;
  /**
   * Process returned for the last main emulator start in onLaunch. It is null when startProcess
   * caught an exception.
   */
  static Process launchProcess;
  private JButton closeButton;
  private JButton deleteRecordsButton;
  private ButtonGroup implementationGroup;
  private JComboBox localeCombo;
  private JComboBox systemFontCombo;
  private JPanel apisPanel;
  private JButton launchButton;
  private JPanel rmsPanel;
  private JPanel keyboardPanel;
  private JTable apisTable;
  private JComboBox deviceCombo;
  private JLabel localeLabel;
  private JButton customDevicesButton;
  private JButton helpButton;
  private JCheckBox bluetoothCheck;
  private JCheckBox rmsLocationCheck;
  private JTable recordStoreTable;
  private JCheckBox multiJarCheck;
  private JButton rmsBrowseButton;
  private JPanel keysPanel;
  private JLabel keysLeftSoftLabel;
  private JLabel keysRightSoftLabel;
  private JCheckBox monitorMethodsCheck;
  private JTextField lskKeyField;
  private JTextField rskKeyField;
  private JCheckBox monitorImagesCheck;
  private JButton jarBrowseButton;
  private JButton logBrowseButton;
  private JComboBox phoneFamilyCombo;
  private JLabel phoneFamilyLabel;
  private JTextField fireKeyField;
  private JLabel keysFireLabel;
  private JComboBox jarCombo;
  private JButton guessDeviceButton;
  private JButton refreshRecordsButton;
  private JTextField fireKeyNameField;
  private JLabel keyHintLabel;
  private JLabel starLabel;
  private JTextField poundKeyField;
  private JLabel poundLabel;
  private JTextField starKeyField;
  private JLabel rmsMaxSizeLabel;
  private JTextField rmsMaxSizeField;
  private JButton startBluetoothButton;
  private JLabel friendlyNameLabel;
  private JTextField friendlyNameField;
  private JLabel networkHostLabel;
  private JTextField networkHostField;
  private JCheckBox fontSizeCheck;
  private JLabel smallLabel;
  private JLabel largeLabel;
  private JCheckBox logCheck;
  private JPanel debugPanel;
  private JPanel recordStorePanel;
  private JScrollPane recordStoresScroll;
  private JScrollPane apisScroll;
  private JPanel optionsPanel;
  private JPanel dojaPanel;
  private JPanel jratPanel;
  private JCheckBox jratCheck;
  private JPanel proguardPanel;
  private JPanel jsr184Panel;
  private JPanel implementationPanel;
  private JSeparator toolbarSeparator;
  private JLabel jratNoteLabel;
  private JButton openJratReportButton;
  private JRadioButton rasteroidRadio;
  private JPanel jsr184OptionsPanel;
  private JLabel proguardFileLabel;
  /**
   * Builds the window and brings it into a consistent state in a fixed order: widgets, locale and
   * font lists, device list, field lookup tables and API rows, saved settings, then one full
   * command rebuild. It ends by starting a background watcher on the custom devices file.
   */
  public LaunchPad() throws Exception {
    GLEmulator.initialize(new Object());
    initComponents();
    // The builder leaves the title as "Launch Pad for ", and the emulator version string is
    // appended to it here.
    setTitle(getTitle() + GLEmulator.getVersionString());
    setIconImage(new ImageIcon(getClass().getResource("/data/images/gameloft.png")).getImage());
    // Each entry starts with a two-letter code that updateCommand and clientCommand cut out with
    // substring(0, 2). For example, "pt (Portuguese)" gives pt. New entries must keep that shape.
    this.localeCombo.addItem("en (English)");
    this.localeCombo.addItem("fr (French)");
    this.localeCombo.addItem("de (German)");
    this.localeCombo.addItem("es (Spanish)");
    this.localeCombo.addItem("it (Italian)");
    this.localeCombo.addItem("pt (Portuguese)");
    this.localeCombo.addItem("ja (Japanese)");
    this.localeCombo.addItem("zh (Chinese)");
    // Adding the first family selects it and fires onOptionChanged, so updateCommand already runs
    // here. That pass works because the locale list is already filled and the device list is still
    // empty, which makes the device part of the command "".
    String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    for (int i = 0; i < fonts.length; i++) {
      this.systemFontCombo.addItem(fonts[i]);
    }
    // Filling the device combo selects its first entry and runs onDeviceSelected, which calls
    // updateCommand. At this point systemFields, keyFields and the API rows are still empty, so
    // that pass loads no fields. updateCommand still needs a selected locale, which is why the
    // locale entries are added before this call.
    reloadDevices();
    // jar browse box popup is widened to fit its longest entry
    this.jarCombo.setUI(new MetalComboBoxUI() {
      protected ComboPopup createPopup() {
        BasicComboPopup popup = new BasicComboPopup(this.comboBox) {
          public void show() {
            FontMetrics fm = this.comboBox.getFontMetrics(this.comboBox.getFont());
            // The width is the widest item text with a floor of 50 pixels, plus 20. A longest path
            // of 380 pixels gives a 400 pixel popup, and an empty list gives 70. The popup may be
            // wider than the combo itself, which is the point of this override.
            int width = 50;
            for (int i = 0; i < this.comboBox.getItemCount(); i++) {
              if (this.comboBox.getItemAt(i) != null)
                width = Math.max(fm.stringWidth(this.comboBox.getItemAt(i).toString()), width);
            }
            width += 20;
            Dimension popupSize = new Dimension(width, 200);
            // The height of 200 is replaced at once by the height for the combo's maximum row
            // count, which initComponents sets to 16.
            popupSize.setSize(popupSize.width,getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
            // Bounds start at the combo's left edge and at its bottom, so the popup opens just
            // below the box. computePopupBounds may shift it to stay on screen.
            Rectangle popupBounds = computePopupBounds(0,
                comboBox.getBounds().height, popupSize.width, popupSize.height);
            // All three scroller sizes are set to the computed bounds, so the list area takes
            // exactly the widened size.
            scroller.setMaximumSize(popupBounds.getSize());
            scroller.setPreferredSize(popupBounds.getSize());
            scroller.setMinimumSize(popupBounds.getSize());
            list.invalidate();
            // Keeps the list highlight in step with the combo. With no selection the highlight is
            // cleared; otherwise the selected row is highlighted and scrolled into view.
            int selectedIndex = comboBox.getSelectedIndex();
            if (selectedIndex == -1) {
              list.clearSelection();
            }
            else {
              list.setSelectedIndex(selectedIndex);
            }
            list.ensureIndexIsVisible(list.getSelectedIndex());
            setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
            show(comboBox, popupBounds.x, popupBounds.y);
          }
        };
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        return popup;
      }
    });
    // Keys here are the property names used in a device's defines and in launchpad.txt. There is
    // one key per field, so a field added here is also loaded, saved, colored and turned into a
    // command argument.
    systemFields.put("SCREEN_WIDTH", screenWidthField);
    systemFields.put("SCREEN_HEIGHT", screenHeightField);
    systemFields.put("KEY_S1", leftSoftKeyField);
    systemFields.put("KEY_S2", rightSoftKeyField);
    systemFields.put("KEY_FIRE", fireKeyField);
    systemFields.put("KEY_UP", upKeyField);
    systemFields.put("KEY_DOWN", downKeyField);
    systemFields.put("KEY_LEFT", leftKeyField);
    systemFields.put("KEY_RIGHT", rightKeyField);
    // The slot order here fixes the client numbers: clientJarField0 is client 0, and so on up to
    // client 6.
    this.clientFields = new JTextField[]{clientJarField0, clientJarField1, clientJarField2, clientJarField3, clientJarField4, clientJarField5, clientJarField6};
    this.clientLocales = new JComboBox[]{clientLocaleCombo0, clientLocaleCombo1, clientLocaleCombo2, clientLocaleCombo3, clientLocaleCombo4, clientLocaleCombo5, clientLocaleCombo6};
    // Every client combo gets the same eight locale entries, in the main list's order. Nothing
    // keeps them in step if the main list changes later.
    for (int i = 0; i < localeCombo.getItemCount(); i++) {
      for (int j = 0; j < clientLocales.length; j++) {
        clientLocales[j].addItem(localeCombo.getItemAt(i));
      }
    }
    // Fixes the API rows for the lifetime of the window and allocates one tick flag per row.
    this.deviceModel.setRows(ApiRegistry.getListed());
    apisTable.setModel(deviceModel);
    keyFields.put("vk_lsk", lskKeyField);
    keyFields.put("vk_rsk", rskKeyField);
    keyFields.put("vk_fire", fireKeyNameField);
    keyFields.put("vk_star", starKeyField);
    keyFields.put("vk_pound", poundKeyField);
    // Replaces the builder's placeholder model. The table is filled the first time the RMS tab is
    // shown or Refresh is pressed.
    recordStoreTable.setModel(this.recordStoreModel);
    // Must follow the lookup tables above, since it fills fields through systemFields, keyFields,
    // clientFields and clientLocales.
    loadSettings();
    // loadSettings changes check boxes with setSelected, which fires no action events, so the
    // command is rebuilt explicitly here.
    updateCommand();
    // Applies the loaded multi-jar state to the client fields, client locales and sync box. The
    // check box's own listener would otherwise only do this on a click.
    onMultiJarChanged(null);
    // reloads the device list whenever the custom devices file changes
    new Runnable() {
      File file = new File(CustomDevicesFrame.devicesFileName);
      // File.lastModified returns 0 for a missing file, so creating or deleting the custom devices
      // file also counts as a change.
      long lastModified = file.lastModified();

      {
        // The instance initializer starts a thread on this Runnable as soon as it is constructed.
        // No other reference to the object is kept.
        new Thread(this).start();
      }

      public void run() {
        // Polls once a second for the life of the process; the loop never returns, and the
        // application ends through System.exit. reloadDevices runs on this background thread
        // rather than on the Swing event thread.
        while (true) {
          if (file.lastModified() != lastModified) {
            try {
              reloadDevices();
            }
            catch (Exception ex) {
              ex.printStackTrace();
            }
            // The timestamp is read again after the reload, so a failed reload is only retried
            // when the file changes again.
            lastModified = file.lastModified();
          }
          try {
            Thread.sleep(1000);
          }
          catch (Exception e) {
          }
        }
      }
    };
  }

  /**
   * Builds the shared chooser on first use only; later calls keep whatever folder the user last
   * visited. The filter accepts folders plus .jar and .zip names in any letter case.
   */
  void initFileChooser() {
    if (fileChooser == null) {
      fileChooser = new JFileChooser(new File("."));
      fileChooser.addChoosableFileFilter(new FileFilter() {
        public boolean accept(File file) {
          return file.isDirectory() || file.getName().toLowerCase().endsWith(".jar") || file.getName().toLowerCase().endsWith(".zip");
        }

        public String getDescription() {
          return "Jar Files/Zip Files";
        }
      });
      fileChooser.setFileView(new JarFileView());
      // Starts in the selected jar's folder. With no jar selected, new File("").getParentFile() is
      // null, and JFileChooser then falls back to the user's default directory.
      fileChooser.setCurrentDirectory(new File(selectedJar()).getParentFile());
    }
  }

  /**
   * Rebuilds the device list from the default file, plus the custom file when present, then
   * restores the previous choice by name. Refilling the combo selects a device, which runs
   * onDeviceSelected and resets the property fields to that device's values. If the old device is
   * gone, the alphabetically first device stays selected.
   */
  void reloadDevices() throws Exception {
    DeviceLoader.clearDevices();
    DeviceLoader.loadDevices(GLEmulator.defaultDevicesFileName);
    if (new File(CustomDevicesFrame.devicesFileName).exists()) {
      DeviceLoader.loadDevices(CustomDevicesFrame.devicesFileName);
    }
    String selection = (String) deviceCombo.getSelectedItem();
    fillCombo(deviceCombo, DeviceLoader.listJavaDeviceNames());
    selectComboItem(deviceCombo, selection);
  }

  /**
   * Sorts by natural order, so the items must be mutually Comparable, such as strings, which sort
   * case-sensitively ("Zeta" before "alpha"). Adding the first item to the emptied combo selects
   * it and fires the combo's action listeners.
   */
  static void fillCombo(JComboBox combo, Enumeration items) {
    Vector v = new Vector();
    while (items.hasMoreElements()) v.add(items.nextElement());
    Object[] itemArray = v.toArray();
    Arrays.sort(itemArray);
    combo.removeAllItems();
    for (int i = 0; i < itemArray.length; i++) combo.addItem(itemArray[i]);
  }

  /**
   * setSelectedItem changes a non-editable combo only when an equal item exists, while an editable
   * one accepts any value. The loop then selects by toString match, so items that are not strings
   * still match their text. A null entry leaves the selection as it was.
   */
  static void selectComboItem(JComboBox combo, String itemEntry) {
    if (itemEntry != null)
      combo.setSelectedItem(itemEntry);
    for (int i = 0; i < combo.getItemCount(); i++) {
      if (combo.getItemAt(i).toString().equals(itemEntry)) {
        combo.setSelectedIndex(i);
        break;
      }
    }
    combo.repaint();
  }

  /**
   * Prints the command, then hands it to cmd's start. The returned Process is the cmd process, not
   * the program it started. Runtime.exec splits the string on whitespace itself. Any exception
   * yields null.
   */
  static Process startProcess(String command) {
    try {
      System.out.println(command);
      return Runtime.getRuntime().exec("cmd /c start " + command);
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Wraps the text in double quotes without escaping, so C:\My Games\a.jar becomes "C:\My
   * Games\a.jar". A value that holds a quote mark is passed on as it is.
   */
  static String quote(String s) {
    return "\"" + s + "\"";
  }

  /**
   * Counts the slots with any text regardless of position. For example, slots 0 and 3 filled gives
   * 2, which updateCommand passes as -waitclientCount.
   */
  int countFilledClients() {
    int count = 0;
    for (int i = 0; i < clientFields.length; i++) {
      count += clientFields[i].getText().length() > 0 ? 1 : 0;
    }
    return count;
  }

  /**
   * Returns an override only when the field is non-empty and differs from what the selected device
   * definition holds for the same key. A device width of 176 with field text 240 gives "
   * -dSCREEN_WIDTH=240 ", while 176 or an empty field gives "". The text is inserted unquoted.
   */
  String systemPropArg(String propName) {
    JTextField field = (JTextField) systemFields.get(propName);
    String defaultValue = DeviceLoader.findDevice((String) deviceCombo.getSelectedItem()).getProperty(propName);
    return field.getText().length() > 0 && !field.getText().equals(defaultValue) ? " -d" + propName + "=" + field.getText() + " " : "";
  }

  /**
   * Concatenates in Hashtable enumeration order, which does not follow the order of the puts in
   * the constructor, so argument order in the command may look arbitrary.
   */
  String systemPropArgs() {
    String args = "";
    for (Enumeration enumeration = systemFields.keys(); enumeration.hasMoreElements(); ) {
      String key = (String) enumeration.nextElement();
      args += systemPropArg(key);
    }
    return args;
  }

  /**
   * Unlike systemPropArg, this always emits the option, even for an empty field; for example, "
   * -Dvk_lsk=VK_F1 ". Because updateCommand places these before the main class, the Java launcher
   * turns them into JVM system properties.
   */
  String keyPropArg(String propName) {
    JTextField field = (JTextField) keyFields.get(propName);
    return " -D" + propName + "=" + field.getText() + " ";
  }

  String keyPropArgs() {
    String args = "";
    for (Enumeration enumeration = keyFields.keys(); enumeration.hasMoreElements(); ) {
      String key = (String) enumeration.nextElement();
      args += keyPropArg(key);
    }
    return args;
  }

  /**
   * Emits " -d<key>=1" for each row the user ticked whose API the current device does not already
   * enable. APIs the device enables add nothing even when ticked. This relies on checked having
   * one entry per row, which setRows guarantees.
   */
  String disabledApiArgs() {
    String args = "";
    for (int i = 0; i < deviceModel.rows.size(); i++) {
      ApiRegistry api = (ApiRegistry) deviceModel.rows.get(i);
      if (deviceModel.checked[i] && !api.isEnabled()) args += " -d" + api.key + "=1";
    }
    return args;
  }

  /**
   * The family name is quoted because family names can contain spaces. The three sizes are emitted
   * together only while the size box is ticked, each as quoted text; for example, " -fontsizesmall
   * "10"".
   */
  String fontArgs() {
    String args = "";
    args += systemFontCheck.isSelected() ? " -systemfont " + quote(systemFontCombo.getSelectedItem().toString()) : "";
    args += fontSizeCheck.isSelected() ? " -fontsizesmall " + quote("" + fontSizeSmallField.getText()) : "";
    args += fontSizeCheck.isSelected() ? " -fontsizemedium " + quote("" + fontSizeMediumField.getText()) : "";
    args += fontSizeCheck.isSelected() ? " -fontsizelarge " + quote("" + fontSizeLargeField.getText()) : "";
    return args;
  }

  /**
   * Adds the profiler agent with its exclusion list and handler factory. The agent jar is named by
   * a relative path, so it is looked up in the working directory of the started process.
   * jratClasspathSuffix adds the same jar to -cp.
   */
  String jratArgs() {
    String args = "";
    if (jratCheck.isSelected()) {
      args += " -javaagent:shiftone-jrat.jar=!emulator.*,video.*,com.gameloft.*,org.objectweb.asm.*,bsh.*";
      args += " -Djrat.factory=org.shiftone.jrat.provider.tree.TreeMethodHandlerFactory";
    }
    return args;
  }

  String jratClasspathSuffix() {
    return jratCheck.isSelected() ? ";" + "shiftone-jrat.jar" : "";
  }

  /**
   * Quiet mode picks javaw.exe, which opens no console window. Neither name has a path, so both
   * rely on the Windows search path.
   */
  String javaExecutable() {
    return quietCheck.isSelected() ? "javaw.exe" : "java.exe";
  }

  /**
   * Never null, so callers can quote it or build a File from it directly.
   */
  String selectedJar() {
    String s = (String) jarCombo.getSelectedItem();
    return s != null ? s : "";
  }

  /**
   * Joins at most as many entries as the popup's row limit (16), each followed by |. For example,
   * a and b give "a|b|". loadSettings splits the result with StringTokenizer, which skips the
   * empty piece after the last bar.
   */
  String jarListString() {
    String s = "";
    for (int i = 0; i < jarCombo.getItemCount() && i < jarCombo.getMaximumRowCount(); i++) {
      s += jarCombo.getItemAt(i) + "|";
    }
    return s;
  }

  /**
   * Rebuilds the whole command from the widget state and writes it to commandArea, replacing any
   * hand edits there. Options before emulator.GLEmulator go to the JVM and the rest to the
   * emulator. The locale is the first two characters of the selection, so "fr (French)" gives fr.
   * Sync thread start needs both its box and multi jar, and -rms is added when either the RMS
   * location box or multi jar is on. With multi jar and three filled slots, the command ends in "
   * -server -waitclientCount 3".
   */
  void updateCommand() {
    String command = javaExecutable() + " -cp " + (rasteroidRadio.isSelected() ? "./jsr184_rasteroid.jar;" : "") + "./glemulator.jar"
        + (smsCheck.isSelected()?";"+wtkFolderField.getText()+"\\wtklib\\kvem.jar;"+wtkFolderField.getText()+"\\wtklib\\kenv.zip":"")
        + jratClasspathSuffix() + jratArgs()
        + " -Dmicroedition.locale=" + ((String) localeCombo.getSelectedItem()).substring(0, 2) +
        (bluetoothCheck.isSelected() ? " -Dbluetooth.network.host=" + networkHostField.getText() : "") +
        (bluetoothCheck.isSelected() ? " -Dbluetooth.friendlyname=" + friendlyNameField.getText() : "") +
        (smsCheck.isSelected() ? " -Dkvem.home=" + wtkFolderField.getText() : "") +
        keyPropArgs() + " " + customJvmArea.getText() + " " +
        "emulator.GLEmulator " +
        " -device " + (deviceCombo.getSelectedItem() != null ? quote(deviceCombo.getSelectedItem().toString()) : "") +
        " -jar " + quote(selectedJar()) +
        systemPropArgs() +
        disabledApiArgs() + " " + customEmuArea.getText()+
        fontArgs()+
        (monitorMethodsCheck.isSelected() ? " -monitormethodcalls " : "") +
        (syncThreadCheck.isSelected() && multiJarCheck.isSelected() ? " -syncthreadstart" : "") +
        (monitorImagesCheck.isSelected() ? " -monitorallimages " : "") +
        (omitHideNotifyCheck.isSelected() ? " -omithideshownotify " : "") +
        (omitPaintCheck.isSelected() ? " -omitpaintaftershownotify " : "") +
        (queueRepaintCheck.isSelected() ? " -queuerepaint" : "") +
        (httpToFileCheck.isSelected() ? " -httptofile " : "") +
        (rmsMaxSizeField.getText().length() > 0 ? " -rmsmaxsize " + rmsMaxSizeField.getText() : "") +
        (rmsLocationCheck.isSelected() || multiJarCheck.isSelected() ? " -rms " + quote(rmsFolderField.getText()) : "") +
        (logCheck.isSelected() ? " -logfile " + quote(logFileField.getText()) : "") +
        (proguardFileField.getText().length() > 0 ? " -proguardmappingfile " + quote(proguardFileField.getText()) : "") +
        (quietCheck.isSelected() ? " -quiet" : "") +
        (multiJarCheck.isSelected() && countFilledClients() > 0 ? " -server -waitclientCount " + countFilledClients() : "");
    // onLaunch reads this text back, so whatever the area holds at that moment, edited or not, is
    // what gets started.
    commandArea.setText(command);
    // Colors are refreshed on every rebuild, so a field turns blue as soon as its value becomes an
    // override.
    updateFieldColors();
  }

  /**
   * Builds the command for client slot index, or returns "" when that slot's jar field is empty.
   * It repeats the shared JVM and emulator options but uses the slot's own locale. It always
   * passes -rms <rmsFolder>/clientN and ends with -client N. Bluetooth, SMS, profiler, log, image
   * monitoring, hide/show notify, RMS size and mapping file options are not included.
   */
  String clientCommand(int index) {
    String jar = clientFields[index].getText();
    // An empty slot yields "", which lets onLaunch skip it by checking the length.
    if (jar.length() == 0) return "";
    // RMS folder example: folder C:\rms with index 2 gives -rms "C:\rms\client2", the same folder
    // onLaunch creates just before starting this command. The trailing -client 2 names the slot.
    return javaExecutable() + " -cp " + (rasteroidRadio.isSelected() ? "./jsr184_rasteroid.jar;" : "") + "./glemulator.jar" +
        " -Dmicroedition.locale=" + ((String) clientLocales[index].getSelectedItem()).substring(0, 2) +
        keyPropArgs() + " " + customJvmArea.getText() +
        " emulator.GLEmulator " +
        " -device " + quote(deviceCombo.getSelectedItem().toString()) +
        " -jar " + quote(jar) +
        systemPropArgs() +
        disabledApiArgs() + " " + customEmuArea.getText()+
        fontArgs()+
        (monitorMethodsCheck.isSelected() ? " -monitormethodcalls " : "") +
        (syncThreadCheck.isSelected() && multiJarCheck.isSelected() ? " -syncthreadstart" : "") +
        (omitPaintCheck.isSelected() ? " -omitpaintaftershownotify " : "") +
        (queueRepaintCheck.isSelected() ? " -queuerepaint" : "") +
        (httpToFileCheck.isSelected() ? " -httptofile " : "") +
        " -rms " + quote(rmsFolderField.getText() + File.separator + "client" + index) + (quietCheck.isSelected() ? " -quiet" : "") +
        " -client " + index;
  }

  /**
   * Sets every mapped field, using "" for keys absent from props. A key missing from the source
   * therefore clears its field rather than keeping the old text.
   */
  void loadSystemFields(Properties props) {
    for (Enumeration enumeration = systemFields.keys(); enumeration.hasMoreElements(); ) {
      String sysProp = (String) enumeration.nextElement();
      ((JTextField) systemFields.get(sysProp)).setText(props.getProperty(sysProp, ""));
    }
  }

  /**
   * Unlike loadSystemFields, this leaves a field untouched when the key is absent or empty.
   * Builder defaults such as VK_F1 therefore survive a settings file that has no key entries.
   */
  void loadKeyFields(Properties props) {
    for (Enumeration enumeration = keyFields.keys(); enumeration.hasMoreElements(); ) {
      String keyProp = (String) enumeration.nextElement();
      JTextField field = (JTextField) keyFields.get(keyProp);
      if (!props.getProperty(keyProp, "").equals(""))
        field.setText(props.getProperty(keyProp, ""));
    }
  }

  /**
   * Blue marks a field that currently produces an override argument. Black marks one that matches
   * the device's value or is empty.
   */
  void updateFieldColors()
  {
    for (Enumeration enumeration = systemFields.keys(); enumeration.hasMoreElements(); ) {
      String sysProp = (String) enumeration.nextElement();
      ((JTextField) systemFields.get(sysProp)).setForeground(systemPropArg(sysProp).equals("") ? Color.black : Color.blue);
    }
  }


  /**
   * Reads launchpad.txt from the working directory. Any failure, including a missing file, is
   * ignored and leaves the builder defaults in place. The defaults passed to getProperty match
   * those of the builder; for example, quiet and syncthreadstart default to true.
   */
  void loadSettings() {
    try {
      FileInputStream fileStream = new FileInputStream("launchpad.txt");
      Properties props = new Properties();
      props.load(fileStream);
      // Selecting the device fires onDeviceSelected, which refills the property fields and API
      // support before the saved values below are applied.
      selectComboItem(deviceCombo, props.getProperty("device", ""));
      // Each addItem appends one history entry. The first one also selects that jar, which fires
      // onJarChanged and rebuilds the command.
      for (StringTokenizer tokenizer = new StringTokenizer(props.getProperty("jar", ""), "|"); tokenizer.hasMoreTokens(); ) {
        jarCombo.addItem(tokenizer.nextToken());
      }
      // new Boolean(String) is true only for "true", ignoring case, so any other stored text reads
      // as false.
      quietCheck.setSelected(new Boolean(props.getProperty("quiet", "true")).booleanValue());
      logCheck.setSelected(new Boolean(props.getProperty("log", "false")).booleanValue());
      logFileField.setText(props.getProperty("logfile", "./log.txt"));
      rmsMaxSizeField.setText(props.getProperty("rmsmaxsize", ""));
      rmsLocationCheck.setSelected(new Boolean(props.getProperty("rms", "false")).booleanValue());
      // Defaults to the working directory with a trailing separator, which is .\ on Windows.
      rmsFolderField.setText(props.getProperty("rmsfolder", "." + File.separator));
      multiJarCheck.setSelected(new Boolean(props.getProperty("multijar", "false")).booleanValue());
      for (int i = 0; i < clientFields.length; i++) {
        clientFields[i].setText(props.getProperty("client" + i, ""));
        // Client locale combos are editable, so a saved text that is not in the list is still set
        // as the selection.
        selectComboItem(clientLocales[i], props.getProperty("clientlocale" + i, ""));
      }
      syncThreadCheck.setSelected(new Boolean(props.getProperty("syncthreadstart", "true")).booleanValue());

      // This must run after the saved device is selected above. Selecting a device fires
      // onDeviceSelected, which fills these fields with the device's own values. This call
      // then puts the saved values back. Keys absent from the file leave the field empty, and an
      // empty field sends no override.
      loadSystemFields(props);
      loadKeyFields(props);
      monitorMethodsCheck.setSelected(new Boolean(props.getProperty("monitormethodcalls", "false")).booleanValue());
      monitorImagesCheck.setSelected(new Boolean(props.getProperty("monitorallimages", "false")).booleanValue());
      omitHideNotifyCheck.setSelected(new Boolean(props.getProperty("omithideshownotify", "false")).booleanValue());
      omitPaintCheck.setSelected(new Boolean(props.getProperty("omitpaintaftershownotify", "false")).booleanValue());
      queueRepaintCheck.setSelected(new Boolean(props.getProperty("queuerepaint", "false")).booleanValue());
      httpToFileCheck.setSelected(new Boolean(props.getProperty("httptofile", "false")).booleanValue());
      jratCheck.setSelected(new Boolean(props.getProperty("enablejrat", "false")).booleanValue());
      proguardFileField.setText(props.getProperty("proguardmappingfile", ""));
      systemFontCheck.setSelected(new Boolean(props.getProperty("setsystemfont", "false")).booleanValue());
      // Falls back to Arial only when no family was saved. If the saved or fallback family is not
      // installed, the selection stays on the first installed family.
      selectComboItem(systemFontCombo, props.getProperty("systemfont", "Arial"));
      fontSizeCheck.setSelected(new Boolean(props.getProperty("setsystemfontsize", "false")).booleanValue());
      fontSizeSmallField.setText(props.getProperty("fontsizesmall", "10"));
      fontSizeMediumField.setText(props.getProperty("fontsizemedium", "10"));
      fontSizeLargeField.setText(props.getProperty("fontsizelarge", "10"));
      customJvmArea.setText(props.getProperty("customjvmparams", ""));
      customEmuArea.setText(props.getProperty("customemuparams", ""));
      smsCheck.setSelected(new Boolean(props.getProperty("usesms","false")).booleanValue());
      wtkFolderField.setText(props.getProperty("wtkfolder",""));
      fileStream.close();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Writes every setting back to launchpad.txt, replacing the file. Properties.store escapes
   * backslashes in paths and load reverses this, so Windows paths survive the round trip. Errors
   * are ignored.
   */
  void saveSettings() {
    try {
      FileOutputStream fileStream = new FileOutputStream("launchpad.txt");
      Properties props = new Properties();
      props.setProperty("device", deviceCombo.getSelectedItem().toString());
      // Only the history entries within the popup's row limit are kept, so older jars drop off the
      // end.
      props.setProperty("jar", jarListString());
      props.setProperty("quiet", "" + quietCheck.isSelected());
      props.setProperty("log", "" + logCheck.isSelected());
      props.setProperty("logfile", logFileField.getText());
      props.setProperty("rmsmaxsize", rmsMaxSizeField.getText());
      props.setProperty("rms", "" + rmsLocationCheck.isSelected());
      props.setProperty("rmsfolder", rmsFolderField.getText());
      props.setProperty("multijar", "" + multiJarCheck.isSelected());
      for (int i = 0; i < clientFields.length; i++) {
        props.setProperty("client" + i, clientFields[i].getText());
        // Stores each client combo's current text with its label, for example "fr (French)", which
        // selectComboItem matches again on load.
        props.setProperty("clientlocale" + i, clientLocales[i].getSelectedItem().toString());
      }
      props.setProperty("syncthreadstart", "" + syncThreadCheck.isSelected());
      // Field values are saved even when they equal the device's own values. On load they go back
      // into the fields and produce no argument unless they differ from the device then selected.
      for (Enumeration enumeration = systemFields.keys(); enumeration.hasMoreElements(); ) {
        String sysProp = (String) enumeration.nextElement();
        props.setProperty(sysProp, ((JTextField) systemFields.get(sysProp)).getText());
      }
      for (Enumeration enumeration = keyFields.keys(); enumeration.hasMoreElements(); ) {
        String keyProp = (String) enumeration.nextElement();
        props.setProperty(keyProp, ((JTextField) keyFields.get(keyProp)).getText());
      }
      props.setProperty("monitormethodcalls", "" + monitorMethodsCheck.isSelected());
      props.setProperty("monitorallimages", "" + monitorImagesCheck.isSelected());
      props.setProperty("omithideshownotify", "" + omitHideNotifyCheck.isSelected());
      props.setProperty("omitpaintaftershownotify", "" + omitPaintCheck.isSelected());
      props.setProperty("queuerepaint", "" + queueRepaintCheck.isSelected());
      props.setProperty("httptofile", "" + httpToFileCheck.isSelected());
      props.setProperty("enablejrat","" + jratCheck.isSelected());
      props.setProperty("proguardmappingfile",proguardFileField.getText());
      props.setProperty("setsystemfont","" + systemFontCheck.isSelected());
      props.setProperty("systemfont","" + systemFontCombo.getSelectedItem().toString());
      props.setProperty("setsystemfontsize","" + fontSizeCheck.isSelected());
      props.setProperty("fontsizesmall",fontSizeSmallField.getText());
      props.setProperty("fontsizemedium",fontSizeMediumField.getText());
      props.setProperty("fontsizelarge",fontSizeLargeField.getText());
      props.setProperty("customjvmparams",customJvmArea.getText());
      props.setProperty("customemuparams",customEmuArea.getText());
      props.setProperty("usesms",""+smsCheck.isSelected());
      props.setProperty("wtkfolder",""+wtkFolderField.getText());
      props.store(fileStream, "LaunchPad");
      fileStream.close();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Scans the RMS folder for *.rs files. This is the chosen folder, or the working directory when
   * the location box is off. Each store is opened through RecordStore to read its record count and
   * size. The folder is given to RecordStore.setRMSFolder before any store is opened by name.
   */
  void refreshRecordStores() {
    String folder = rmsLocationCheck.isSelected() ? rmsFolderField.getText() : ".";
    RecordStore.setRMSFolder(folder);
    Vector rows = new Vector();
    String[] files = new File(folder).list();
    for (int i = 0; i < files.length; i++) {
      if (files[i].endsWith(".rs")) {
        try {
          Object record = new RecordStoreEntry();
          ((RecordStoreEntry) record).folder = folder;
          ((RecordStoreEntry) record).name = files[i].substring(0, files[i].length() - 3);
          RecordStore rs = new RecordStore(((RecordStoreEntry) record).name, true);
          ((RecordStoreEntry) record).numRecords = rs.getNumRecords();
          ((RecordStoreEntry) record).size = rs.getSize();
          rows.add(record);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    recordStoreModel.setRows(rows);
  }

  /**
   * For each selected row, deletes from the entry's folder the file <name>.rs and every file named
   * <name>_ followed by an integer. For the name save, save.rs and save_3 go, while save_x and
   * another store's file save_2.rs stay, because their suffixes do not parse. The model is
   * refreshed only after the loop, so row indexes stay valid while deleting.
   */
  void deleteSelectedRecordStores() {
    for (int m = 0; m < recordStoreTable.getRowCount(); m++) {
      if (recordStoreTable.isRowSelected(m)) {
        try {
          Object record = recordStoreModel.rows.get(m);
          File dirFile = new File(((RecordStoreEntry) record).folder);
          File[] files = dirFile.listFiles();
          for (int i = 0; i < files.length; i++) {
            File file = files[i];
            try {
              boolean base = file.getName().equals(((RecordStoreEntry) record).name + ".rs");
              boolean extended = file.getName().startsWith(((RecordStoreEntry) record).name + "_");
              // a non-numeric suffix throws and leaves the file in place
              if (extended)
                Integer.parseInt(file.getName().substring(((RecordStoreEntry) record).name.length() + 1));
              if (base || extended) {
                System.out.println("deleting " + file.getName());
                file.delete();
              }
            }
            catch (NumberFormatException ex1) {
            }
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
    refreshRecordStores();
  }

  /**
   * Removes client0 to client6 under the RMS folder, or under the working directory when the
   * location box is off. Direct children go first, then the folder itself, since File.delete only
   * removes an empty directory. A child that is a non-empty directory stays, and so does its
   * client folder.
   */
  void deleteClientFolders() {
    String folder = rmsLocationCheck.isSelected() ? rmsFolderField.getText() : ".";
    for (int i = 0; i < clientFields.length; i++) {
      try {
        File dir = new File(folder + "/client" + i);
        if (dir.exists()) {
          File[] files = dir.listFiles();
          for (int j = 0; j < files.length; j++) {
            files[j].delete();
          }
          dir.delete();
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /** A device whose name shares words with the selected jar's file name. */
  class DeviceMatch {
    String label;
    /**
     * The sum of 2 per exact word match and 1 per partial match, over every pair of device word
     * and jar part.
     */
    int score;

    DeviceMatch(String label) {
      this.label = label;
      this.score = 0;
    }
  }

  /**
   * Scores each device by comparing the words of its name, split on _, - and space, with the parts
   * of the jar file name, split on _; both sides are lowercased. An equal pair scores 2. A device
   * word longer than one character found inside a jar part scores 1.
   */
  void guessDevice() {
    matchScores = new Hashtable();
    for (int i = 0; i < deviceCombo.getItemCount(); i++) {
      String deviceName = (String) deviceCombo.getItemAt(i);
      String jarName = selectedJar();
      // Only backslash is treated as a path separator. C:\games\MyGame_Nokia_N95.jar leaves
      // MyGame_Nokia_N95.jar, with parts mygame, nokia and n95.jar. Device Nokia_N95 then scores 2
      // for nokia plus 1 for n95 inside n95.jar, for a total of 3.
      jarName = jarName.substring(jarName.lastIndexOf('\\') + 1);
      for (StringTokenizer wordTokens = new StringTokenizer(deviceName, "_- "); wordTokens.hasMoreTokens(); ) {
        String word = wordTokens.nextToken().toLowerCase();
        for (StringTokenizer jarPartTokens = new StringTokenizer(jarName, "_"); jarPartTokens.hasMoreTokens(); ) {
          String jarPart = jarPartTokens.nextToken().toLowerCase();
          int matchScore = 0;
          if (jarPart.equals(word))
            matchScore = 2;
          else if (word.length() > 1 && jarPart.indexOf(word) >= 0)
            matchScore = 1;
          if (matchScore > 0) {
            // Devices with no scoring pair never enter the table, so when nothing matches the
            // current selection is left alone.
            Object match = matchScores.get(deviceName);
            if (match == null) {
              match = new DeviceMatch(deviceName);
              matchScores.put(deviceName, match);
            }
            ((DeviceMatch) match).score += matchScore;
          }
        }
      }
    }
    Object[] matches = matchScores.values().toArray();
    // Sorts by descending score. Arrays.sort on objects is stable, but its input order comes from
    // Hashtable.values, so the combo order does not decide which of several tied devices wins.
    Arrays.sort(matches, new Comparator() {
      public int compare(Object a, Object b) {
        DeviceMatch m1 = (DeviceMatch) a;
        DeviceMatch m2 = (DeviceMatch) b;
        return m2.score - m1.score;
      }
    });
    // Prints every candidate with its score to standard output as a trace of the guess.
    for (int i = 0; i < matches.length; i++) {
      DeviceMatch m = (DeviceMatch) matches[i];
      System.out.println(m.label + " " + m.score);
    }
    if (matches.length > 0) {
      selectComboItem(deviceCombo, ((DeviceMatch) matches[0]).label);
    }
  }


  /**
   * Builds the form; called from the constructor.
   */
  private void initComponents() {
    implementationGroup = new ButtonGroup();
    buttonPanel = new JPanel();
    helpButton = new JButton();
    customDevicesButton = new JButton();
    toolbarSeparator = new JSeparator();
    launchButton = new JButton();
    closeButton = new JButton();
    tabbedPane = new JTabbedPane();
    generalPanel = new JPanel();
    deviceLabel = new JLabel();
    jarLabel = new JLabel();
    deviceCombo = new JComboBox();
    jarBrowseButton = new JButton();
    commandLabel = new JLabel();
    commandScroll = new JScrollPane();
    commandArea = new JTextArea();
    customPropsPanel = new JPanel();
    screenWidthField = new JTextField();
    screenHeightField = new JTextField();
    screenWidthLabel = new JLabel();
    screenHeightLabel = new JLabel();
    leftSoftKeyLabel = new JLabel();
    rightSoftKeyLabel = new JLabel();
    upLabel = new JLabel();
    downLabel = new JLabel();
    fireKeyField = new JTextField();
    leftSoftKeyField = new JTextField();
    rightSoftKeyField = new JTextField();
    upKeyField = new JTextField();
    downKeyField = new JTextField();
    leftKeyField = new JTextField();
    rightKeyField = new JTextField();
    leftLabel = new JLabel();
    rightLabel = new JLabel();
    fireLabel = new JLabel();
    quietCheck = new JCheckBox();
    localeLabel = new JLabel();
    localeCombo = new JComboBox();
    logBrowseButton = new JButton();
    logCheck = new JCheckBox();
    logFileField = new JTextField();
    phoneFamilyLabel = new JLabel();
    phoneFamilyCombo = new JComboBox();
    jarCombo = new JComboBox();
    guessDeviceButton = new JButton();
    apisPanel = new JPanel();
    apiListLabel = new JLabel();
    apisScroll = new JScrollPane();
    apisTable = new JTable();
    multiJarPanel = new JPanel();
    multiJarCheck = new JCheckBox();
    multiJarNoteScroll = new JScrollPane();
    multiJarNote = new JTextArea();
    clientJarField0 = new JTextField();
    clientBrowseButton0 = new JButton();
    clientJarField1 = new JTextField();
    clientBrowseButton1 = new JButton();
    clientJarField2 = new JTextField();
    clientBrowseButton2 = new JButton();
    clientJarField3 = new JTextField();
    clientJarField4 = new JTextField();
    clientBrowseButton3 = new JButton();
    clientBrowseButton4 = new JButton();
    clientLocaleCombo0 = new JComboBox();
    clientLocaleCombo1 = new JComboBox();
    clientLocaleCombo2 = new JComboBox();
    clientLocaleCombo3 = new JComboBox();
    clientLocaleCombo4 = new JComboBox();
    syncThreadCheck = new JCheckBox();
    clientLocaleCombo5 = new JComboBox();
    clientLocaleCombo6 = new JComboBox();
    clientJarField5 = new JTextField();
    clientJarField6 = new JTextField();
    clientBrowseButton5 = new JButton();
    clientBrowseButton6 = new JButton();
    bluetoothPanel = new JPanel();
    friendlyNameLabel = new JLabel();
    friendlyNameField = new JTextField();
    networkHostLabel = new JLabel();
    networkHostField = new JTextField();
    startBluetoothButton = new JButton();
    bluetoothCheck = new JCheckBox();
    rmsPanel = new JPanel();
    rmsMaxSizeLabel = new JLabel();
    rmsLocationCheck = new JCheckBox();
    rmsFolderField = new JTextField();
    rmsBrowseButton = new JButton();
    rmsMaxSizeField = new JTextField();
    recordStorePanel = new JPanel();
    deleteRecordsButton = new JButton();
    recordStoresScroll = new JScrollPane();
    recordStoreTable = new JTable();
    refreshRecordsButton = new JButton();
    recordClearAllButton = new JButton();
    keyboardPanel = new JPanel();
    keysPanel = new JPanel();
    keysLeftSoftLabel = new JLabel();
    keysRightSoftLabel = new JLabel();
    keysFireLabel = new JLabel();
    lskKeyField = new JTextField();
    rskKeyField = new JTextField();
    fireKeyNameField = new JTextField();
    keyHintLabel = new JLabel();
    starLabel = new JLabel();
    poundKeyField = new JTextField();
    poundLabel = new JLabel();
    starKeyField = new JTextField();
    debugPanel = new JPanel();
    monitorImagesCheck = new JCheckBox();
    monitorMethodsCheck = new JCheckBox();
    omitHideNotifyCheck = new JCheckBox();
    dojaPanel = new JPanel();
    httpToFileCheck = new JCheckBox();
    jratPanel = new JPanel();
    jratCheck = new JCheckBox();
    jratNoteLabel = new JLabel();
    openJratReportButton = new JButton();
    omitPaintCheck = new JCheckBox();
    proguardPanel = new JPanel();
    proguardFileLabel = new JLabel();
    proguardFileField = new JTextField();
    proguardBrowseButton = new JButton();
    proguardNote = new JTextArea();
    queueRepaintCheck = new JCheckBox();
    optionsPanel = new JPanel();
    systemFontCheck = new JCheckBox();
    systemFontCombo = new JComboBox();
    customJvmLabel = new JLabel();
    customJvmScroll = new JScrollPane();
    customJvmArea = new JTextArea();
    customEmuLabel = new JLabel();
    customEmuScroll = new JScrollPane();
    customEmuArea = new JTextArea();
    fontSizeCheck = new JCheckBox();
    smallLabel = new JLabel();
    fontSizeSmallField = new JTextField();
    mediumLabel = new JLabel();
    fontSizeMediumField = new JTextField();
    largeLabel = new JLabel();
    fontSizeLargeField = new JTextField();
    smsPanel = new JPanel();
    smsNote = new JTextArea();
    wtkFolderLabel = new JLabel();
    wtkFolderField = new JTextField();
    wtkBrowseButton = new JButton();
    smsCheck = new JCheckBox();
    jsr184Panel = new JPanel();
    implementationPanel = new JPanel();
    jogRadio = new JRadioButton();
    rasteroidRadio = new JRadioButton();
    jsr184OptionsPanel = new JPanel();
    //======== this ========
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    setTitle("Launch Pad for ");
    setResizable(false);
    // With EXIT_ON_CLOSE, JFrame runs the window listeners before exiting, so onWindowClosing
    // still saves the settings when the window is closed.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        onWindowClosing(e);
      }
    });
    //======== buttonPanel ========
    {
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      //---- helpButton ----
      helpButton.setText("Help");
      helpButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onOpenHelp(e);
        }
      });
      buttonPanel.add(helpButton);
      //---- customDevicesButton ----
      customDevicesButton.setText("Custom Devices...");
      customDevicesButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          launchCustomDevices(e);
        }
      });
      buttonPanel.add(customDevicesButton);
      //---- toolbarSeparator ----
      toolbarSeparator.setPreferredSize(new Dimension(60, 0));
      // Spaces Help and Custom Devices apart from Launch and Close in the right-aligned button
      // row.
      buttonPanel.add(toolbarSeparator);
      //---- launchButton ----
      launchButton.setText("Launch");
      launchButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onLaunch(e);
        }
      });
      buttonPanel.add(launchButton);
      //---- closeButton ----
      closeButton.setText("Close");
      closeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          onExit(e);
        }
      });
      buttonPanel.add(closeButton);
    }
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    //======== tabbedPane ========
    {
      // Switching tabs reloads the record store table whenever the RMS tab becomes the visible
      // one.
      tabbedPane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          onTabChanged(e);
        }
      });
      //======== generalPanel ========
      {
        // Null layout: each child is placed with setBounds after being added. The 400x650
        // preferred size is what pack uses for this tab.
        generalPanel.setLayout(null);
        generalPanel.setPreferredSize(new Dimension(400, 650));
        //---- deviceLabel ----
        deviceLabel.setText("Device:");
        generalPanel.add(deviceLabel);
        deviceLabel.setBounds(20, 80, 80, 15);
        //---- jarLabel ----
        jarLabel.setText("Jar/Zip File:");
        generalPanel.add(jarLabel);
        jarLabel.setBounds(20, 50, 80, 15);
        //---- deviceCombo ----
        deviceCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onDeviceSelected(e);
          }
        });
        generalPanel.add(deviceCombo);
        deviceCombo.setBounds(100, 80, 230, 21);
        //---- jarBrowseButton ----
        jarBrowseButton.setText("...");
        jarBrowseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseJar(e);
          }
        });
        generalPanel.add(jarBrowseButton);
        jarBrowseButton.setBounds(350, 50, 20, 20);
        //---- commandLabel ----
        commandLabel.setText("Command:");
        generalPanel.add(commandLabel);
        commandLabel.setBounds(20, 400, 80, 15);
        //======== commandScroll ========
        {
          // There is no horizontal bar because commandArea wraps at word boundaries. The area
          // stays editable, which is how a user hand-edits the command before pressing Launch.
          commandScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
          commandScroll.setPreferredSize(new Dimension(270, 21));
          //---- commandArea ----
          commandArea.setLineWrap(true);
          commandArea.setWrapStyleWord(true);
          commandScroll.setViewportView(commandArea);
        }
        generalPanel.add(commandScroll);
        commandScroll.setBounds(100, 400, 270, 160);
        //======== customPropsPanel ========
        {
          customPropsPanel.setLayout(null);
          customPropsPanel.setBorder(BorderFactory.createTitledBorder("Custom Properties"));
          customPropsPanel.setPreferredSize(new Dimension(270, 200));
          //---- screenWidthField ----
          screenWidthField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          screenWidthField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(screenWidthField);
          screenWidthField.setBounds(140, 30, 40, 19);
          //---- screenHeightField ----
          screenHeightField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          screenHeightField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(screenHeightField);
          screenHeightField.setBounds(140, 50, 40, 19);
          //---- screenWidthLabel ----
          screenWidthLabel.setText("Screen Width:");
          customPropsPanel.add(screenWidthLabel);
          screenWidthLabel.setBounds(20, 30, 90, 15);
          //---- screenHeightLabel ----
          screenHeightLabel.setText("Screen Height:");
          customPropsPanel.add(screenHeightLabel);
          screenHeightLabel.setBounds(20, 50, 90, 15);
          //---- leftSoftKeyLabel ----
          leftSoftKeyLabel.setText("Left Soft Key:");
          customPropsPanel.add(leftSoftKeyLabel);
          leftSoftKeyLabel.setBounds(20, 80, 110, 15);
          //---- rightSoftKeyLabel ----
          rightSoftKeyLabel.setText("Right Soft Key:");
          customPropsPanel.add(rightSoftKeyLabel);
          rightSoftKeyLabel.setBounds(20, 100, 110, 15);
          //---- upLabel ----
          upLabel.setText("Up:");
          customPropsPanel.add(upLabel);
          upLabel.setBounds(20, 140, 80, 15);
          //---- downLabel ----
          downLabel.setText("Down:");
          customPropsPanel.add(downLabel);
          downLabel.setBounds(20, 160, 80, 15);
          //---- fireKeyField ----
          fireKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          fireKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(fireKeyField);
          fireKeyField.setBounds(140, 120, 40, 19);
          //---- leftSoftKeyField ----
          leftSoftKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          leftSoftKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(leftSoftKeyField);
          leftSoftKeyField.setBounds(140, 80, 40, 19);
          //---- rightSoftKeyField ----
          rightSoftKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          rightSoftKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(rightSoftKeyField);
          rightSoftKeyField.setBounds(140, 100, 40, 19);
          //---- upKeyField ----
          upKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          upKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(upKeyField);
          upKeyField.setBounds(140, 140, 40, 19);
          //---- downKeyField ----
          downKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          downKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(downKeyField);
          downKeyField.setBounds(140, 160, 40, 19);
          //---- leftKeyField ----
          leftKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          leftKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(leftKeyField);
          leftKeyField.setBounds(140, 180, 40, 19);
          //---- rightKeyField ----
          rightKeyField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          rightKeyField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          customPropsPanel.add(rightKeyField);
          rightKeyField.setBounds(140, 200, 40, 19);
          //---- leftLabel ----
          leftLabel.setText("Left:");
          customPropsPanel.add(leftLabel);
          leftLabel.setBounds(20, 180, 80, 15);
          //---- rightLabel ----
          rightLabel.setText("Right:");
          customPropsPanel.add(rightLabel);
          rightLabel.setBounds(20, 200, 80, 15);
          //---- fireLabel ----
          fireLabel.setText("Fire/Click:");
          customPropsPanel.add(fireLabel);
          fireLabel.setBounds(20, 120, 90, 15);
        }
        generalPanel.add(customPropsPanel);
        customPropsPanel.setBounds(100, 140, 270, 250);
        //---- quietCheck ----
        quietCheck.setSelected(true);
        quietCheck.setText("Quiet (no output)");
        quietCheck.setBorder(BorderFactory.createEmptyBorder());
        quietCheck.setMargin(new Insets(0, 0, 0, 0));
        quietCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        generalPanel.add(quietCheck);
        quietCheck.setBounds(100, 600, 270, 15);
        //---- localeLabel ----
        localeLabel.setText("Locale:");
        generalPanel.add(localeLabel);
        localeLabel.setBounds(20, 110, 70, 15);
        //---- localeCombo ----
        localeCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onLocaleChanged(e);
          }
        });
        generalPanel.add(localeCombo);
        localeCombo.setBounds(100, 110, 270, 21);
        //---- logBrowseButton ----
        logBrowseButton.setText("...");
        logBrowseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseLogFile(e);
          }
        });
        generalPanel.add(logBrowseButton);
        logBrowseButton.setBounds(350, 570, 20, 20);
        //---- logCheck ----
        logCheck.setText("Log:");
        logCheck.setBorder(BorderFactory.createEmptyBorder());
        logCheck.setMargin(new Insets(0, 0, 0, 0));
        logCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onLogOptionChanged(e);
          }
        });
        generalPanel.add(logCheck);
        logCheck.setBounds(100, 570, 50, 15);
        //---- logFileField ----
        logFileField.setEditable(false);
        // Read-only; only browseLogFile changes it. Its value is saved even while logging is off,
        // and it only reaches the command when the Log box is ticked.
        generalPanel.add(logFileField);
        logFileField.setBounds(160, 570, 180, 21);
        //---- phoneFamilyLabel ----
        phoneFamilyLabel.setText("Phone Family:");
        phoneFamilyLabel.setEnabled(false);
        generalPanel.add(phoneFamilyLabel);
        phoneFamilyLabel.setBounds(20, 20, 80, 15);
        //---- phoneFamilyCombo ----
        phoneFamilyCombo.setEnabled(false);
        phoneFamilyCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onPhoneFamilySelected(e);
          }
        });
        generalPanel.add(phoneFamilyCombo);
        phoneFamilyCombo.setBounds(100, 20, 270, 21);
        //---- jarCombo ----
        jarCombo.setMaximumRowCount(16);
        // The row limit of 16 set just above also caps how many history entries jarListString
        // saves.
        jarCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onJarChanged(e);
          }
        });
        generalPanel.add(jarCombo);
        jarCombo.setBounds(100, 50, 250, 21);
        //---- guessDeviceButton ----
        guessDeviceButton.setText("!");
        guessDeviceButton.setToolTipText("Guess device from jar filename");
        guessDeviceButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onGuessDevice(e);
          }
        });
        generalPanel.add(guessDeviceButton);
        guessDeviceButton.setBounds(330, 80, 37, 20);
      }
      tabbedPane.addTab("General", generalPanel);
      //======== apisPanel ========
      {
        apisPanel.setLayout(null);
        //---- apiListLabel ----
        apiListLabel.setText("List of APIs supported by selected device:");
        apisPanel.add(apiListLabel);
        apiListLabel.setBounds(20, 20, 350, 15);
        //======== apisScroll ========
        {
          //---- apisTable ----
          apisTable.setModel(new DefaultTableModel(
            new Object[][]{
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null},
              {null, null, null, null},
            },
            new String[]{

            }
          ));
          // Ticking a check box does not rebuild the command, so the table losing focus is what
          // brings API changes into the command text.
          apisTable.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onCommandFieldFocusLost(e);
            }
          });
          apisScroll.setViewportView(apisTable);
        }
        apisPanel.add(apisScroll);
        apisScroll.setBounds(20, 40, 360, 310);
      }
      tabbedPane.addTab("Supported APIs", apisPanel);

      //======== multiJarPanel ========
      {
        multiJarPanel.setLayout(null);

        //---- multiJarCheck ----
        multiJarCheck.setText("Enable multi jar");
        multiJarCheck.setActionCommand("Synchronize localized jar files (code behavior should be almost identical)");
        multiJarCheck.setBorder(BorderFactory.createEmptyBorder());
        multiJarCheck.setMargin(new Insets(0, 0, 0, 0));
        multiJarCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onMultiJarChanged(e);
          }
        });
        multiJarPanel.add(multiJarCheck);
        multiJarCheck.setBounds(20, 20, 360, 15);

        //======== multiJarNoteScroll ========
        {
          multiJarNoteScroll.setBorder(null);

          //---- multiJarNote ----
          multiJarNote.setColumns(20);
          multiJarNote.setEditable(false);
          multiJarNote.setLineWrap(true);
          multiJarNote.setRows(1);
          multiJarNote.setText("Multi jar let you synchronize multiple localized jar files of the same game. The behavior should be almost identical to work properly.");
          multiJarNote.setWrapStyleWord(true);
          multiJarNote.setBorder(null);
          multiJarNote.setOpaque(false);
          multiJarNoteScroll.setViewportView(multiJarNote);
        }
        multiJarPanel.add(multiJarNoteScroll);
        multiJarNoteScroll.setBounds(30, 560, 360, 60);

        //---- clientJarField0 ----
        clientJarField0.setEditable(false);
        // Client jar fields start read-only. onMultiJarChanged makes them editable only while
        // multi jar is on, and the browse buttons can fill them at any time.
        clientJarField0.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField0);
        clientJarField0.setBounds(140, 50, 230, 21);

        //---- clientBrowseButton0 ----
        clientBrowseButton0.setText("..");
        clientBrowseButton0.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton0);
        clientBrowseButton0.setBounds(370, 50, 20, 20);

        //---- clientJarField1 ----
        clientJarField1.setEditable(false);
        clientJarField1.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField1);
        clientJarField1.setBounds(140, 80, 230, 21);

        //---- clientBrowseButton1 ----
        clientBrowseButton1.setText("jButton2");
        clientBrowseButton1.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton1);
        clientBrowseButton1.setBounds(370, 80, 20, 20);

        //---- clientJarField2 ----
        clientJarField2.setEditable(false);
        clientJarField2.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField2);
        clientJarField2.setBounds(140, 110, 230, 21);

        //---- clientBrowseButton2 ----
        clientBrowseButton2.setText("jButton2");
        clientBrowseButton2.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton2);
        clientBrowseButton2.setBounds(370, 110, 20, 20);

        //---- clientJarField3 ----
        clientJarField3.setEditable(false);
        clientJarField3.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField3);
        clientJarField3.setBounds(140, 140, 230, 21);

        //---- clientJarField4 ----
        clientJarField4.setEditable(false);
        clientJarField4.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField4);
        clientJarField4.setBounds(140, 170, 230, 21);

        //---- clientBrowseButton3 ----
        clientBrowseButton3.setText("jButton2");
        clientBrowseButton3.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton3);
        clientBrowseButton3.setBounds(370, 140, 20, 20);

        //---- clientBrowseButton4 ----
        clientBrowseButton4.setText("jButton2");
        clientBrowseButton4.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton4);
        clientBrowseButton4.setBounds(370, 170, 20, 20);

        //---- clientLocaleCombo0 ----
        clientLocaleCombo0.setEditable(true);
        // Editable, so any typed locale text is accepted. clientCommand uses its first two
        // characters; for example, typed "ko" gives ko.
        clientLocaleCombo0.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale0Changed(e);
          }
        });
        clientLocaleCombo0.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo0);
        clientLocaleCombo0.setBounds(20, 50, 110, 21);

        //---- clientLocaleCombo1 ----
        clientLocaleCombo1.setEditable(true);
        clientLocaleCombo1.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale1Changed(e);
          }
        });
        clientLocaleCombo1.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo1);
        clientLocaleCombo1.setBounds(20, 80, 110, 21);

        //---- clientLocaleCombo2 ----
        clientLocaleCombo2.setEditable(true);
        clientLocaleCombo2.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale2Changed(e);
          }
        });
        clientLocaleCombo2.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo2);
        clientLocaleCombo2.setBounds(20, 110, 110, 21);

        //---- clientLocaleCombo3 ----
        clientLocaleCombo3.setEditable(true);
        clientLocaleCombo3.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale3Changed(e);
          }
        });
        clientLocaleCombo3.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo3);
        clientLocaleCombo3.setBounds(20, 140, 110, 21);

        //---- clientLocaleCombo4 ----
        clientLocaleCombo4.setEditable(true);
        clientLocaleCombo4.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale4Changed(e);
          }
        });
        clientLocaleCombo4.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo4);
        clientLocaleCombo4.setBounds(20, 170, 110, 21);

        //---- syncThreadCheck ----
        syncThreadCheck.setSelected(true);
        syncThreadCheck.setText("Sync Thread.start()");
        syncThreadCheck.setBorder(BorderFactory.createEmptyBorder());
        syncThreadCheck.setMargin(new Insets(0, 0, 0, 0));
        // Only takes effect together with multi jar: updateCommand and clientCommand require both
        // boxes, and onMultiJarChanged disables this box otherwise.
        syncThreadCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        multiJarPanel.add(syncThreadCheck);
        syncThreadCheck.setBounds(20, 260, 370, 15);

        //---- clientLocaleCombo5 ----
        clientLocaleCombo5.setEditable(true);
        clientLocaleCombo5.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale5Changed(e);
          }
        });
        clientLocaleCombo5.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo5);
        clientLocaleCombo5.setBounds(20, 200, 110, 21);

        //---- clientLocaleCombo6 ----
        clientLocaleCombo6.setEditable(true);
        clientLocaleCombo6.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onClientLocale6Changed(e);
          }
        });
        clientLocaleCombo6.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientLocaleCombo6);
        clientLocaleCombo6.setBounds(20, 230, 110, 21);

        //---- clientJarField5 ----
        clientJarField5.setEditable(false);
        clientJarField5.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField5);
        clientJarField5.setBounds(140, 200, 230, 21);

        //---- clientJarField6 ----
        clientJarField6.setEditable(false);
        clientJarField6.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onCommandFieldFocusLost(e);
          }
        });
        multiJarPanel.add(clientJarField6);
        clientJarField6.setBounds(140, 230, 230, 21);

        //---- clientBrowseButton5 ----
        clientBrowseButton5.setText("jButton2");
        clientBrowseButton5.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton5);
        clientBrowseButton5.setBounds(370, 200, 20, 20);

        //---- clientBrowseButton6 ----
        clientBrowseButton6.setText("jButton2");
        clientBrowseButton6.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseClientJar(e);
          }
        });
        multiJarPanel.add(clientBrowseButton6);
        clientBrowseButton6.setBounds(370, 230, 20, 20);
      }
      tabbedPane.addTab("Multi Jar", multiJarPanel);

      //======== bluetoothPanel ========
      {
        bluetoothPanel.setLayout(null);

        //---- friendlyNameLabel ----
        friendlyNameLabel.setText("Friendly Name:");
        bluetoothPanel.add(friendlyNameLabel);
        friendlyNameLabel.setBounds(20, 20, 90, 15);

        //---- friendlyNameField ----
        friendlyNameField.setText("DefaultName");
        // The friendly name and network host reach the command only while the bluetooth check box
        // is ticked.
        friendlyNameField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onFocusLostRefresh(e);
          }
        });
        bluetoothPanel.add(friendlyNameField);
        friendlyNameField.setBounds(110, 20, 150, 21);

        //---- networkHostLabel ----
        networkHostLabel.setText("Network Host:");
        bluetoothPanel.add(networkHostLabel);
        networkHostLabel.setBounds(20, 50, 90, 15);

        //---- networkHostField ----
        networkHostField.setText("localhost");
        networkHostField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onHostFieldFocusLost(e);
          }
        });
        bluetoothPanel.add(networkHostField);
        networkHostField.setBounds(110, 50, 150, 21);

        //---- startBluetoothButton ----
        startBluetoothButton.setText("Start Nework Server");
        startBluetoothButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            startBluetoothServer(e);
          }
        });
        bluetoothPanel.add(startBluetoothButton);
        startBluetoothButton.setBounds(110, 150, 150, 25);

        //---- bluetoothCheck ----
        bluetoothCheck.setText("Connect to bluetooth network");
        bluetoothCheck.setBorder(BorderFactory.createEmptyBorder());
        bluetoothCheck.setMargin(new Insets(0, 0, 0, 0));
        bluetoothCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        bluetoothPanel.add(bluetoothCheck);
        bluetoothCheck.setBounds(110, 80, 210, 15);
      }
      tabbedPane.addTab("Bluetooth", bluetoothPanel);

      //======== rmsPanel ========
      {
        rmsPanel.setLayout(null);

        //---- rmsMaxSizeLabel ----
        rmsMaxSizeLabel.setText("System storage maximum size:");
        rmsPanel.add(rmsMaxSizeLabel);
        rmsMaxSizeLabel.setBounds(20, 20, 230, 15);

        //---- rmsLocationCheck ----
        rmsLocationCheck.setText("Specify RMS Location:");
        rmsLocationCheck.setToolTipText("Specifiy a custom folder for save games");
        rmsLocationCheck.setBorder(BorderFactory.createEmptyBorder());
        rmsLocationCheck.setMargin(new Insets(0, 0, 0, 0));
        // When unticked, the RMS tab lists and clears stores in the working directory, and the
        // command gets -rms only if multi jar is on.
        rmsLocationCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        rmsPanel.add(rmsLocationCheck);
        rmsLocationCheck.setBounds(20, 80, 180, 15);

        //---- rmsFolderField ----
        rmsFolderField.setEditable(false);
        // Read-only; it is set through browseRmsFolder or from loaded settings.
        rmsPanel.add(rmsFolderField);
        rmsFolderField.setBounds(20, 100, 320, 21);

        //---- rmsBrowseButton ----
        rmsBrowseButton.setText("...");
        rmsBrowseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseRmsFolder(e);
          }
        });
        rmsPanel.add(rmsBrowseButton);
        rmsBrowseButton.setBounds(350, 100, 20, 20);

        //---- rmsMaxSizeField ----
        rmsMaxSizeField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onFieldFocusLost(e);
          }
        });
        // An empty max size adds no -rmsmaxsize option. Any other text is passed on without
        // checking.
        rmsPanel.add(rmsMaxSizeField);
        rmsMaxSizeField.setBounds(20, 40, 80, 21);

        //======== recordStorePanel ========
        {
          recordStorePanel.setLayout(null);
          recordStorePanel.setBorder(BorderFactory.createTitledBorder("Record Stores"));

          //---- deleteRecordsButton ----
          deleteRecordsButton.setText("Delete");
          deleteRecordsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onDeleteRecords(e);
            }
          });
          recordStorePanel.add(deleteRecordsButton);
          deleteRecordsButton.setBounds(120, 200, 90, 25);

          //======== recordStoresScroll ========
          {
            //---- recordStoreTable ----
            recordStoreTable.setModel(new DefaultTableModel(
              new Object[][]{
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
              },
              new String[]{

              }
            ));
            recordStoresScroll.setViewportView(recordStoreTable);
          }
          recordStorePanel.add(recordStoresScroll);
          recordStoresScroll.setBounds(20, 30, 330, 160);

          //---- refreshRecordsButton ----
          refreshRecordsButton.setText("Refresh");
          refreshRecordsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onRecordStoresRefresh(e);
            }
          });
          recordStorePanel.add(refreshRecordsButton);
          refreshRecordsButton.setBounds(20, 200, 90, 25);

          //---- recordClearAllButton ----
          recordClearAllButton.setText("Clear All");
          // Clear All selects every row, deletes those stores and then removes the client folders
          // as well.
          recordClearAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onClearAllRecords(e);
            }
          });
          recordStorePanel.add(recordClearAllButton);
          recordClearAllButton.setBounds(220, 200, 90, 25);
        }
        rmsPanel.add(recordStorePanel);
        recordStorePanel.setBounds(20, 140, 370, 240);
      }
      tabbedPane.addTab("RMS", rmsPanel);

      //======== keyboardPanel ========
      {
        keyboardPanel.setLayout(null);

        //======== keysPanel ========
        {
          keysPanel.setLayout(null);
          keysPanel.setBorder(BorderFactory.createTitledBorder("Keys"));

          //---- keysLeftSoftLabel ----
          keysLeftSoftLabel.setText("Left Soft Key:");
          keysPanel.add(keysLeftSoftLabel);
          keysLeftSoftLabel.setBounds(20, 50, 110, 15);

          //---- keysRightSoftLabel ----
          keysRightSoftLabel.setText("Right Soft Key:");
          keysPanel.add(keysRightSoftLabel);
          keysRightSoftLabel.setBounds(20, 80, 110, 15);

          //---- keysFireLabel ----
          keysFireLabel.setText("Fire/Click:");
          keysPanel.add(keysFireLabel);
          keysFireLabel.setBounds(20, 110, 90, 15);

          //---- lskKeyField ----
          lskKeyField.setEditable(false);
          // Key fields are read-only, so typed characters never land in them. onKeyCaptured writes
          // the pressed key's name instead. The texts set here are what stays when the settings
          // file holds no key entry.
          lskKeyField.setText("VK_F1");
          lskKeyField.addFocusListener(new FocusAdapter() {
            // Turns the field green while it waits for a key press. onKeyFieldFocusLost restores
            // the color.
            public void focusGained(FocusEvent e) {
              onFieldFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
              onKeyFieldFocusLost(e);
            }
          });
          lskKeyField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
              onKeyCaptured(e);
            }
          });
          keysPanel.add(lskKeyField);
          lskKeyField.setBounds(130, 50, 90, 21);

          //---- rskKeyField ----
          rskKeyField.setEditable(false);
          rskKeyField.setText("VK_F2");
          rskKeyField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
              onFieldFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
              onKeyFieldFocusLost(e);
            }
          });
          rskKeyField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
              onKeyCaptured(e);
            }
          });
          keysPanel.add(rskKeyField);
          rskKeyField.setBounds(130, 80, 90, 21);

          //---- fireKeyNameField ----
          fireKeyNameField.setEditable(false);
          fireKeyNameField.setText("VK_ENTER");
          fireKeyNameField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
              onFieldFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
              onKeyFieldFocusLost(e);
            }
          });
          fireKeyNameField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
              onKeyCaptured(e);
            }
          });
          keysPanel.add(fireKeyNameField);
          fireKeyNameField.setBounds(130, 110, 90, 21);

          //---- keyHintLabel ----
          keyHintLabel.setText("Select the text box and press the key to be used.");
          keysPanel.add(keyHintLabel);
          keyHintLabel.setBounds(20, 20, 320, 15);

          //---- starLabel ----
          starLabel.setText("Star (*):");
          keysPanel.add(starLabel);
          starLabel.setBounds(20, 140, 90, 15);

          //---- poundKeyField ----
          poundKeyField.setEditable(false);
          poundKeyField.setText("VK_DIVIDE");
          poundKeyField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
              onFieldFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
              onKeyFieldFocusLost(e);
            }
          });
          poundKeyField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
              onKeyCaptured(e);
            }
          });
          keysPanel.add(poundKeyField);
          poundKeyField.setBounds(130, 170, 90, 21);

          //---- poundLabel ----
          poundLabel.setText("Pound (#):");
          keysPanel.add(poundLabel);
          poundLabel.setBounds(20, 170, 90, 15);

          //---- starKeyField ----
          starKeyField.setEditable(false);
          starKeyField.setText("VK_MULTIPLY");
          starKeyField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
              onFieldFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
              onKeyFieldFocusLost(e);
            }
          });
          starKeyField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
              onKeyCaptured(e);
            }
          });
          keysPanel.add(starKeyField);
          starKeyField.setBounds(130, 140, 90, 21);
        }
        keyboardPanel.add(keysPanel);
        keysPanel.setBounds(20, 20, 360, 320);
      }
      tabbedPane.addTab("Keyboard", keyboardPanel);

      //======== debugPanel ========
      {
        debugPanel.setLayout(null);

        //---- monitorImagesCheck ----
        monitorImagesCheck.setText("Monitor all images (inluding released images)");
        monitorImagesCheck.setBorder(BorderFactory.createEmptyBorder());
        monitorImagesCheck.setMargin(new Insets(0, 0, 0, 0));
        monitorImagesCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        debugPanel.add(monitorImagesCheck);
        monitorImagesCheck.setBounds(20, 30, 360, 15);

        //---- monitorMethodsCheck ----
        monitorMethodsCheck.setText("Monitor method calls (invocation count)");
        monitorMethodsCheck.setBorder(BorderFactory.createEmptyBorder());
        monitorMethodsCheck.setMargin(new Insets(0, 0, 0, 0));
        monitorMethodsCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        debugPanel.add(monitorMethodsCheck);
        monitorMethodsCheck.setBounds(20, 60, 360, 15);

        //---- omitHideNotifyCheck ----
        omitHideNotifyCheck.setText("Omit calls to hideNotify()/showNotify() handlers for interrupts");
        omitHideNotifyCheck.setBorder(BorderFactory.createEmptyBorder());
        omitHideNotifyCheck.setMargin(new Insets(0, 0, 0, 0));
        omitHideNotifyCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        debugPanel.add(omitHideNotifyCheck);
        omitHideNotifyCheck.setBounds(20, 90, 360, 15);

        //======== dojaPanel ========
        {
          dojaPanel.setLayout(null);
          dojaPanel.setBorder(BorderFactory.createTitledBorder("DOJA"));

          //---- httpToFileCheck ----
          httpToFileCheck.setText("Redirect \"http://\" urls to files in jar's folder");
          httpToFileCheck.setBorder(BorderFactory.createEmptyBorder());
          httpToFileCheck.setMargin(new Insets(0, 0, 0, 0));
          httpToFileCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          dojaPanel.add(httpToFileCheck);
          httpToFileCheck.setBounds(20, 30, 330, 15);
        }
        debugPanel.add(dojaPanel);
        dojaPanel.setBounds(20, 170, 370, 130);

        //======== jratPanel ========
        {
          jratPanel.setLayout(null);
          jratPanel.setBorder(BorderFactory.createTitledBorder("JRat Profiler"));

          //---- jratCheck ----
          jratCheck.setText("Enable JRat Profiler");
          jratCheck.setBorder(BorderFactory.createEmptyBorder());
          jratCheck.setMargin(new Insets(0, 0, 0, 0));
          // Ticking adds the profiler agent options and puts the agent jar on the classpath.
          jratCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          jratPanel.add(jratCheck);
          jratCheck.setBounds(20, 30, 330, 15);

          //---- jratNoteLabel ----
          jratNoteLabel.setText("NOTE: JRat Profiler can be used only with JRE 1.5+");
          jratPanel.add(jratNoteLabel);
          jratNoteLabel.setBounds(20, 90, 330, 15);

          //---- openJratReportButton ----
          openJratReportButton.setText("Open JRat latest report");
          openJratReportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              openJratReport(e);
            }
          });
          jratPanel.add(openJratReportButton);
          openJratReportButton.setBounds(20, 60, 180, 25);
        }
        debugPanel.add(jratPanel);
        jratPanel.setBounds(20, 310, 370, 120);

        //---- omitPaintCheck ----
        omitPaintCheck.setText("Omit calls to paint after showNotify()");
        omitPaintCheck.setBorder(BorderFactory.createEmptyBorder());
        omitPaintCheck.setMargin(new Insets(0, 0, 0, 0));
        omitPaintCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        debugPanel.add(omitPaintCheck);
        omitPaintCheck.setBounds(20, 120, 360, 15);

        //======== proguardPanel ========
        {
          proguardPanel.setLayout(null);
          proguardPanel.setBorder(BorderFactory.createTitledBorder("Proguard mapping"));

          //---- proguardFileLabel ----
          proguardFileLabel.setText("File:");
          proguardPanel.add(proguardFileLabel);
          proguardFileLabel.setBounds(10, 30, 30, 15);

          //---- proguardFileField ----
          proguardFileField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onFieldFocusLost(e);
            }
          });
          proguardPanel.add(proguardFileField);
          proguardFileField.setBounds(40, 30, 290, 21);

          //---- proguardBrowseButton ----
          proguardBrowseButton.setText("...");
          proguardBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              browseProguardFile(e);
            }
          });
          proguardPanel.add(proguardBrowseButton);
          proguardBrowseButton.setBounds(340, 30, 20, 20);

          //---- proguardNote ----
          proguardNote.setColumns(20);
          proguardNote.setEditable(false);
          proguardNote.setLineWrap(true);
          proguardNote.setRows(1);
          proguardNote.setText("Note: If empty, <jar name>.map in same folder as jar will be loaded by default");
          proguardNote.setWrapStyleWord(true);
          proguardNote.setBorder(null);
          proguardNote.setOpaque(false);
          proguardPanel.add(proguardNote);
          proguardNote.setBounds(10, 70, 340, 40);
        }
        debugPanel.add(proguardPanel);
        proguardPanel.setBounds(20, 440, 370, 120);

        //---- queueRepaintCheck ----
        queueRepaintCheck.setText("Queue repaint calls");
        queueRepaintCheck.setBorder(BorderFactory.createEmptyBorder());
        queueRepaintCheck.setMargin(new Insets(0, 0, 0, 0));
        queueRepaintCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        debugPanel.add(queueRepaintCheck);
        queueRepaintCheck.setBounds(20, 150, 360, 15);
      }
      tabbedPane.addTab("Debug/Profiling", debugPanel);

      //======== optionsPanel ========
      {
        optionsPanel.setLayout(null);

        //---- systemFontCheck ----
        systemFontCheck.setText("Specify System Font");
        systemFontCheck.setBorder(BorderFactory.createEmptyBorder());
        systemFontCheck.setMargin(new Insets(0, 0, 0, 0));
        systemFontCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        optionsPanel.add(systemFontCheck);
        systemFontCheck.setBounds(20, 30, 350, 15);

        //---- systemFontCombo ----
        systemFontCombo.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        optionsPanel.add(systemFontCombo);
        systemFontCombo.setBounds(60, 50, 310, 21);

        //---- customJvmLabel ----
        customJvmLabel.setText("Custom JVM parameters:");
        optionsPanel.add(customJvmLabel);
        customJvmLabel.setBounds(20, 180, 150, 15);

        //======== customEmuScroll ========
        {

          //---- customEmuArea ----
          customEmuArea.setColumns(20);
          customEmuArea.setRows(5);
          customEmuArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onFieldFocusLost(e);
            }
          });
          customEmuScroll.setViewportView(customEmuArea);
        }
        optionsPanel.add(customEmuScroll);
        customEmuScroll.setBounds(20, 300, 350, 60);

        //---- customEmuLabel ----
        customEmuLabel.setText("Custom Emulator parameters:");
        optionsPanel.add(customEmuLabel);
        customEmuLabel.setBounds(20, 280, 190, 15);

        //======== customJvmScroll ========
        {

          //---- customJvmArea ----
          customJvmArea.setColumns(20);
          customJvmArea.setRows(5);
          customJvmArea.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
              onFieldFocusLost(e);
            }
          });
          customJvmScroll.setViewportView(customJvmArea);
        }
        optionsPanel.add(customJvmScroll);
        customJvmScroll.setBounds(20, 200, 350, 60);

        //---- fontSizeCheck ----
        fontSizeCheck.setText("Specify System Font Size");
        fontSizeCheck.setBorder(BorderFactory.createEmptyBorder());
        fontSizeCheck.setMargin(new Insets(0, 0, 0, 0));
        fontSizeCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        optionsPanel.add(fontSizeCheck);
        fontSizeCheck.setBounds(20, 80, 350, 15);

        //---- smallLabel ----
        smallLabel.setText("Small:");
        optionsPanel.add(smallLabel);
        smallLabel.setBounds(60, 100, 60, 15);

        //---- fontSizeSmallField ----
        fontSizeSmallField.setText("10");
        // Sizes are passed as the typed text inside quotes, with no number check.
        fontSizeSmallField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onFieldFocusLost(e);
          }
        });
        optionsPanel.add(fontSizeSmallField);
        fontSizeSmallField.setBounds(120, 100, 30, 21);

        //---- mediumLabel ----
        mediumLabel.setText("Medium:");
        optionsPanel.add(mediumLabel);
        mediumLabel.setBounds(60, 120, 60, 15);

        //---- fontSizeMediumField ----
        fontSizeMediumField.setText("10");
        fontSizeMediumField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onFieldFocusLost(e);
          }
        });
        optionsPanel.add(fontSizeMediumField);
        fontSizeMediumField.setBounds(120, 120, 30, 21);

        //---- largeLabel ----
        largeLabel.setText("Large:");
        optionsPanel.add(largeLabel);
        largeLabel.setBounds(60, 140, 60, 15);

        //---- fontSizeLargeField ----
        fontSizeLargeField.setText("10");
        fontSizeLargeField.addFocusListener(new FocusAdapter() {
          public void focusLost(FocusEvent e) {
            onFieldFocusLost(e);
          }
        });
        optionsPanel.add(fontSizeLargeField);
        fontSizeLargeField.setBounds(120, 140, 30, 21);
      }
      tabbedPane.addTab("Options", optionsPanel);

      //======== smsPanel ========
      {
        smsPanel.setLayout(null);

        //---- smsNote ----
        smsNote.setColumns(20);
        smsNote.setEditable(false);
        smsNote.setLineWrap(true);
        smsNote.setRows(1);
        smsNote.setText("SMS uses OTA Server from WTK and must be present on your computer to work properly. You can exchange SMS with MIDlets loaded from WTK emulator.");
        smsNote.setWrapStyleWord(true);
        smsNote.setBorder(null);
        smsNote.setOpaque(false);
        smsPanel.add(smsNote);
        smsNote.setBounds(30, 560, 360, 70);

        //---- wtkFolderLabel ----
        wtkFolderLabel.setText("WTK 2.2+ Folder (i.e.: d:\\dev\\j2me\\WTK22):");
        smsPanel.add(wtkFolderLabel);
        wtkFolderLabel.setBounds(60, 50, 320, 15);

        //---- wtkFolderField ----
        wtkFolderField.setEditable(false);
        // Read-only; browseWtkFolder sets it. With SMS on, its value forms the kvem.jar and
        // kenv.zip classpath entries and the kvem.home property.
        smsPanel.add(wtkFolderField);
        wtkFolderField.setBounds(60, 70, 280, 21);

        //---- wtkBrowseButton ----
        wtkBrowseButton.setText("...");
        wtkBrowseButton.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            browseWtkFolder(e);
          }
        });
        smsPanel.add(wtkBrowseButton);
        wtkBrowseButton.setBounds(350, 70, 20, 20);

        //---- smsCheck ----
        smsCheck.setText("Enable SMS");
        smsCheck.setBorder(BorderFactory.createEmptyBorder());
        smsCheck.setMargin(new Insets(0, 0, 0, 0));
        smsCheck.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            onOptionChanged(e);
          }
        });
        smsPanel.add(smsCheck);
        smsCheck.setBounds(20, 30, 340, 15);
      }
      tabbedPane.addTab("SMS", smsPanel);

      //======== jsr184Panel ========
      {
        jsr184Panel.setLayout(null);

        //======== implementationPanel ========
        {
          implementationPanel.setLayout(null);
          implementationPanel.setBorder(BorderFactory.createTitledBorder("Implementation"));

          //---- jogRadio ----
          implementationGroup.add(jogRadio);
          // Both radios share implementationGroup. JOGL adds nothing to the command, while
          // Rasteroid puts jsr184_rasteroid.jar before glemulator.jar on the classpath of both
          // main and client commands.
          jogRadio.setSelected(true);
          jogRadio.setText("JOGL (Java OpenGL)");
          jogRadio.setBorder(BorderFactory.createEmptyBorder());
          jogRadio.setMargin(new Insets(0, 0, 0, 0));
          jogRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          implementationPanel.add(jogRadio);
          jogRadio.setBounds(20, 30, 190, 15);

          //---- rasteroidRadio ----
          implementationGroup.add(rasteroidRadio);
          rasteroidRadio.setText("Rastero\u00efd");
          rasteroidRadio.setBorder(BorderFactory.createEmptyBorder());
          rasteroidRadio.setMargin(new Insets(0, 0, 0, 0));
          rasteroidRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              onOptionChanged(e);
            }
          });
          implementationPanel.add(rasteroidRadio);
          rasteroidRadio.setBounds(20, 50, 190, 15);
        }
        jsr184Panel.add(implementationPanel);
        implementationPanel.setBounds(20, 20, 350, 80);

        //======== jsr184OptionsPanel ========
        {
          jsr184OptionsPanel.setLayout(null);
          jsr184OptionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        }
        jsr184Panel.add(jsr184OptionsPanel);
        jsr184OptionsPanel.setBounds(20, 110, 350, 180);
      }
      tabbedPane.addTab("JSR184 (3D)", jsr184Panel);
    }
    getContentPane().add(tabbedPane, BorderLayout.CENTER);
    // pack sizes the frame from the preferred sizes. Among the tabs, only the General panel sets
    // one (400x650).
    pack();
  }

  private void onClientLocale6Changed(ActionEvent e) {
  }

  private void onClientLocale5Changed(ActionEvent e) {
  }

  private void onGuessDevice(ActionEvent e) {
    guessDevice();
  }

  /**
   * Uses a fresh chooser that starts in the working directory every time. Cancelling leaves the
   * field and the command unchanged.
   */
  private void browseProguardFile(ActionEvent e) {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      proguardFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      updateCommand();
    }
  }

  private void onClientLocale4Changed(ActionEvent e) {
  }

  private void onClientLocale3Changed(ActionEvent e) {
  }

  private void onClientLocale2Changed(ActionEvent e) {
  }

  private void onClientLocale1Changed(ActionEvent e) {
  }

  private void onClientLocale0Changed(ActionEvent e) {
  }

  /**
   * Picks the most recently modified entry under ./JRatOutput, then opens the first .xrat file
   * inside it with the JRat viewer. A missing JRatOutput folder makes listFiles return null; the
   * resulting exception is caught and printed. An empty folder does nothing.
   */
  private void openJratReport(ActionEvent e) {
    try {
      File parent = new File("./JRatOutput");
      File[] list = parent.listFiles();
      File reportDir = null;
      if (list.length > 0) {
        reportDir = list[0];
        for (int i = 0; i < list.length; i++) {
          if (list[i].lastModified() > reportDir.lastModified()) {
            reportDir = list[i];
          }
        }
        // listFiles returns entries in no set order, so when there are several .xrat files, any
        // one of them may be opened.
        list = reportDir.listFiles();
        for (int i = 0; i < list.length; i++) {
          if (list[i].getName().endsWith(".xrat")) {
            startProcess("javaw -jar " + "shiftone-jrat.jar" + " ui " + list[i].getAbsolutePath());
            break;
          }
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * exitValue throws IllegalThreadStateException while the previous process is still running,
   * which skips the start below. On the first call, or after that process has ended, a new editor
   * process is started.
   */
  private void launchCustomDevices(ActionEvent e) {
    try {
      if (deviceProcess != null) deviceProcess.exitValue();
      deviceProcess = startProcess("javaw -cp ./glemulator.jar emulator.CustomDevicesFrame");
    }
    catch (IllegalThreadStateException ex) {
    }
    catch (Exception ex2) {
      ex2.printStackTrace();
    }
  }

  private void browseWtkFolder(ActionEvent e) {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    // Directories only, because the field holds the WTK base folder from which the wtklib paths
    // are built.
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle("Select base folder of WTK...");
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      wtkFolderField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      updateCommand();
    }
  }

  private void onTabChanged(ChangeEvent e) {
    if (tabbedPane.getSelectedComponent() == rmsPanel) {
      refreshRecordStores();
    }
  }

  /**
   * Selecting all rows first lets deleteSelectedRecordStores handle every store. With an empty
   * table, only the client folders are removed.
   */
  private void onClearAllRecords(ActionEvent e) {
    if (recordStoreTable.getRowCount() > 0)
      recordStoreTable.setRowSelectionInterval(0, recordStoreTable.getRowCount() - 1);
    deleteSelectedRecordStores();
    deleteClientFolders();
  }

  private void onDeleteRecords(ActionEvent e) {
    deleteSelectedRecordStores();
  }

  private void onRecordStoresRefresh(ActionEvent e) {
    refreshRecordStores();
  }

  private void onJarChanged(ActionEvent
      e) {
    updateCommand();
  }

  private void onFieldFocusLost(FocusEvent e) {
    updateCommand();
  }

  /**
   * Undoes the green highlight set by onFieldFocusGained, using the look and feel's inactive text
   * field color or light gray when there is none. It then rebuilds the command so the captured key
   * is included.
   */
  private void onKeyFieldFocusLost(FocusEvent e) {
    JTextField field = (JTextField) e.getSource();
    Color color = UIManager.getColor("TextField.inactiveBackground");
    field.setBackground(color != null ? color : Color.lightGray);
    updateCommand();
  }

  private void onFieldFocusGained(FocusEvent e) {
    ((JTextField) e.getSource()).setBackground(Color.green);
  }

  /**
   * Finds which key field raised the event and writes the key's name from KeyMapping into it. Any
   * key is accepted, including one already assigned to another field.
   */
  private void onKeyCaptured(KeyEvent e) {
    for (Enumeration enumeration = this.keyFields.keys(); enumeration.hasMoreElements(); ) {
      String keyPropName = (String) enumeration.nextElement();
      JTextField field = (JTextField) this.keyFields.get(keyPropName);
      if (field == e.getSource()) {
        field.setText("" + KeyMapping.getKeyName(e.getKeyCode()));
      }
    }
  }

  private void onPhoneFamilySelected(ActionEvent e) {
  }

  private void onHostFieldFocusLost(FocusEvent e) {
    updateCommand();
  }

  private void onFocusLostRefresh(FocusEvent e) {
    updateCommand();
  }

  /**
   * Starts the network server in this launcher's own process, not in the emulator it launches, so
   * it runs until the launcher exits.
   */
  private void startBluetoothServer(ActionEvent e) {
    try {
      BluetoothNetwork.start();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Client fields become editable, and client locales and the sync box enabled, only while multi
   * jar is ticked. The constructor calls this with a null event, so the body must not use e.
   */
  private void onMultiJarChanged(ActionEvent e) {
    for (int i = 0; i < this.clientLocales.length; i++) {
      this.clientFields[i].setEditable(this.multiJarCheck.isSelected());
      this.clientLocales[i].setEnabled(this.multiJarCheck.isSelected());
    }
    this.syncThreadCheck.setEnabled(this.multiJarCheck.isSelected());
    updateCommand();
  }

  /**
   * On cancel, file stays "" and is still written, which clears that slot. The slot is found by
   * comparing the event source with each browse button.
   */
  private void browseClientJar(ActionEvent e) {
    initFileChooser();
    String file = "";
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      file = fileChooser.getSelectedFile().getAbsolutePath();
    }
    if (e.getSource() == clientBrowseButton0) clientJarField0.setText(file);
    else if (e.getSource() == clientBrowseButton1) clientJarField1.setText(file);
    else if (e.getSource() == clientBrowseButton2) clientJarField2.setText(file);
    else if (e.getSource() == clientBrowseButton3) clientJarField3.setText(file);
    else if (e.getSource() == clientBrowseButton4) clientJarField4.setText(file);
    else if (e.getSource() == clientBrowseButton5) clientJarField5.setText(file);
    else if (e.getSource() == clientBrowseButton6) clientJarField6.setText(file);
    updateCommand();
  }

  private void browseRmsFolder(ActionEvent e) {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    // Directories only; the chosen absolute path feeds -rms and the parent of the clientN folders.
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setDialogTitle("Select folder to store save games (RMS)...");
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      rmsFolderField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      updateCommand();
    }
  }

  private void onLogOptionChanged(ActionEvent e) {
    updateCommand();
  }

  private void browseLogFile(ActionEvent e) {
    JFileChooser fileChooser = new JFileChooser(new File("."));
    // Uses a save dialog, so a log file that does not exist yet can be chosen.
    if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      logFileField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      updateCommand();
    }
  }

  private void onLocaleChanged(ActionEvent e) {
    updateCommand();
  }

  private void onCommandFieldFocusLost(FocusEvent e) {
    updateCommand();
  }

  private void onOptionChanged(ActionEvent e) {
    updateCommand();
  }

  private void onOpenHelp(ActionEvent e) {
    GLEmulator.showHelpFile();
  }

  /**
   * The null check covers combo events that fire with no selection while the list is cleared or
   * refilled. The device's defines overwrite the property fields, ApiRegistry is reset and updated
   * from the device, and the table is redrawn so each row reads isEnabled again. User ticks stay
   * in checked.
   */
  private void onDeviceSelected(ActionEvent e) {
    if (deviceCombo.getSelectedItem() != null) {
      DeviceDefinition dev = DeviceLoader.findDevice((String) deviceCombo.getSelectedItem());
      loadSystemFields(dev.defines);
      ApiRegistry.resetAll();
      ApiRegistry.updateFromProperties(dev);
      deviceModel.refreshTable();
      updateCommand();
    }
  }

  /**
   * Saves settings before System.exit, as closing the window does through onWindowClosing.
   */
  private void onExit(ActionEvent e) {
    saveSettings();
    System.exit(0);
  }

  /**
   * Checks that every filled client jar exists before starting anything. Each missing jar is
   * listed with its locale, and the missing jar that comes last in slot order gets focus. It then
   * starts each command and writes the same commands into a temporary .bat file, whose path the
   * main emulator receives with -cmdfile.
   */
  private void onLaunch(ActionEvent e) {
    try {
      if (multiJarCheck.isSelected()) {
        String problem = "";
        for (int i = 0; i < clientFields.length; i++) {
          if (clientFields[i].getText().length() > 0) {
            String jar = clientFields[i].getText();
            if (!new File(jar).exists()) {
              // Adds one line per missing jar; for example, "fr (French) - C:\a.jar".
              problem += clientLocales[i].getSelectedItem() + " - " + jar + "\n";
              tabbedPane.setSelectedComponent(multiJarPanel);
              clientFields[i].requestFocus();
            }
          }
        }
        if (!problem.equals("")) {
          JOptionPane.showMessageDialog(this, "The following jars do not exist:\n" + problem, "Multi Jar", JOptionPane.ERROR_MESSAGE);
          return;
        }
      }
      // createTempFile gives a unique name in the system temp folder that starts with LaunchPadCmd
      // and ends with .bat.
      File tmpFile = File.createTempFile("LaunchPadCmd", ".bat");
      PrintStream printStream = new PrintStream(new FileOutputStream(tmpFile));
      String command = commandArea.getText() + " -cmdfile " + quote(tmpFile.getAbsolutePath());
      launchProcess = startProcess(command);
      // Each line repeats the exact string given to startProcess, so running the file starts the
      // same set of processes again.
      printStream.println("cmd /c start " + command);
      if (multiJarCheck.isSelected()) {
        for (int i = 0; i < clientFields.length; i++) {
          String cmd = clientCommand(i);
          if (cmd.length() > 0) {
            // The client's RMS folder is created first. mkdir does nothing if it already exists,
            // and it creates only the last level of the path.
            new File(rmsFolderField.getText() + File.separator + "client" + i).mkdir();
            startProcess(cmd);
            printStream.println("cmd /c start " + cmd);
          }
        }
      }
      // A closing exit line ends the cmd session that runs the script.
      printStream.println("exit");
      printStream.close();
      // Moves the launched jar to the top of the history and reselects it, which fires
      // onJarChanged and rebuilds the command.
      Object jar = jarCombo.getSelectedItem();
      if (jar != null) {
        jarCombo.removeItem(jar);
        jarCombo.insertItemAt(jar, 0);
        jarCombo.setSelectedIndex(0);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Removes every earlier copy of the chosen path, walking backwards so that removals do not shift
   * indexes still to be checked. It then puts the path at the top and selects it, so the history
   * holds each path once.
   */
  private void browseJar(ActionEvent e) {
    initFileChooser();
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String file = fileChooser.getSelectedFile().getAbsolutePath();
      for (int i = jarCombo.getItemCount() - 1; i >= 0; i--) {
        if (jarCombo.getItemAt(i).equals(file)) {
          jarCombo.removeItemAt(i);
        }
      }
      jarCombo.insertItemAt(file, 0);
      jarCombo.setSelectedIndex(0);
      updateCommand();
    }
  }

  private void onWindowClosing(WindowEvent e) {
    saveSettings();
  }

  /**
   * All setup happens in the constructor, including loading settings and starting the device file
   * watcher; show only makes the frame visible.
   */
  public static void main(String[] args) throws Exception {
    new LaunchPad().show();
  }

  private JPanel buttonPanel;
  private JTabbedPane tabbedPane;
  private JPanel generalPanel;
  private JLabel deviceLabel;
  private JLabel jarLabel;
  private JLabel commandLabel;
  private JScrollPane commandScroll;
  /**
   * Holds the command that the user sees and can edit; updateCommand overwrites it, and onLaunch
   * reads it back.
   */
  private JTextArea commandArea;
  private JLabel apiListLabel;
  private JPanel customPropsPanel;
  private JTextField screenWidthField;
  private JTextField screenHeightField;
  private JLabel screenWidthLabel;
  private JLabel screenHeightLabel;
  private JLabel leftSoftKeyLabel;
  private JLabel rightSoftKeyLabel;
  private JLabel upLabel;
  private JLabel downLabel;
  private JTextField leftSoftKeyField;
  private JTextField rightSoftKeyField;
  private JTextField upKeyField;
  private JTextField downKeyField;
  private JTextField leftKeyField;
  private JTextField rightKeyField;
  private JLabel leftLabel;
  private JLabel rightLabel;
  private JLabel fireLabel;
  private JCheckBox quietCheck;
  private JTextField logFileField;
  private JPanel multiJarPanel;
  private JScrollPane multiJarNoteScroll;
  private JTextArea multiJarNote;
  private JTextField clientJarField0;
  private JButton clientBrowseButton0;
  private JTextField clientJarField1;
  private JButton clientBrowseButton1;
  private JTextField clientJarField2;
  private JButton clientBrowseButton2;
  private JTextField clientJarField3;
  private JTextField clientJarField4;
  private JButton clientBrowseButton3;
  private JButton clientBrowseButton4;
  private JComboBox clientLocaleCombo0;
  private JComboBox clientLocaleCombo1;
  private JComboBox clientLocaleCombo2;
  private JComboBox clientLocaleCombo3;
  private JComboBox clientLocaleCombo4;
  private JCheckBox syncThreadCheck;
  private JComboBox clientLocaleCombo5;
  private JComboBox clientLocaleCombo6;
  private JTextField clientJarField5;
  private JTextField clientJarField6;
  private JButton clientBrowseButton5;
  private JButton clientBrowseButton6;
  private JPanel bluetoothPanel;
  /**
   * Used for -rms and as the parent of the clientN folders in clientCommand and onLaunch, even
   * while the RMS location box is off.
   */
  private JTextField rmsFolderField;
  private JButton recordClearAllButton;
  private JCheckBox omitHideNotifyCheck;
  private JCheckBox omitPaintCheck;
  private JCheckBox systemFontCheck;
  private JTextField fontSizeSmallField;
  private JLabel mediumLabel;
  private JTextField fontSizeMediumField;
  private JTextField fontSizeLargeField;
  private JCheckBox httpToFileCheck;
  private JTextField proguardFileField;
  private JButton proguardBrowseButton;
  private JTextArea proguardNote;
  private JCheckBox queueRepaintCheck;
  private JRadioButton jogRadio;
  private JPanel smsPanel;
  private JTextArea smsNote;
  private JTextField wtkFolderField;
  private JButton wtkBrowseButton;
  private JCheckBox smsCheck;
  private JLabel wtkFolderLabel;
  private JLabel customJvmLabel;
  private JScrollPane customJvmScroll;
  private JTextArea customJvmArea;
  private JLabel customEmuLabel;
  private JScrollPane customEmuScroll;
  private JTextArea customEmuArea;
}
