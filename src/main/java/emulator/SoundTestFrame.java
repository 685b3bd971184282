/*
 * Builds a small window for trying sound files with the javax.microedition.media API. Files picked
 * in a chooser fill a list; selecting one or pressing Play runs playSelected, which stops the
 * current player, by default replaces it with a new one built from the file, then starts it and
 * applies the volume slider. The single player field is shared by the play, stop, close and volume
 * actions, and this frame registers itself as each new player's listener, which only prints
 * events.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

class SoundTestFrame extends JFrame implements PlayerListener {
  DefaultListModel fileListModel = new DefaultListModel();
  JFileChooser fileChooser;
  /**
   * Current player, or null before the first play; closePlayer closes it but leaves the reference
   * set.
   */
  Player player = null;

  /** Creates a new instance of SoundTestFrame */
  public SoundTestFrame() {
    initComponents();
    // Done after initComponents, which creates fileList.
    fileList.setModel(fileListModel);
    
    // Set after pack() in initComponents, so this fixed size replaces the packed one.
    setSize(550, 400);
  }
  
  void playSelected() {
    try {
      File file = (File)fileList.getSelectedValue();
      if (file != null) {
        // Only a running player is stopped; a player in any other state is left as it is before
        // being replaced or restarted.
        if (player != null && player.getState() == Player.STARTED) {
          player.stop();
        }
        if (createPlayerCheckBox.isSelected()) {
          // A player still UNREALIZED is not closed; its reference is simply replaced by the new
          // player.
          if (player != null && player.getState() != Player.UNREALIZED) {
            player.removePlayerListener(this);
            player.close();
            player = null;
          }
          // The stream is closed as soon as createPlayer returns. The type is chosen by extension:
          // a name ending ".wav" gives audio/x-wav, any other file audio/midi.
          try (FileInputStream in = new FileInputStream(file)) {
            player = Manager.createPlayer(in, file.getName().toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/midi");
          }
          System.out.println("player="+player);
          // A loop count that is not a number throws here, after the new player exists, so it is
          // left without a listener and not started; the catch below prints the trace.
          player.setLoopCount(Integer.parseInt(loopCountField.getText()));
          player.addPlayerListener(this);
        }
        // With the checkbox cleared, the previous player is restarted instead; if none exists yet,
        // nothing plays.
        if (player != null) {
          player.start();
        }
        updateVolume();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void stopPlayer() {
    try {
      if (player != null) {
        player.stop();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void closePlayer() {
    if (player != null) {
      player.close();
    }
  }
  
  void updateVolume() {
    if (player != null) {
      ((VolumeControl)player.getControl("VolumeControl")).setLevel(volumeSlider.getValue());
      volumeValueLabel.setText(""+volumeSlider.getValue());
    }
  }

  /**
   * Events are only printed to standard output.
   */
  public void playerUpdate(Player player, String event, Object eventData) {
    System.out.println("playerUpdate: event="+event+" eventData="+eventData);
  }
  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    buttonPanel = new JPanel();
    closeButton = new JButton();
    tabbedPane = new JTabbedPane();
    tabPanel = new JPanel();
    soundPanel = new JPanel();
    fileScrollPane = new JScrollPane();
    fileList = new JList();
    loadButton = new JButton();
    loopCountLabel = new JLabel();
    loopCountField = new JTextField();
    volumeLabel = new JLabel();
    volumeSlider = new JSlider();
    volumeValueLabel = new JLabel();
    playButton = new JButton();
    createPlayerCheckBox = new JCheckBox();
    stopButton = new JButton();
    soundCloseButton = new JButton();

    setTitle("Test Bench");
    // The handler is empty, so closing from the title bar does not close the player; only the
    // Close button under the tabs does.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        handleWindowClosing(evt);
      }
    });

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    closeButton.setText("Close");
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        closeWindow(evt);
      }
    });

    buttonPanel.add(closeButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    tabbedPane.setPreferredSize(new Dimension(320, 300));
    // Both panels use absolute positioning, so every child is placed with setBounds.
    tabPanel.setLayout(null);

    soundPanel.setLayout(null);

    soundPanel.setBorder(BorderFactory.createTitledBorder("External Sounds"));
    fileList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        handleSelectionChange(e);
      }
    });

    fileScrollPane.setViewportView(fileList);

    soundPanel.add(fileScrollPane);
    fileScrollPane.setBounds(20, 20, 210, 170);

    loadButton.setText("Load Sounds...");
    loadButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handleLoadClick(evt);
      }
    });

    soundPanel.add(loadButton);

    loadButton.setBounds(240, 20, 140, 25);

    loopCountLabel.setText("Loop count:");
    soundPanel.add(loopCountLabel);

    loopCountLabel.setBounds(250, 110, 60, 15);

    loopCountField.setText("1");
    soundPanel.add(loopCountField);

    loopCountField.setBounds(330, 110, 40, 21);

    volumeLabel.setText("Volume:");
    soundPanel.add(volumeLabel);

    volumeLabel.setBounds(250, 130, 50, 15);

    volumeSlider.setMinorTickSpacing(10);
    volumeSlider.setPaintLabels(true);
    volumeSlider.setPaintTicks(true);
    volumeSlider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        handleVolumeChange(evt);
      }
    });

    soundPanel.add(volumeSlider);

    volumeSlider.setBounds(250, 150, 120, 32);

    volumeValueLabel.setText("0");
    soundPanel.add(volumeValueLabel);

    volumeValueLabel.setBounds(330, 130, 6, 15);

    playButton.setText("Play");
    playButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handlePlayClick(evt);
      }
    });

    soundPanel.add(playButton);

    playButton.setBounds(240, 50, 60, 25);

    // Checked by default, so each play builds a fresh player from the file.
    createPlayerCheckBox.setSelected(true);
    createPlayerCheckBox.setText("Create New Player");
    createPlayerCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    createPlayerCheckBox.setMargin(new Insets(0, 0, 0, 0));
    soundPanel.add(createPlayerCheckBox);

    createPlayerCheckBox.setBounds(250, 190, 120, 15);

    stopButton.setText("Stop");
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handleStopClick(evt);
      }
    });

    soundPanel.add(stopButton);

    stopButton.setBounds(310, 50, 70, 25);

    soundCloseButton.setText("Close");
    soundCloseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        handleCloseClick(evt);
      }
    });

    // Unlike the bottom Close button, this one closes the player and leaves the window open.
    soundPanel.add(soundCloseButton);

    soundCloseButton.setBounds(310, 80, 70, 25);

    tabPanel.add(soundPanel);

    soundPanel.setBounds(10, 10, 390, 290);

    tabbedPane.addTab("Sound Test", tabPanel);

    getContentPane().add(tabbedPane, BorderLayout.CENTER);

    pack();
  }

  private void handleCloseClick(ActionEvent evt) {
    closePlayer();
  }

  private void handleStopClick(ActionEvent evt) {
    stopPlayer();
  }

  private void handlePlayClick(ActionEvent evt) {
    playSelected();
  }

  private void handleVolumeChange(ChangeEvent evt) {
    updateVolume();
  }

  private void handleSelectionChange(ListSelectionEvent evt) {
    // Skips the events fired while the selection is still changing, so one click plays the file
    // once.
    if (!evt.getValueIsAdjusting()) {
      playSelected();
    }
  }

  private void handleLoadClick(ActionEvent evt) {
    // Built on first use and kept, so it remembers its last directory; it starts in the working
    // directory.
    if (fileChooser == null) {
      fileChooser = new JFileChooser(new File("."));
      fileChooser.setMultiSelectionEnabled(true);
      fileChooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          // Directories pass so the user can browse into them; only .mid and .wav files are
          // listed, in any letter case.
          return f.isDirectory() || f.getName().toLowerCase().endsWith(".mid") || f.getName().toLowerCase().endsWith(".wav");
        }
        public String getDescription() {
          return "Sound Files (*.mid, *.wav)";
        }
      });
    }
    
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      // A new pick replaces the whole list; a cancelled dialog keeps it.
      fileListModel.clear();
      File[] files = fileChooser.getSelectedFiles();
      for (int i=0; i<files.length; i++) {
        fileListModel.addElement(files[i]);
      }
    }
  }

  private void closeWindow(ActionEvent evt) {
    // The player is closed before the window is disposed.
    closePlayer();
    dispose();
  }

  private void handleWindowClosing(WindowEvent evt) {
  }

  private JTextField loopCountField;
  private JPanel tabPanel;
  private JLabel loopCountLabel;
  private JButton playButton;
  private JPanel buttonPanel;
  private JPanel soundPanel;
  private JLabel volumeValueLabel;
  private JCheckBox createPlayerCheckBox;
  private JButton closeButton;
  private JButton soundCloseButton;
  private JButton stopButton;
  private JTabbedPane tabbedPane;
  private JList fileList;
  private JLabel volumeLabel;
  private JButton loadButton;
  private JSlider volumeSlider;
  private JScrollPane fileScrollPane;

}
