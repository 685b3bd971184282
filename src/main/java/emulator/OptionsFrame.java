/*
 * Builds a non-resizable options window whose single Display tab edits three global settings
 * shared with the rest of the emulator: the frame-rate limit and gamma held in GLEmulator, and the
 * selected ColorDepth. Each control's listener writes straight into those static fields as the
 * user moves it, so there is no apply step and Close only disposes the window. The constructor
 * must run initComponents first and then push the current global values into the controls; those
 * calls fire the same listeners, which write the values back clamped and rebuild the gamma table.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OptionsFrame extends JFrame {
  private JComboBox colorDepthBox;
  private JButton closeButton;
  private JPanel buttonPanel;
  private JPanel displayPanel;
  private JPanel frameRatePanel;
  private JPanel gammaPanel;
  private JPanel colorDepthPanel;
  private JTabbedPane tabbedPane;
  private JLabel fpsLabel;
  private JLabel gammaLabel;
  private JSlider fpsSlider;
  private JSlider gammaSlider;

  public OptionsFrame() {
    initComponents();

    // The slider clamps values above 100 to 100. Any value other than the default 12 fires
    // onFpsChanged, which stores the clamped value back into nFPSLimiter.
    fpsSlider.setValue(GLEmulator.nFPSLimiter);
    // The cast truncates, so gamma 1.234 becomes 123. Because that differs from the default 100,
    // onGammaChanged fires, stores 1.23 and rebuilds the gamma table.
    gammaSlider.setValue((int) (GLEmulator.gamma * 100));
    // This is read before the items are added because the first addItem into the empty box selects
    // FULL_8 and fires onColorDepthSelected, which would overwrite ColorDepth.selected.
    ColorDepth selectedDepth = ColorDepth.selected;
    colorDepthBox.addItem(ColorDepth.FULL_8);
    colorDepthBox.addItem(ColorDepth.RGB_666);
    colorDepthBox.addItem(ColorDepth.RGB_565);
    colorDepthBox.addItem(ColorDepth.RGB_555);
    colorDepthBox.addItem(ColorDepth.RGB_444);
    colorDepthBox.addItem(ColorDepth.RGB_332);
    // Restoring the saved choice fires the listener again, so ColorDepth.selected ends up back at
    // its earlier value.
    colorDepthBox.setSelectedItem(selectedDepth);
  }

  private void initComponents() {
    buttonPanel = new JPanel();
    closeButton = new JButton();
    tabbedPane = new JTabbedPane();
    displayPanel = new JPanel();
    frameRatePanel = new JPanel();
    fpsSlider = new JSlider();
    fpsLabel = new JLabel();
    gammaPanel = new JPanel();
    gammaSlider = new JSlider();
    gammaLabel = new JLabel();
    colorDepthPanel = new JPanel();
    colorDepthBox = new JComboBox<>();

    setTitle("Options");
    setResizable(false);
    addWindowListener(
        new WindowAdapter() {
          @Override
          public void windowClosing(WindowEvent e) {
            onWindowClosing(e);
          }
        });

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    closeButton.setText("Close");
    closeButton.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            onCloseClicked(e);
          }
        });
    buttonPanel.add(closeButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    tabbedPane.setPreferredSize(new Dimension(320, 300));

    frameRatePanel.setBorder(BorderFactory.createTitledBorder("Frame rate"));
    // Two 280-wide panels cannot share a row inside the 320-wide tab, so the display panel's
    // default flow layout stacks the three panels vertically.
    frameRatePanel.setPreferredSize(new Dimension(280, 83));

    // The range is 0 to 100 with labelled ticks every 10. The minimum of 0 is why onFpsChanged
    // clamps.
    fpsSlider.setMajorTickSpacing(10);
    fpsSlider.setMaximum(100);
    fpsSlider.setPaintLabels(true);
    fpsSlider.setPaintTicks(true);
    fpsSlider.setValue(12);
    fpsSlider.addChangeListener(
        new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            onFpsChanged(e);
          }
        });
    frameRatePanel.add(fpsSlider);

    fpsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    // The default value fires no change, so the label starts with it here.
    fpsLabel.setText(String.valueOf(fpsSlider.getValue()));
    fpsLabel.setPreferredSize(new Dimension(30, 20));
    frameRatePanel.add(fpsLabel);

    displayPanel.add(frameRatePanel);

    gammaPanel.setBorder(BorderFactory.createTitledBorder("Gamma"));
    gammaPanel.setPreferredSize(new Dimension(280, 68));

    gammaSlider.setMajorTickSpacing(10);
    // The slider spans 0 to 200 hundredths, meaning gamma 0.0 to 2.0. Its ticks are unlabelled, so
    // gammaLabel shows the numeric value.
    gammaSlider.setMaximum(200);
    gammaSlider.setPaintTicks(true);
    gammaSlider.setValue(100);
    gammaSlider.addChangeListener(
        new ChangeListener() {
          @Override
          public void stateChanged(ChangeEvent e) {
            onGammaChanged(e);
          }
        });
    gammaPanel.add(gammaSlider);

    gammaLabel.setHorizontalAlignment(SwingConstants.CENTER);
    gammaLabel.setText(String.valueOf(gammaSlider.getValue() / 100.0));
    gammaLabel.setPreferredSize(new Dimension(30, 20));
    gammaPanel.add(gammaLabel);

    displayPanel.add(gammaPanel);

    colorDepthPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    colorDepthPanel.setBorder(BorderFactory.createTitledBorder("Color Depth"));
    colorDepthPanel.setPreferredSize(new Dimension(280, 57));

    colorDepthBox.setPreferredSize(new Dimension(150, 21));
    colorDepthBox.addActionListener(
        new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            onColorDepthSelected(e);
          }
        });
    colorDepthPanel.add(colorDepthBox);

    displayPanel.add(colorDepthPanel);

    tabbedPane.addTab("Display", displayPanel);

    getContentPane().add(tabbedPane, BorderLayout.CENTER);

    // This sizes the frame from the preferred sizes set above, chiefly the 320 by 300 tabbed pane.
    pack();
  }

  private void onColorDepthSelected(ActionEvent event) {
    // Every selection change is written through immediately, including the ones made
    // programmatically in the constructor.
    ColorDepth.selected = (ColorDepth) colorDepthBox.getSelectedItem();
  }

  private void onGammaChanged(ChangeEvent event) {
    // Slider works in hundredths; never let gamma drop to zero
    GLEmulator.gamma = Math.max(gammaSlider.getValue(), 1) / 100.0;
    gammaLabel.setText(String.valueOf(GLEmulator.gamma));
    // This runs after gamma is updated, so the rebuilt table uses the new value.
    MainFrame.rebuildGammaTable();
  }

  private void onFpsChanged(ChangeEvent event) {
    // A slider at 0 gives a limit of 1, so the label shows 1 while the slider stays at 0.
    GLEmulator.nFPSLimiter = Math.max(fpsSlider.getValue(), 1);
    fpsLabel.setText(String.valueOf(GLEmulator.nFPSLimiter));
  }

  private void onCloseClicked(ActionEvent event) {
    dispose();
  }

  /**
   * This does nothing, so closing from the title bar falls back on JFrame's default close
   * operation, which hides the frame instead of disposing it as Close does.
   */
  private void onWindowClosing(WindowEvent event) {}
}
