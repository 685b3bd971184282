/*
 * Manages the macros of the current midlet, each kept as a text file in a folder, through a list
 * with record, play, rename and delete controls. The static mode and currentMacro are shared with
 * recordEvent, a static entry point that adds events only while recording. Playback runs
 * Macro.execute on its own thread and restores the stopped state on the Swing event thread. The
 * list is filled from files accepted by MacroFileFilter, names map to paths through fileFor, and
 * saveAll rewrites every file; updateButtons runs after each action to match the controls to mode
 * and selection.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Fenêtre de gestion des macros
 */
class MacroFrame extends JFrame implements Runnable {

    /**
     * Values used: 0 stopped, 1 recording (set by onRecord, checked by recordEvent), 2 playing
     * (set by playMacro); run and onStop set it back to 0.
     */
    static public int mode = 0;                    // Mode = enregistrement ou lecture
    /**
     * Static so that recordEvent, which has no frame instance, reaches the macro being recorded;
     * it is not cleared when a recording or playback ends.
     */
    static public Macro currentMacro;              // En cours d'enregistrement ou de lecture
    /**
     * Non-null only while a playback thread runs; playMacro starts no other playback until run
     * clears it.
     */
    static public Thread playThread;               // Pour lire la macro
    /**
     * Starts as GLEmulator.rmsFolder and is changed by setFolder; fileFor and loadMacros resolve
     * every macro file against it.
     */
    private String folder;                         // Dossier des RMS
    /**
     * The midlet class name; it scopes both the paths fileFor builds and the files MacroFileFilter
     * accepts, so each midlet sees only its own macros.
     */
    private String prefix;                         // Prefixe des macros

    // Création de la frame
    public MacroFrame() {
        // Components must exist before the model is set and before reloadMacros calls
        // updateButtons on them.
        buildUi();
        macroList.setModel(new DefaultListModel());
        // Folder and prefix are set before reloadMacros because loading builds its filter and
        // paths from them.
        folder = GLEmulator.rmsFolder;
        prefix = GLEmulator.midletClassName;
        reloadMacros();
    }

    // Enregistre un événement dans la macro en cours d'enregistrement
    static public void recordEvent(String module, String event) {
        // Events that arrive in mode 2 are dropped, so a macro being replayed does not record into
        // itself; with no current macro nothing is kept.
        if (currentMacro != null && mode == 1) {
            LogFrame.println("MacroFrame.recordEvent " + module);
            currentMacro.addEvent(module, event);
        }
    }

    // Joue la macro sélectionné
    protected void playMacro(boolean fastPlay) {
        Macro macro = (Macro) macroList.getSelectedValue();
        // A running playback or an empty selection leaves the state as it is and only refreshes
        // the buttons.
        if (playThread == null && macro != null) {
            currentMacro = macro;
            // The flag is set on the macro before the thread starts, so execute sees it from the
            // first event.
            currentMacro.fastPlay = fastPlay;
            mode = 2;
            playThread = new Thread(this);
            playThread.start();
        }
        updateButtons();
    }

