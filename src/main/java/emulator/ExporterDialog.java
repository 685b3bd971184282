/*
 * Modal dialog that runs a chosen BeanShell script to export an object. It lists the .bsh files in
 * a folder beside an output filename. Export binds the object from setObject and the filename text
 * into the shared console interpreter, sources the selected script, calls its export(object,
 * filename) and shows the String it returns. The folder and file are static, so a new dialog
 * reopens with the last choices, and each chooser or Refresh action rebuilds the fields and list
 * through refreshScripts.
 */
package emulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public
class
ExporterDialog
extends JDialog
{
  /**
   * Shared by every dialog in the run; the relative defaults resolve against the working directory
   * when shown as absolute paths.
   */
  static File scriptFolder = new File(".");
  static File exportFile = new File("exportdata.txt");

  /**
   * Bare .bsh file names found in scriptFolder, handed to the JList by setListData.
   */
  Vector scriptNames = new Vector();
  /**
   * Bound to the script variable object on export; null until setObject is called.
   */
  Object exportObject;
  
  /** Creates new form ExporterDialog */
  public
  ExporterDialog(Frame parent)
  {
    super(parent, true);
    initComponents();
    
    // Runs after initComponents because it writes into the text fields, list and button created
    // there.
    refreshScripts();
  }

  public
  void
  setObject(Object object)
  {
    exportObject = object;
  }

  void
  refreshScripts()
  {
    scriptFolderField.setText(scriptFolder.getAbsolutePath());
    // This overwrites any filename typed into the field with exportFile, and it is the field's
    // text, not exportFile, that runExportScript passes on.
    exportFileField.setText(exportFile.getAbsolutePath());
    
    try
    {
      scriptNames.clear();

      // listFiles gives null when scriptFolder is not a readable directory; the loop then throws,
      // and the catch leaves the list and the Export button as they were.
      File[] files = scriptFolder.listFiles();
      for (int i = 0;  i < files.length;  i++)
      {
        // Case-sensitive match. Only bare names are kept; runExportScript joins them back onto
        // scriptFolder.
        if (files[i].getName().endsWith(".bsh"))
        {
          scriptNames.add(files[i].getName());
        }
      }

      scriptList.setListData(scriptNames);
      exportButton.setEnabled(scriptNames.size() > 0);
    }
    catch (Exception ex)
    {
      // ignore
    }
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    southPanel = new JPanel();
    exportButton = new JButton();
    cancelButton = new JButton();
    scriptScrollPane = new JScrollPane();
    scriptList = new JList();
    northPanel = new JPanel();
    scriptFolderLabel = new JLabel();
    scriptFolderField = new JTextField();
    scriptFolderBrowseButton = new JButton();
    descriptionLabel = new JLabel();
    refreshButton = new JButton();
    filenameLabel = new JLabel();
    exportFileField = new JTextField();
    exportFileBrowseButton = new JButton();

    setTitle("Exporter");
    // Closing the window calls an empty handler, so the dialog's default close behaviour, hiding
    // it, is all that happens.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        onWindowClosing(evt);
      }
    });

    exportButton.setText("Export");
    exportButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        runExportScript(evt);
      }
    });

    southPanel.add(exportButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancel(evt);
      }
    });

    southPanel.add(cancelButton);

    getContentPane().add(southPanel, java.awt.BorderLayout.SOUTH);

    // Preferred sizes feed pack(), so this 500 by 250 area and northPanel's 80 height decide the
    // dialog's size.
    scriptScrollPane.setPreferredSize(new Dimension(500, 250));
    scriptScrollPane.setViewportView(scriptList);

    getContentPane().add(scriptScrollPane, java.awt.BorderLayout.CENTER);

    // With no layout manager, each child below is placed only by its setBounds call: the filename
    // row at y 10, the folder row at y 40 and the description at y 60.
    northPanel.setLayout(null);

    northPanel.setPreferredSize(new Dimension(100, 80));
    northPanel.setRequestFocusEnabled(false);
    scriptFolderLabel.setText("Script folder:");
    northPanel.add(scriptFolderLabel);

    scriptFolderLabel.setBounds(10, 40, 90, 15);

    northPanel.add(scriptFolderField);

    scriptFolderField.setBounds(100, 40, 210, 21);

    scriptFolderBrowseButton.setText("...");
    scriptFolderBrowseButton.setPreferredSize(new Dimension(20, 25));
    scriptFolderBrowseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chooseScriptFolder(evt);
      }
    });

    northPanel.add(scriptFolderBrowseButton);

    scriptFolderBrowseButton.setBounds(310, 40, 20, 20);

    descriptionLabel.setText("Choose BeanShell script (*.bsh) below to use for export:");
    northPanel.add(descriptionLabel);

    descriptionLabel.setBounds(10, 60, 330, 20);

    refreshButton.setText("Refresh");
    refreshButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        refresh(evt);
      }
    });

    northPanel.add(refreshButton);

    refreshButton.setBounds(340, 40, 73, 20);

    filenameLabel.setText("Filename:");
    northPanel.add(filenameLabel);

    filenameLabel.setBounds(10, 10, 90, 15);

    northPanel.add(exportFileField);

    exportFileField.setBounds(100, 10, 210, 21);

    exportFileBrowseButton.setText("...");
    exportFileBrowseButton.setPreferredSize(new Dimension(20, 25));
    exportFileBrowseButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        chooseExportFile(evt);
      }
    });

    northPanel.add(exportFileBrowseButton);

    exportFileBrowseButton.setBounds(310, 10, 20, 20);

    getContentPane().add(northPanel, java.awt.BorderLayout.NORTH);

    pack();
  }

  private void chooseExportFile (ActionEvent evt)
  {
    JFileChooser chooser = new JFileChooser(exportFile);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      exportFile = chooser.getSelectedFile();
      refreshScripts();
    }
  }

  private void chooseScriptFolder (ActionEvent evt)
  {
    JFileChooser chooser = new JFileChooser(scriptFolder);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Select folder containing exporters...");
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
    {
      scriptFolder = chooser.getSelectedFile();
      refreshScripts();
    }
  }

  private void cancel (ActionEvent evt)
  {
    // Only releases the dialog; the static folder and file keep the user's choices for the next
    // one.
    dispose();
  }

  private void refresh (ActionEvent evt)
  {
    refreshScripts();
  }

  private void runExportScript (ActionEvent evt)
  {
    try
    {
      // Both variables are set before the script is sourced and stay set in the shared interpreter
      // afterwards.
      ConsoleFrame.getInstance().interpreter.set("object", exportObject);
      ConsoleFrame.getInstance().interpreter.set("filename", exportFileField.getText());
      // List entries are bare names, so the folder's absolute path is joined back on: folder
      // /home/u/ex and entry xml.bsh give /home/u/ex/xml.bsh.
      String scriptPath = scriptFolder.getAbsolutePath() + "/" + scriptList.getSelectedValue();
      ConsoleFrame.getInstance().console.print("executing " + scriptPath, new Color(0x00, 0x80, 0x00));
      ConsoleFrame.getInstance().console.println();
      // Sourcing must come first so that export is defined before the eval calls it.
      ConsoleFrame.getInstance().interpreter.source(scriptPath);
      ConsoleFrame.getInstance().interpreter.eval("ret = export(object, filename);");
      // The script's export must return a String; any other value makes this cast throw and sends
      // the export into the catch.
      String result = (String) ConsoleFrame.getInstance().interpreter.get("ret");
      ConsoleFrame.getInstance().console.print(result, new Color(0x00, 0x80, 0x00));
      ConsoleFrame.getInstance().console.println();
      JOptionPane.showMessageDialog(this, result);
    }
    catch (Exception ex)
    {
      // Any failure, whether in sourcing, in the script or in the cast, reaches only standard
      // error, and no message dialog is shown.
      ex.printStackTrace();
    }
  }

  private void onWindowClosing (WindowEvent evt)
  {
  }

  public static void main(String args[])
  {
  }
    
  private JButton exportFileBrowseButton;
  private JButton scriptFolderBrowseButton;
  private JButton cancelButton;
  private JButton exportButton;
  private JButton refreshButton;
  private JLabel scriptFolderLabel;
  private JLabel descriptionLabel;
  private JLabel filenameLabel;
  private JList scriptList;
  private JPanel southPanel;
  private JPanel northPanel;
  private JScrollPane scriptScrollPane;
  private JTextField exportFileField;
  private JTextField scriptFolderField;
    
}