    // Lit la macro
    public void run() {
        // Runs on playThread, not on the Swing thread, so execute may wait between events without
        // freezing the window.
        LogFrame.println("Play macro " + currentMacro);
        currentMacro.execute();
        LogFrame.println("End of macro " + currentMacro);
        // The reset is posted to the event thread so Swing components are touched only there;
        // clearing playThread is what lets the next playMacro start.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mode = 0;
                playThread = null;
                updateButtons();
            }
        });
    }

    //--- Les composants d'interface ---//

    private void buildUi() {
        // Every component is created before any is configured, since the listeners and layout
        // below refer to them.
        topPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        newButton = new JButton();
        deleteButton = new JButton();
        secondSeparator = new JSeparator();
        playFastButton = new JButton();
        playButton = new JButton();
        stopButton = new JButton();
        recordButton = new JButton();
        firstSeparator = new JSeparator();
        folderButton = new JButton();
        reloadButton = new JButton();
        viewButton = new JButton();
        listScrollPane = new JScrollPane();
        macroList = new JList();
        statusPanel = new JPanel();
        statusLabel = new JLabel();

        setTitle("Macros");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });

        nameLabel.setText("Name:");
        topPanel.add(nameLabel);

        nameField.setPreferredSize(new Dimension(100, 21));
        nameField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNameEntered(evt);
            }
        });
        topPanel.add(nameField);

        newButton.setText("New");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNew(evt);
            }
        });
        topPanel.add(newButton);

        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onDelete(evt);
            }
        });
        topPanel.add(deleteButton);

        secondSeparator.setOrientation(SwingConstants.VERTICAL);
        secondSeparator.setPreferredSize(new Dimension(2, 30));
        topPanel.add(secondSeparator);

        playFastButton.setText("Play Fast");
        playFastButton.setToolTipText("Replay macro without waiting between events");
        playFastButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPlayFast(evt);
            }
        });
        topPanel.add(playFastButton);

        playButton.setText("   Play   ");
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onPlay(evt);
            }
        });
        topPanel.add(playButton);

        stopButton.setText("Stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onStop(evt);
            }
        });
        topPanel.add(stopButton);

        recordButton.setText("Record");
        recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onRecord(evt);
            }
        });
        topPanel.add(recordButton);

        firstSeparator.setOrientation(SwingConstants.VERTICAL);
        firstSeparator.setPreferredSize(new Dimension(2, 30));
        topPanel.add(firstSeparator);

        folderButton.setText("Folder");
        folderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onChooseFolder(evt);
            }
        });
        topPanel.add(folderButton);

        reloadButton.setText("Reload");
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onReload(evt);
            }
        });
        topPanel.add(reloadButton);

        viewButton.setText("View");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onView(evt);
            }
        });
        topPanel.add(viewButton);

        getContentPane().add(topPanel, BorderLayout.NORTH);

        // Selecting a row copies its name into nameField, which onNameEntered then uses for
        // renaming.
        macroList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                onSelectionChanged(evt);
            }
        });
        listScrollPane.setViewportView(macroList);
        getContentPane().add(listScrollPane, BorderLayout.CENTER);

        statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        statusLabel.setText("Stopped");
        statusLabel.setOpaque(true);
        statusPanel.add(statusLabel);

        statusLabel.getAccessibleContext().setAccessibleName("jPanel2");
        getContentPane().add(statusPanel, BorderLayout.SOUTH);

        // Sizes the window from the preferred sizes set above, such as the 100-pixel name field
        // and the 30-pixel separators.
        pack();
    }

    /**
     * Play Fast and Play differ only in the fastPlay flag passed to playMacro.
     */
    private void onPlayFast(ActionEvent evt) { // Rejeu rapide
        playMacro(true);
    }

    /**
     * Opens the selected macro's file in an external editor; with no selection nothing happens.
     */
    private void onView(ActionEvent evt) { // Affiche le code dans le bloc-notes
        Macro macro = (Macro) macroList.getSelectedValue();
        if (macro == null)
            return;
        editMacro(macro);
    }

    // Recharge la liste
    private void onReload(ActionEvent evt) {
        reloadMacros();
    }

    // Permet d'indiquer le dossier des RMS pour les macros
    private void onChooseFolder(ActionEvent evt) {
        // Appelle le choix du dossier
        JFileChooser chooser = new JFileChooser(folder);
        // Only directories can be picked; on approval setFolder reloads the list from the chosen
        // folder, and on cancel the folder stays.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle("Select folder containing macros...");
        FileFilter filter = chooser.getAcceptAllFileFilter();
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);
        if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION)
            setFolder(chooser.getSelectedFile().getAbsolutePath());
        updateButtons();
    }

    private void onDelete(ActionEvent evt) { // Supprime un macro
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        Macro macro = (Macro) macroList.getSelectedValue();

        // Deletion happens only on a yes answer, and it removes the file as well as the list
        // entry.
        if (macro != null)
            if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete macro " + macro.name + " ?",
                "Delete Macro Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) ==
                JOptionPane.YES_OPTION)
                deleteMacro(macro);
        updateButtons();
    }

    /**
     * Fired when Enter is pressed in nameField; with no selection the typed text is ignored.
     */
    private void onNameEntered(ActionEvent evt) { // Change le nom de la macro
        Macro macro = (Macro) macroList.getSelectedValue();

        if (macro != null)
            renameMacro(macro, nameField.getText());
        updateButtons();
    }

    private void onSelectionChanged(ListSelectionEvent evt) { // Sélectionne un autre macro
        Macro macro = (Macro) macroList.getSelectedValue();

        if (macro != null)
            nameField.setText(macro.name);
        updateButtons();
    }

    /**
     * The typed text is the base for uniqueName, so a name already listed gets a number appended;
     * saveAll then writes the new, empty macro to its file along with all the others.
     */
    private void onNew(ActionEvent evt) { // Nouveau macro
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        String baseName = nameField.getText();
        Macro newMacro = new Macro(uniqueName(baseName));

        list.addElement(newMacro);
        macroList.setSelectedValue(newMacro, true);
        saveAll();
        updateButtons();
    }

    private void onPlay(ActionEvent evt) { // Joue la macro
        playMacro(false);
    }

    private void onStop(ActionEvent evt) { // Arrête l'enregistrement ou la lecture du macro
        // Read before mode is cleared, since it decides whether the recorded events need saving.
        boolean wasRecording = (mode == 1);

        mode = 0;
        // The last recorded or played macro is stopped whatever the mode was; only a recording is
        // followed by saveAll.
        if (currentMacro != null)
            currentMacro.stop();
        if (wasRecording)
            saveAll();
        updateButtons();
    }

    private void onRecord(ActionEvent evt) { // Commence l'enregistrement du macro
        Macro macro = (Macro) macroList.getSelectedValue();

        // Recording starts only when stopped; the macro's earlier events are discarded and
        // lastEventTime is set to the moment recording begins.
        if (mode == 0 && macro != null) {
            macro.events.clear();
            currentMacro = macro;
            mode = 1;
            macro.lastEventTime = System.currentTimeMillis();
        }
        updateButtons();
    }

    // Met à jour les composants en fonction de la liste des macros
    public void updateButtons() {
        // Rules: Stop only while active; Play and Play Fast need a selected macro with at least
        // one event and no active mode; Record, Delete and View need a selection and no active
        // mode; Folder and Reload are locked while active; New is always enabled.
        Macro macro = (Macro) macroList.getSelectedValue();
        boolean noSelection = (macro == null);
        boolean isActive = (mode != 0);
        boolean isDisabled = isActive || noSelection;
        boolean isInvalid =
            noSelection || (macro == null) || ((macro != null) && macro.events.size() == 0);

        stopButton.setEnabled(isActive);
        playFastButton.setEnabled(!isDisabled && !isInvalid);
        playButton.setEnabled(!isDisabled && !isInvalid);
        recordButton.setEnabled(!isDisabled);
        folderButton.setEnabled(!isActive);
        newButton.setEnabled(true);
        deleteButton.setEnabled(!isDisabled);
        viewButton.setEnabled(!isDisabled);
        reloadButton.setEnabled(!isActive);

        macroList.repaint();
        // The status follows mode; for example mode 2 on a macro named intro shows "Playing
        // intro...".
        if (mode == 2 && currentMacro != null)
            statusLabel.setText("Playing " + currentMacro.getName() + "...");
        else if (mode == 1 && currentMacro != null)
            statusLabel.setText("Recording " + currentMacro.getName() + "...");
        else
            statusLabel.setText("Stopped.");
    }

    private void onWindowClosing(WindowEvent evt) {
    }

    //--- Gestion de la liste ---//

    // Efface la liste.
    public void clearList() {
        // Only the list is emptied; the macro files on disk stay.
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        list.removeAllElements();
        updateButtons();
    }

    // Efface la liste et recharge les macros depuis le dossier
    public void reloadMacros() {
        // The folder's contents replace the list, so changes to listed macros that were not saved
        // are lost.
        clearList();
        loadMacros();
        updateButtons();
    }

    // Enlève le macro de la liste et du disque.
    private void deleteMacro(Macro macro) {
        // The list entry goes first, then the file that fileFor gives for the macro's current
        // name.
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        list.removeElement(macro);
        File file = new File(fileFor(macro.getName()));
        file.delete();
        updateButtons();
    }

    // Renomme un macro.
    private void renameMacro(Macro macro, String newName) {
        // An unchanged name does nothing; otherwise the new name goes through uniqueName, which
        // checks every list entry, this macro included, and the file is moved from the old name's
        // path to the new one.
        if (newName.equals(macro.getName()))
            return;
        String oldName = macro.getName();
        macro.setName(uniqueName(newName));
        File oldFile = new File(fileFor(oldName));
        oldFile.renameTo(new File(fileFor(macro.getName())));
        updateButtons();
    }

    // Retourne un nom de macro qui n'existe pas déjà dans la liste.
    private String uniqueName(String baseName) {
        // Names are tried as base, base2, base3 and so on, ignoring case; with intro and Intro2
        // listed, base intro yields intro3.
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        String result = baseName;
        int n = 2;
        boolean isSame = true;
        while (isSame) {
            isSame = false;
            for (int i = 0; i < list.size(); i++)
                if (((Macro) list.get(i)).getName().compareToIgnoreCase(result) == 0)
                    isSame = true;
            if (isSame) {
                result = baseName + n;
                n++;
            }
        }
        return result;
    }

    // Ouvre le bloc-note pour voir le source du macro.
    public void editMacro(Macro macro) {
        if (macro == null)
            return;
        // Runs the notepad program with the macro's file path as its only argument; a launch
        // failure is printed and otherwise ignored.
        String[] commands = {"notepad", ""};
        commands[1] = fileFor(macro.getName());
        try {
            Runtime.getRuntime().exec(commands);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Retourne le nom du fichier du macro en fonction de son nom.
    String fileFor(String name) {
        // For example, folder "rms", prefix "Game" and name "intro" give "rms/Game_intro.txt".
        // MacroFileFilter accepts exactly this prefix_name.txt form, so the two must change together.
        return folder + File.separator + prefix + "_" + name + ".txt";
    }

    // Sauvegarde tous les macros dans les fichiers.
    public void saveAll() {

        // Each macro is written to the path fileFor gives; exceptions other than those caught per
        // macro reach the outer catch and end the loop.
        DefaultListModel list = (DefaultListModel) macroList.getModel();
        try {
            for (int i = 0; i < list.getSize(); i++)
                try {
                    Macro macro = (Macro) list.getElementAt(i);
                    String filename = fileFor(macro.getName());
                    // FileOutputStream without append replaces any earlier contents of the file.
                    PrintStream out = new PrintStream(new FileOutputStream(filename));
                    macro.save(out);
                    out.close();
                } catch (SecurityException | FileNotFoundException e) {
                    // A SecurityException or a file that cannot be created skips only that macro,
                    // and the loop goes on.
                    e.printStackTrace();
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Charge les macros de ce midlet depuis le dossier
    public void loadMacros() {
        try {
            DefaultListModel list = (DefaultListModel) macroList.getModel();
            File dir = new File(folder);
            // listFiles returns null when the folder is not a readable directory, which leaves the
            // list empty.
            File[] files = dir.listFiles(new MacroFileFilter(this, prefix));

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Each accepted file is parsed by the Macro reader constructor; a
                    // FileNotFoundException ends loading quietly and keeps the macros added so
                    // far, while other errors are printed.
                    BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
                    list.addElement(new Macro(reader));
                    reader.close();
                }
                updateButtons();
            }
        } catch (FileNotFoundException cnfe) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Défini le nom du répertoire des RMS.
    public void setFolder(String folder) {
        // A different folder reference replaces the folder and rebuilds the list from it.
        if (this.folder != folder) {
            this.folder = folder;
            reloadMacros();
        }
    }

    // Retourne le nom du répertoire contenant les macros.
    public String getFolder() {
        return folder;
    }

    // Variables declaration
    private JButton deleteButton;
    private JButton folderButton;
    private JButton newButton;
    private JButton playButton;
    private JButton playFastButton;
    private JButton recordButton;
    private JButton reloadButton;
    private JButton stopButton;
    private JButton viewButton;
    private JLabel nameLabel;
    private JPanel topPanel;
    private JPanel statusPanel;
    private JScrollPane listScrollPane;
    private JSeparator firstSeparator;
    private JSeparator secondSeparator;
    private JLabel statusLabel;
    private JList macroList;
    private JTextField nameField;
    // End of variables declaration

}
