/*
 * Builds the emulator's main window, which shows the emulated phone screen scaled by a zoom table,
 * carries the menus and status bar, and owns the debugging frames it can open. The screen lives in
 * static buffers sized from the device properties and the current orientation; ScreenPanel.paint
 * converts screenImage into outputImage, applies gamma, feeds any active GIF or AVI recorder and
 * then scales the result into the panel. Key input passes from ScreenPanel through the handle
 * methods, which first give each event to recordCommand for macro recording and multi-jar
 * forwarding before sending it to the MIDlet canvas. Mouse input is scaled back to device pixels
 * and sent to the canvas directly. An orientation change is requested by setPendingOrientation and
 * applied in endOfPaint, and window layouts and settings round-trip through prefs.txt.
 */
package emulator;

import emulator.performance.Collector;
import emulator.performance.NamedEvent;
import emulator.performance.PerformanceFrame;
import emulator.plugin.WatchEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.LookupOp;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import video.AVIWriter;
import com.madgag.gif.fmsware.AnimatedGifEncoder;

/**
 * The constructor stores itself in the static instance field, and most of the window's state is
 * static. Any second MainFrame would therefore share and overwrite the same buffers, zoom,
 * recorders and tool frames.
 */
public class MainFrame extends JFrame {

    // phone states
    public static final int PHONE_STATE_SUSPENDED = 0;
    public static final int PHONE_STATE_RUNNING = 1;

    // video formats
    public static final int VIDEO_ANIMATEDGIF = 0;
    /**
     * These values are stored in videoType and saved under the video-type preference.
     * startRecording picks the encoder from them, and startNewRecording picks the file extension.
     */
    public static final int VIDEO_AVI = 1;

    /**
     * ORIENTATION_90 makes initBuffers swap SCREEN_WIDTH and SCREEN_HEIGHT. toggleOrientation
     * flips between these two values only.
     */
    public static final int ORIENTATION_NORMAL = 0;
    public static final int ORIENTATION_90 = 1;

    /**
     * This selects the branch that ScreenPanel.paint takes. SUSPENDED draws a gray placeholder
     * with a label, and RUNNING converts, gamma-corrects and records the live screen. resumeMidlet
     * and suspendMidlet are the only methods here that change it.
     */
    public static int phoneState = PHONE_STATE_RUNNING;

    public static JPanel screenPanel;
    /**
     * All four buffers have one size, the device screen with width and height swapped when
     * rotated. initBuffers recreates them on each orientation change. screenGraphics draws into
     * screenImage, and outputImage receives the converted, gamma-corrected copy that is both
     * displayed and recorded.
     */
    public static BufferedImage screenImage, drawCountScreenImage, outputImage, backBufferImage;
    public static Graphics2D screenGraphics;

    /**
     * loadPreferences and savePreferences find frames by reflecting over field values and use the
     * field name as the key prefix. Renaming a frame field therefore changes its keys in
     * prefs.txt, and a saved layout under the old name is no longer applied.
     */
    public WatchFrame watchFrame;
    static WatchFrame profilerFrame;

    public static MemoryViewFrame memoryViewFrame;
    static MacroFrame macroFrame;
    static InfoFrame regionSelector;

    static MainFrame instance;

    public static MethodFrame methodFrame;

    public static XRayFrame xrayFrame;
    public static MonitorFrame monitorFrame;
    public static ResourceFrame resourceFrame;
    public static PerformanceFrame performanceFrame;
    protected SoundTestFrame testBenchFrame;
    static ConsoleFrame consoleFrame;
    /**
     * rebuildGammaTable builds this table from GLEmulator.gamma. paint applies it only when gamma
     * differs from exactly 1.
     */
    private static LookupOp gammaLookup;

    /**
     * paint holds this lock while adding a frame, and stopRecording holds it while finishing the
     * recorders. An encoder is therefore not finished and set to null in the middle of addFrame.
     */
    private static Object frameLock = new Object();
    /**
     * At most one recorder is non-null at a time, because startRecording returns early while
     * either exists. A non-null value means capture is active; updateMenus and
     * setPendingOrientation test exactly this condition.
     */
    private static AnimatedGifEncoder gifEncoder;
    private static AVIWriter aviWriter;
    private int videoType = VIDEO_ANIMATEDGIF;

    // video capture session number
    private int sessionCount = 1;
    /**
     * The default is the working directory. loadPreferences replaces it with the capture-folder
     * setting, or with rmsFolder when that key is absent.
     */
    private static String captureFolder = ".";
    private static String videoFolder = ".";

    /**
     * This is the displayed size of the screen in panel pixels, set only by resizeScreen. paint
     * scales outputImage to this size. In compact mode it is the frame size rather than a multiple
     * from zoomTable.
     */
    private static int canvasWidth, canvasHeight;
    /**
     * This is an index into zoomTable, kept in range by setZoom. The mouse handlers and the
     * selection overlay divide or multiply by zoomTable[zoomIndex] / 100 to convert between panel
     * and device pixels.
     */
    private static int zoomIndex;
    private static int orientation;
    /**
     * This differs from orientation only between setPendingOrientation and the next endOfPaint,
     * which copies it over and rebuilds the buffers.
     */
    private static int pendingOrientation;
    /**
     * The constructor reads this flag, so it has to be set before the frame is created. It makes
     * the window undecorated, maximised, without menu bar or status bar, with the menus in a
     * right-click popup.
     */
    static boolean compactMode;

    /**
     * This is created only in compact mode and stays null otherwise. In that case mousePressed
     * shows no popup on a right click.
     */
    private static JPopupMenu popupMenu;

    /**
     * This is null until the user picks an interpolation item. paint sets no rendering hint while
     * it is null, and updateMenus then shows nearest neighbour as selected.
     */
    private static Object interpolationHint;

    // startup error
    static String startupError;
    /**
     * This holds the red banner built from startupError, kept so the click handler and the blink
     * thread can reach it.
     */
    static JTextArea errorArea;

    // table with zoom percentages
    public static int[] zoomTable = {25, 50, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100};
    public static final int ZOOM_100 = 2;
    public static final int ZOOM_200 = 3;
    public static final int ZOOM_400 = 5;

    /**
     * This is indexed by AWT key code and tracks which keys are held, so that a second keyPressed
     * without a release becomes a repeat. ScreenPanel ignores codes outside 0 to 255.
     */
    public static boolean[] keyDown = new boolean[256];

    /**
     * Creates new form MainFrame
     */
    public MainFrame() throws Exception {
        // If the system look and feel cannot be set, the default Swing one stays in use and
        // construction goes on.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        // This is assigned before anything else, so code run from the constructor can already
        // reach the frame through the static field.
        instance = this;

        // setUndecorated only works while the frame is not displayable, and buildMenus ends with
        // pack(), which makes it displayable. This check therefore has to stay ahead of
        // buildMenus.
        if (MainFrame.compactMode) {
            this.setUndecorated(true);
        }

        // create menu bar
        this.buildMenus();

        // buildMenus has already created the scroll pane, labels and autoResizeItem. initBuffers
        // has to run before ScreenPanel is shown and before setZoom, which reads screenImage's
        // size.
        this.initBuffers();

        // ScreenPanel registers itself as its own key listener, so it asks for focus to receive
        // keys from the start.
        MainFrame.screenPanel = new ScreenPanel();
        this.scrollPane.setViewportView(MainFrame.screenPanel);

        MainFrame.screenPanel.requestFocus();

        // The tool frames are created before loadPreferences, because that method reflects over
        // these fields. A field still null at that point fails the JFrame test and would get no
        // saved layout.
        this.watchFrame = new WatchFrame();
        memoryViewFrame = new MemoryViewFrame();
        macroFrame = new MacroFrame();
        regionSelector = new InfoFrame();

        this.testBenchFrame = new SoundTestFrame();
        methodFrame = new MethodFrame();

        xrayFrame = new XRayFrame();
        monitorFrame = new MonitorFrame();
        resourceFrame = new ResourceFrame();

        performanceFrame = new PerformanceFrame();

        consoleFrame = new ConsoleFrame();

        // The profiler class is loaded once and cached in profilerClass. loadClass turns a missing
        // class into NoClassDefFoundError, which then leaves the constructor unhandled.
        profilerFrame = new WatchFrame(null, profilerClass == null ? profilerClass = loadClass("emulator.Profiler") : profilerClass);
        profilerFrame.setTitle("Profiler");
        // The profiler frame is registered in WatchFrame.childs next to any other watch windows.
        WatchFrame.childs.add(profilerFrame);

        // A startup error is shown as a red, non-editable banner above the screen, in 15-point
        // text.
        if (startupError != null) {
            errorArea = new JTextArea();
            errorArea.setText(startupError);
            errorArea.setEditable(false);
            errorArea.setOpaque(true);
            errorArea.setBackground(Color.red);
            errorArea.setForeground(Color.white);
            errorArea.setFont(errorArea.getFont().deriveFont(15f));
            this.getContentPane().add(errorArea, BorderLayout.NORTH);
            // Clicking the banner removes it from the content pane, and validate() lays the frame
            // out again without it.
            errorArea.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    MainFrame.this.getContentPane().remove(MainFrame.errorArea);
                    MainFrame.this.getContentPane().validate();
                }
            });
            // This thread flips the banner's opacity once per second. The red background then
            // alternates with the transparent state, so the banner blinks.
            Thread blinkThread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        errorArea.setOpaque(!errorArea.isOpaque());
                        errorArea.repaint();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }
                    }
                }
            });
            blinkThread.start();
        }

        // This replaces the title that buildMenus set, so the window shows the version string.
        this.setTitle(GLEmulator.getVersionString());
        // Menus are removed before the compact-mode popup is filled from the menu bar, so the
        // popup lacks them too. Client mode drops the MIDlet menu, and any mode other than server
        // drops the Multi Jar menu.
        if (GLEmulator.clientMode) {
            this.menuBar.remove(this.midletMenu);
        }
        if (!GLEmulator.serverMode) {
            this.menuBar.remove(this.multiJarMenu);
        }

        // In compact mode the menu bar is never installed. Its menus are moved into the popup
        // further down.
        if (!MainFrame.compactMode) {
            this.setJMenuBar(menuBar);
        }

        // load preferences
        this.loadPreferences();
        // loadPreferences must come before this call and before setZoom. It sets videoType, which
        // updateMenus shows in the format items, and autoResizeItem, which resizeScreen checks
        // before packing the frame.
        this.updateMenus();

        // 100% zoom in client mode, 200% otherwise
        this.setZoom(GLEmulator.clientMode ? MainFrame.ZOOM_100 : MainFrame.ZOOM_200);

        // The X-RAY viewer is sized after the zoom is set, so it matches the current buffers.
        xrayFrame.resizeViewer();

        // In compact mode all menus move into a popup that mousePressed shows on a right click.
        if (MainFrame.compactMode) {
            MainFrame.popupMenu = new JPopupMenu();
            // The menus are collected first because adding a component to the popup removes it
            // from the menu bar. Indexes would shift during the loop: with five menus, moving
            // index 0 would make the old index 1 the new index 0, and the next pass would skip it.
            Vector menuItems = new Vector();
            int n = this.menuBar.getMenuCount();
            for (int i = 0; i < n; i++) {
                menuItems.add(this.menuBar.getMenu(i));
            }
            for (int i = 0; i < n; i++) {
                MainFrame.popupMenu.add((JMenuItem) menuItems.get(i));
            }
            // The status bar and scroll border are hidden so that the screen fills the whole
            // window.
            this.statusBar.setVisible(false);
            this.scrollPane.setBorder(null);
            // Auto-resize is turned off here, otherwise resizeScreen would pack the maximised
            // frame back down to the panel size.
            this.autoResizeItem.setSelected(false);
            this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
            // The canvas is sized to the maximised frame itself, so paint stretches outputImage to
            // fill the window instead of using a zoomTable step.
            this.resizeScreen(this.getWidth(), this.getHeight());
        }
    }

    /**
     * The buffers are sized from the device properties, with width and height swapped in
     * ORIENTATION_90. For example, a 240x320 device gives 320x240 buffers when rotated. Any code
     * still holding the previous images or screenGraphics keeps drawing into the old buffers.
     */
    void initBuffers() {
        int w = MainFrame.orientation == ORIENTATION_NORMAL ? DeviceLoader.getIntProperty("SCREEN_WIDTH") : DeviceLoader.getIntProperty("SCREEN_HEIGHT");
        int h = MainFrame.orientation == ORIENTATION_NORMAL ? DeviceLoader.getIntProperty("SCREEN_HEIGHT") : DeviceLoader.getIntProperty("SCREEN_WIDTH");
        MainFrame.screenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        MainFrame.backBufferImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        MainFrame.drawCountScreenImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        MainFrame.outputImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        MainFrame.screenGraphics = MainFrame.screenImage.createGraphics();
    }

    /**
     * This removes ScreenPanel from the scroll pane. The constructor is the only place shown that
     * puts it there.
     */
    void clearViewport() {
        this.scrollPane.setViewportView(null);
    }

    static void setStartupError(String errorString) {
        startupError = errorString;
    }

    /**
     * The index is clamped to 0 to 12 before use, and the screen size is scaled with integer
     * arithmetic. A 240x320 screen at index 3 (200%) becomes 480x640, and at index 0 (25%) becomes
     * 60x80. Odd sizes truncate, so a width of 130 at 25% gives 3250 / 100 = 32.
     */
    void setZoom(int zoomLevel) {
        if (zoomLevel < 0) {
            zoomLevel = 0;
        }
        if (zoomLevel >= MainFrame.zoomTable.length) {
            zoomLevel = MainFrame.zoomTable.length - 1;
        }
        MainFrame.zoomIndex = zoomLevel;
        this.resizeScreen(MainFrame.screenImage.getWidth() * MainFrame.zoomTable[zoomLevel] / 100,
                MainFrame.screenImage.getHeight() * MainFrame.zoomTable[zoomLevel] / 100);
        this.zoomLabel.setText("" + MainFrame.zoomTable[zoomLevel] + "%");
    }

    /**
     * This records the new canvas size and sets it as the panel's preferred size, then
     * revalidate() lets the scroll pane pick it up. paint scales to canvasWidth and canvasHeight,
     * so these two fields and the preferred size have to stay in step.
     */
    void resizeScreen(int w, int h) {
        MainFrame.canvasWidth = w;
        MainFrame.canvasHeight = h;
        Dimension d = new Dimension(w, h);
        MainFrame.screenPanel.setPreferredSize(d);
        MainFrame.screenPanel.revalidate();
        // The scrollbars are disabled during pack() so the frame is sized to the panel alone,
        // without room set aside for bars. Afterwards both policies return to as-needed.
        if (this.autoResizeItem.isSelected()) {
            this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            this.pack();
        }
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * setZoom clamps the index, so zooming in at 1100% or out at 25% leaves the size unchanged.
     */
    void zoomIn() {
        this.setZoom(MainFrame.zoomIndex + 1);
    }

    void zoomOut() {
        this.setZoom(MainFrame.zoomIndex - 1);
    }

    /**
     * While capturing, the request is dropped and not queued. aviWriter.start received fixed frame
     * dimensions, and a rotation would change the buffer size.
     */
    void setPendingOrientation(int orientation) {
        // orientation can't change while capturing video
        if (MainFrame.gifEncoder != null || MainFrame.aviWriter != null) {
            return;
        }
        MainFrame.pendingOrientation = orientation;
    }

    /**
     * This applies a pending orientation: it rebuilds the buffers with swapped dimensions,
     * reapplies the current zoom to the new size, resizes the X-RAY viewer and, for a GameCanvas,
     * its offscreen buffer. Then it refreshes the menus. When nothing is pending it does no work,
     * so it can be called after every paint.
     */
    public void endOfPaint(Canvas canvas) {
        if (MainFrame.pendingOrientation != MainFrame.orientation) {
            MainFrame.orientation = MainFrame.pendingOrientation;
            this.initBuffers();
            this.setZoom(MainFrame.zoomIndex);
            xrayFrame.resizeViewer();
            if (canvas instanceof GameCanvas) {
                ((GameCanvas) canvas).resizeOffscreenBuffer();
            }
            this.updateMenus();
        }
    }

    /**
     * This gives the longer side regardless of orientation; a 240x320 screen gives 320 either way.
     */
    public static int getDeviceMaxScreenSize() {
        return Math.max(MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight());
    }

    /**
     * This reads the live buffer, so after a rotation it returns the swapped width.
     */
    public static int getDeviceWidth() {
        return MainFrame.screenImage.getWidth();
    }

    public static int getDeviceHeight() {
        return MainFrame.screenImage.getHeight();
    }

    /**
     * The capture and video folders are plain path strings. uniqueFilePath replaces them with
     * rmsFolder in client or server mode.
     */
    void setCaptureFolder(String folderPath) {
        MainFrame.captureFolder = folderPath;
    }

    String getCaptureFolder() {
        return MainFrame.captureFolder;
    }

    void setVideoFolder(String folderPath) {
        MainFrame.videoFolder = folderPath;
    }

    String getVideoFolder() {
        return MainFrame.videoFolder;
    }

    /**
     * The image is always written as PNG whatever extension the name has. Write errors are printed
     * and not passed on, so callers cannot tell whether a file was produced.
     */
    void saveImage(String filename, BufferedImage image) {
        try {
            ImageIO.write(image, "png", new File(filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The canvas lock is held until the PNG has been written. getSubimage shares pixels with
     * screenImage, so the region would otherwise change if the MIDlet drew during encoding. A
     * rectangle reaching outside screenImage makes getSubimage throw.
     */
    void saveScreenRegion(Rectangle selectRect) {
        synchronized (GLEmulator.pCanvas.sync) {
            BufferedImage outputImage = MainFrame.screenImage;
            if (selectRect != null) {
                outputImage = MainFrame.screenImage.getSubimage(selectRect.x, selectRect.y, selectRect.width, selectRect.height);
            }
            // The name passed in starts with the separator that uniqueFilePath needs, giving
            // Screen0.png, Screen1.png and so on in the capture folder.
            this.saveImage(this.uniqueFilePath(this.getCaptureFolder(), File.separator + "Screen", ".png"), outputImage);
        }
    }

    /**
     * This opens a GIF encoder or an AVI writer at filePath, depending on videoType, and does
     * nothing if one is already open. Both take their frame delay from the measured frame rate.
     */
    void startRecording(String filePath) {
        if (MainFrame.gifEncoder != null || MainFrame.aviWriter != null) {
            // already capturing
            return;
        }

        try {
            if (this.videoType == MainFrame.VIDEO_ANIMATEDGIF) {
                MainFrame.gifEncoder = new AnimatedGifEncoder();
                MainFrame.gifEncoder.start(new BufferedOutputStream(new FileOutputStream(filePath)));
                MainFrame.gifEncoder.setQuality(5);
                // A repeat count of 0 makes AnimatedGifEncoder write a GIF that loops without end.
                MainFrame.gifEncoder.setRepeat(0);
                // The delay is milliseconds per frame from the real frame rate, with max(1, ...)
                // guarding against division by zero. At 12 fps it is 1000 / 12 = 83 ms, and at 0
                // fps it falls back to 1000 ms.
                MainFrame.gifEncoder.setDelay(1000 / Math.max(1, GLEmulator.nFPSReal));
                this.sessionCount++;
            } else if (this.videoType == MainFrame.VIDEO_AVI) {
                MainFrame.aviWriter = new AVIWriter();
                // The compression dialog is offered only when its menu item is checked and not in
                // client mode. The frame delay and the current screen width and height are fixed
                // when the writer starts.
                if (!MainFrame.aviWriter.start(filePath, (this.showAviDialogItem.isSelected() && !GLEmulator.clientMode) ? true : false, 1000 / Math.max(1, GLEmulator.nFPSReal), MainFrame.screenImage.getWidth(), MainFrame.screenImage.getHeight())) {
                    // If start fails, the writer is finished and dropped, so capture stays off and
                    // updateMenus shows the start item enabled again.
                    MainFrame.aviWriter.finish();
                    MainFrame.aviWriter = null;
                }
            }

            // updateMenus swaps the enabled state of the start and stop items and shows the
            // Recording label.
            this.updateMenus();

        } catch (Exception e) {
            // A GIF file that cannot be opened leaves capture off.
            MainFrame.gifEncoder = null;
            e.printStackTrace();
        }
    }

    /**
     * The extension follows videoType. uniqueFilePath numbers the file so earlier captures are
     * kept: with video0.gif already present, the next GIF is video1.gif.
     */
    void startNewRecording() {
        String extension = ".gif";
        if (this.videoType == MainFrame.VIDEO_AVI) {
            extension = ".avi";
        }

        this.startRecording(this.uniqueFilePath(this.getVideoFolder(), File.separator + "video", extension));
    }

    /**
     * finish() runs under frameLock, so it never overlaps an addFrame in paint. Setting each
     * recorder to null afterwards is what marks capture as off for paint, updateMenus and
     * setPendingOrientation.
     */
    void stopRecording() {
        synchronized (MainFrame.frameLock) {
            if (MainFrame.gifEncoder != null) {
                MainFrame.gifEncoder.finish();
                MainFrame.gifEncoder = null;
            }
            if (MainFrame.aviWriter != null) {
                MainFrame.aviWriter.finish();
                MainFrame.aviWriter = null;
            }
            this.updateMenus();

            // With the recorder references dropped, this asks the JVM to collect what the encoder
            // held.
            System.gc();
        }
    }

    /**
     * The event is first offered to recordCommand. When that call returns true in synced server
     * mode, the key is forwarded rather than delivered locally.
     */
    void handleKeyRepeated(int keyCode) {
        if (MainFrame.recordCommand("KEY_REPEATED", "" + keyCode)) {
            return;
        }
        this.sendKeyRepeated(keyCode);
    }

    /**
     * A repeat only goes through KeyMapping and on to the canvas. Unlike press and release, it
     * skips handleAction. Any exception from the canvas is swallowed so input handling carries on.
     */
    void sendKeyRepeated(int keyCode) {
        try {
            keyCode = KeyMapping.remapKey(keyCode);
            GLEmulator.pCanvas.invokeKeyRepeated(keyCode);
        } catch (Exception e1) {
        }
    }

    /**
     * The handle methods are the entry for local input and pass through recordCommand. The send
     * methods only deliver the event to the canvas and record nothing.
     */
    void handleKeyPressed(int keyCode) {
        if (MainFrame.recordCommand("KEY_PRESSED", "" + keyCode)) {
            return;
        }
        this.sendKeyPressed(keyCode);
    }

    void sendKeyPressed(int keyCode) {
        try {
            // handleAction gets the raw key code first. If it returns true the key is consumed, so
            // the canvas is not notified and no remapping happens.
            if (!GLEmulator.pCanvas.handleAction(keyCode, true)) {
                keyCode = KeyMapping.remapKey(keyCode);
                GLEmulator.pCanvas.invokeKeyPressed(keyCode);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Release mirrors press: it is recorded or forwarded first and delivered only when
     * recordCommand returns false.
     */
    void handleKeyReleased(int keyCode) {
        if (MainFrame.recordCommand("KEY_RELEASED", "" + keyCode)) {
            return;
        }
        this.sendKeyReleased(keyCode);
    }

    void sendKeyReleased(int keyCode) {
        try {
            // handleAction gets false for a release. Only unconsumed keys are remapped and passed
            // to invokeKeyReleased.
            if (!GLEmulator.pCanvas.handleAction(keyCode, false)) {
                keyCode = KeyMapping.remapKey(keyCode);
                GLEmulator.pCanvas.invokeKeyReleased(keyCode);
            }
        } catch (Exception e1) {
        }
    }

    /**
     * In client or server mode, the folder is replaced by rmsFolder and the name gets the MIDlet
     * name and locale. The folder is made canonical so it can be compared with the absolute paths
     * in the listing. Numbers count up from 0 until no file matches case-insensitively. For
     * example, if Screen0.png and Screen1.png exist, the result is Screen2.png. baseName carries
     * its own leading separator. A folder that does not exist gives 0.
     */
    private String uniqueFilePath(String destFolder, String baseName, String extension) {
        // Numbering starts at 0 for every call. No counter is kept between captures; uniqueness
        // comes only from what already exists on disk.
        int sessionNumber = 0;
        if (GLEmulator.clientMode || GLEmulator.serverMode) {
            destFolder = GLEmulator.rmsFolder;
            // add MIDlet name and locale
            baseName += "_" + GLEmulator.getAppProperty("MIDlet-Name") + "_" + System.getProperty("microedition.locale") + "_";
        }
        try {  // expand a relative folder into its canonical path
            // If canonicalisation fails, the folder string stays as given. Matches against the
            // absolute paths in the listing can then be missed.
            destFolder = new File(destFolder).getCanonicalPath();
        } catch (Exception e) {
        }
        // The path is plain string concatenation, so baseName must begin with a separator. Without
        // one the name would be glued onto the folder name.
        String path = destFolder + baseName + sessionNumber + extension;

        boolean conflict = true;
        // Each pass lists the folder again and compares every entry. A folder already holding
        // Screen0 to Screen4 costs six listings before Screen5 is returned.
        while (conflict) {
            conflict = false;
            // check for conflict
            File[] listing = new File(destFolder).listFiles();
            for (int i = 0; listing != null && i < listing.length; i++) {
                // The whole absolute path is compared ignoring case, so Screen0.PNG also blocks
                // Screen0.png.
                if (listing[i].getAbsolutePath().compareToIgnoreCase(path) == 0) {
                    conflict = true;
                }
            }
            if (conflict) {
                sessionNumber++;
                path = destFolder + baseName + sessionNumber + extension;
            }
        }

        return path;
    }

    /**
     * The null check lets this run before buildMenus has created the label.
     */
    public void setCaptionLeft(String fps) {
        if (this.captionLeftLabel != null) {
            this.captionLeftLabel.setText(fps);
        }
    }

    public void setCaptionRight(String mem) {
        if (this.captionRightLabel != null) {
            this.captionRightLabel.setText(mem);
        }
    }

    /**
     * The clipboard holds a reference to the image, not a copy, and only image flavor is offered.
     * Passing a null owner means no callback arrives when another application takes the clipboard.
     */
    static void copyImageToClipboard(Image image) {
        synchronized (image) {
            Transferable data = new Transferable() {
                private Image content = image;

                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[]{DataFlavor.imageFlavor};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.imageFlavor.equals(flavor);
                }

                // Any flavor other than image flavor is refused with UnsupportedFlavorException,
                // as the Transferable contract expects.
                public Object getTransferData(DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException {
                    if (!DataFlavor.imageFlavor.equals(flavor)) {
                        throw new UnsupportedFlavorException(flavor);
                    }
                    return content;
                }
            };
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
        }
    }

    /**
     * This has the same shape as copyImageToClipboard, but for text: only string flavor is
     * offered, with no owner.
     */
    static void copyTextToClipboard(String text) {
        Transferable data = new Transferable() {
            private String content = text;

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[]{DataFlavor.stringFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.stringFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor)
                    throws UnsupportedFlavorException, IOException {
                if (!DataFlavor.stringFlavor.equals(flavor)) {
                    throw new UnsupportedFlavorException(flavor);
                }
                return content;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, null);
    }

    /**
     * This reads prefs.txt from the working directory and applies frame layouts and emulator
     * settings. If the file is missing or unreadable, the whole try block is skipped and every
     * setting keeps its current value. rebuildGammaTable still runs afterwards.
     */
    void loadPreferences() {
        try (FileInputStream in = new FileInputStream("prefs.txt")) {
            Properties prop = new Properties();
            prop.load(in);

            // getDeclaredFields also returns the static fields, so static tool frames are matched
            // as well. Only fields whose current value is a JFrame are used, and the field name
            // forms the key prefix, such as memoryViewFrame.x.
            Field[] fields = this.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (!(fields[i].get(this) instanceof JFrame)) {
                    continue;
                }
                JFrame frame = (JFrame) (fields[i].get(this));
                // A malformed number skips only that frame. Missing keys give a hidden 300x200
                // frame at 0,0.
                try {
                    boolean visible = Boolean.valueOf(prop.getProperty(fields[i].getName() + ".visible", "false")).booleanValue();
                    int x = Integer.parseInt(prop.getProperty(fields[i].getName() + ".x", "0"));
                    int y = Integer.parseInt(prop.getProperty(fields[i].getName() + ".y", "0"));
                    int w = Integer.parseInt(prop.getProperty(fields[i].getName() + ".w", "300"));
                    int h = Integer.parseInt(prop.getProperty(fields[i].getName() + ".h", "200"));
                    frame.setLocation(x, y);
                    frame.setSize(w, h);
                    frame.setVisible(visible);
                } catch (Exception e) {
                }
            }
            // These settings share one try block. A malformed fps value, for example, throws
            // before gamma, the folders, monitors, video type and X-RAY settings are read, and
            // those keep their current values.
            GLEmulator.nFPSLimiter = Integer.parseInt(prop.getProperty("fps", "12"));
            GLEmulator.gamma = Double.parseDouble(prop.getProperty("gamma", "1.0"));
            // Each folder defaults to rmsFolder when its key is absent.
            MainFrame.macroFrame.setFolder(prop.getProperty("macro-folder", GLEmulator.rmsFolder));
            this.setCaptureFolder(prop.getProperty("capture-folder", GLEmulator.rmsFolder));
            this.setVideoFolder(prop.getProperty("video-folder", GLEmulator.rmsFolder));
            this.autoResizeItem.setSelected(Boolean.valueOf(prop.getProperty("autoresize", "true")).booleanValue());
            monitorFrame.setMonitors(prop.getProperty("monitors", ""));
            // The video type is stored as the integer constant: 0 for animated GIF, 1 for AVI.
            this.videoType = Integer.parseInt(prop.getProperty("video-type", "0"));

            // XRAY prefs
            MainFrame.xrayFrame.loadSettings(prop);
        } catch (Exception e) {
        }
        // This runs outside the try block, so gammaLookup exists even when prefs.txt could not be
        // read.
        rebuildGammaTable();
    }

    /**
     * Client mode writes nothing. Otherwise the same keys that loadPreferences reads are written,
     * together with the X-RAY settings, and any error is swallowed.
     */
    void savePreferences() {
        if (GLEmulator.clientMode) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream("prefs.txt");
            Properties prop = new Properties();
            // The same reflection as in loadPreferences is used, so the set of frames saved
            // matches the set restored.
            Field[] fields = this.getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (!(fields[i].get(this) instanceof JFrame)) {
                    continue;
                }
                JFrame frame = (JFrame) (fields[i].get(this));
                prop.setProperty(fields[i].getName() + ".visible", "" + frame.isVisible());
                prop.setProperty(fields[i].getName() + ".x", "" + frame.getX());
                prop.setProperty(fields[i].getName() + ".y", "" + frame.getY());
                prop.setProperty(fields[i].getName() + ".w", "" + frame.getWidth());
                prop.setProperty(fields[i].getName() + ".h", "" + frame.getHeight());
            }
            prop.setProperty("gamma", "" + GLEmulator.gamma);
            prop.setProperty("fps", "" + GLEmulator.nFPSLimiter);
            prop.setProperty("macro-folder", MainFrame.macroFrame.getFolder());
            prop.setProperty("capture-folder", this.getCaptureFolder());
            prop.setProperty("video-folder", this.getVideoFolder());
            prop.setProperty("autoresize", "" + this.autoResizeItem.isSelected());
            prop.setProperty("monitors", MainFrame.monitorFrame.getMonitorNames());
            prop.setProperty("video-type", "" + this.videoType);

            // XRAY prefs
            MainFrame.xrayFrame.saveSettings(prop);

            prop.store(out, "Preferences");
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each 8-bit level i maps to round((i/255)^gamma * 255). With gamma 2.0, level 128 becomes 64;
     * with gamma 0.5 it becomes 181; with gamma 1.0 every level maps to itself. Levels 0 and 255
     * never change.
     */
    static void rebuildGammaTable() {
        double gamma = GLEmulator.gamma;

        byte uctable[] = new byte[256];
        for (int i = 0; i < uctable.length; i++) {
            uctable[i] = (byte) (Math.round(Math.pow(((double) i / 255.0), gamma) * 255.0));
        }
        // A single table is given, so LookupOp applies it to every band of the RGB image alike.
        ByteLookupTable redtable = new ByteLookupTable(0, uctable);
        MainFrame.gammaLookup = new LookupOp(redtable, new RenderingHints(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY));
    }

    /**
     * This brings menu items and status labels in line with the current static state. It is called
     * after every change that one of them displays.
     */
    public void updateMenus() {
        this.suspendItem.setEnabled(MainFrame.phoneState == MainFrame.PHONE_STATE_RUNNING);
        this.resumeItem.setEnabled(MainFrame.phoneState == MainFrame.PHONE_STATE_SUSPENDED);
        this.pauseOrStepItem.setEnabled(true);
        this.playItem.setEnabled(GLEmulator.nRemainingRunStepCount >= 0);
        // nRemainingRunStepCount is -1 while running freely, and 0 or more while paused or
        // stepping. That decides both the Play item and the state label.
        stateLabel.setText((GLEmulator.nRemainingRunStepCount >= 0) ? "PAUSED" : "RUNNING");

        // ensure only one is selected
        this.nearestNeighborItem.setSelected((MainFrame.interpolationHint == null) || (MainFrame.interpolationHint == RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR));
        this.bilinearItem.setSelected(MainFrame.interpolationHint == RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        this.bicubicItem.setSelected(MainFrame.interpolationHint == RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        this.networkItem.setSelected(GLEmulator.bNetworkAvailable);
        if (GLEmulator.bNetworkAvailable) {
            // networkLabel is opaque, so this background colour is what shows network
            // availability.
            this.networkLabel.setBackground(Color.green);
        } else {
            this.networkLabel.setBackground(Color.red);
        }

        boolean capturing = MainFrame.gifEncoder != null || MainFrame.aviWriter != null;
        // When not capturing, the text takes the label's background colour, which hides Recording
        // without changing the layout.
        this.recordingLabel.setForeground(capturing ? Color.black : recordingLabel.getBackground());

        this.startRecordingItem.setEnabled(!capturing);
        this.stopRecordingItem.setEnabled(capturing);

        this.gifFormatItem.setSelected(this.videoType == MainFrame.VIDEO_ANIMATEDGIF);
        this.aviFormatItem.setSelected(this.videoType == MainFrame.VIDEO_AVI);

        boolean suspended = (GLEmulator.nRemainingRunStepCount >= 0);
        this.suspendItem.setEnabled(!suspended);
        this.resumeItem.setEnabled(!suspended);

        // The sync item can only be used in server mode, and it shows the current multijarSync
        // flag.
        this.multijarSyncItem.setEnabled(GLEmulator.serverMode);
        this.multijarSyncItem.setSelected(GLEmulator.multijarSync);
    }

    /**
     * This returns the original command when it is handled and null otherwise. The first six
     * characters are dropped without being checked, so a command shorter than six characters
     * throws StringIndexOutOfBoundsException. The keyword is the remainder up to its first space,
     * compared in lower case.
     */
    public String processCommand(String command) {
        LogFrame.println("EmulatorCommand: " + command);
        String code = command;
        String cmdLow = (command = command.substring(6)).toLowerCase();
        if (cmdLow.indexOf(' ') > 0) {
            cmdLow = cmdLow.substring(0, cmdLow.indexOf(' '));
        }
        if (cmdLow.equals("pause")) {
            // Setting the count to 0 requests a pause. The loop below polls every 10 ms and
            // returns only once another thread has changed the count from 0; until then this call
            // blocks.
            GLEmulator.nRemainingRunStepCount = 0;
            this.updateMenus();
            // wait for emulation to suspend
            while (GLEmulator.nRemainingRunStepCount == 0) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
            }
        } else if (cmdLow.startsWith("watcheditor:")) {
            // substring(12) cuts off the twelve characters of watcheditor: from the stripped
            // command in its original case. A stripped command of watcheditor:abc passes abc.
            WatchEditor.addDesc(command.substring(12));
        } else {
            code = null;
        }
        return code;
    }

    /**
     * Every event is recorded through MacroFrame. In server mode with sync on, it is also added to
     * the frame-sync macro under the multijarServer lock, and true is returned. Callers then skip
     * their local action, which happens only when false is returned.
     */
    static boolean recordCommand(String command, String params) {
        // save event in local (client/single emulator) folder
        MacroFrame.recordEvent(command, params);

        // in server mode with sync on, forward the event to the clients
        if (GLEmulator.serverMode && GLEmulator.multijarSync) {
            synchronized (GLEmulator.multijarServer) {
                GLEmulator.getFrameSync().macro.addEvent(command, params);
            }
            return true;
        }
        return false;
    }

    /**
     * This creates every menu, menu item, status label and the scroll pane, wires each item to its
     * handler and lays out the status bar. The constructor runs it first, because most later
     * methods read these fields.
     */
    private void buildMenus() {
        this.menuBar = new JMenuBar();
        this.midletMenu = new JMenu();
        this.suspendItem = new JMenuItem();
        this.resumeItem = new JMenuItem();
        this.midletSeparatorAfterResume = new JSeparator();
        this.pauseOrStepItem = new JMenuItem();
        this.playItem = new JMenuItem();
        this.midletSeparatorAfterPlay = new JSeparator();
        this.networkItem = new JCheckBoxMenuItem();
        this.midletSeparatorAfterNetwork = new JSeparator();
        this.restartItem = new JMenuItem();
        this.exitItem = new JMenuItem();
        this.multiJarMenu = new JMenu();
        this.multijarSyncItem = new JCheckBoxMenuItem();
        this.arrangeWindowsItem = new JMenuItem();
        this.zoomMenu = new JMenu();
        this.zoomInItem = new JMenuItem();
        this.zoomOutItem = new JMenuItem();
        this.zoomSeparatorAfterZoomOut = new JSeparator();
        this.zoom100Item = new JMenuItem();
        this.zoom200Item = new JMenuItem();
        this.zoom400Item = new JMenuItem();
        this.zoomSeparatorAfterZoom400 = new JSeparator();
        this.autoResizeItem = new JCheckBoxMenuItem();
        this.zoomSeparatorAfterAutoResize = new JSeparator();
        this.interpolationMenu = new JMenu();
        this.nearestNeighborItem = new JCheckBoxMenuItem();
        this.bilinearItem = new JCheckBoxMenuItem();
        this.bicubicItem = new JCheckBoxMenuItem();
        this.viewSeparatorAfterInterpolation = new JSeparator();
        this.toggleOrientationItem = new JMenuItem();
        this.viewMenu = new JMenu();
        this.infosItem = new JMenuItem();
        this.watchesItem = new JMenuItem();
        this.methodsItem = new JMenuItem();
        this.profilerItem = new JMenuItem();
        this.memoryViewItem = new JMenuItem();
        this.xrayItem = new JMenuItem();
        this.performanceItem = new JMenuItem();
        this.monitorsItem = new JMenuItem();
        this.resourcesItem = new JMenuItem();
        this.logItem = new JMenuItem();
        this.beanShellItem = new JMenuItem();
        this.macrosItem = new JMenuItem();
        this.optionsItem = new JMenuItem();
        this.testBenchItem = new JMenuItem();
        this.videoMenu = new JMenu();
        this.setVideoFolderItem = new JMenuItem();
        this.videoFormatMenu = new JMenu();
        this.gifFormatItem = new JRadioButtonMenuItem();
        this.aviFormatItem = new JRadioButtonMenuItem();
        this.videoSeparatorAfterAvi = new JSeparator();
        this.showAviDialogItem = new JCheckBoxMenuItem();
        this.startRecordingItem = new JMenuItem();
        this.stopRecordingItem = new JMenuItem();
        this.videoSeparatorAfterStop = new JSeparator();
        this.setScreenFolderItem = new JMenuItem();
        this.captureClipboardItem = new JMenuItem();
        this.captureScreenFileItem = new JMenuItem();
        this.videoSeparatorAfterCaptureFile = new JSeparator();
        this.captureXrayClipboardItem = new JMenuItem();
        this.captureMemoryViewItem = new JMenuItem();
        this.videoSeparatorAfterCompare = new JSeparator();
        this.compareScreenshotsItem = new JMenuItem();
        this.helpMenu = new JMenu();
        this.helpItem = new JMenuItem();
        this.aboutItem = new JMenuItem();
        this.statusBar = new JPanel();
        this.captionLeftLabel = new JLabel();
        this.statusPanel = new JPanel();
        this.zoomLabel = new JLabel();
        this.stateLabel = new JLabel();
        this.networkLabel = new JLabel();
        this.recordingLabel = new JLabel();
        this.captionRightLabel = new JLabel();
        this.scrollPane = new JScrollPane();

        this.midletMenu.setText("MIDlet");
        // Ctrl+S suspends and Ctrl+R resumes, while plain S and R stop and start video recording
        // further down, so the modifier decides which action runs.
        this.suspendItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        this.suspendItem.setText("Suspend");
        this.suspendItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                suspendMidlet(evt);
            }
        });

        this.midletMenu.add(this.suspendItem);

        this.resumeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        this.resumeItem.setText("Resume");
        this.resumeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                resumeMidlet(evt);
            }
        });

        this.midletMenu.add(this.resumeItem);
        this.midletMenu.add(this.midletSeparatorAfterResume);

        // Pause has no modifier. Each press goes to pauseOrStep, which pauses free running or
        // advances one step.
        this.pauseOrStepItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0));
        this.pauseOrStepItem.setText("Pause/Step");
        this.pauseOrStepItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pauseOrStep(evt);
            }
        });

        this.midletMenu.add(this.pauseOrStepItem);

        this.playItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        this.playItem.setText("Play/Resume");
        this.playItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runEmulation(evt);
            }
        });

        this.midletMenu.add(this.playItem);
        this.midletMenu.add(this.midletSeparatorAfterPlay);

        this.networkItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        // This starting tick is only provisional; updateMenus resets it from
        // GLEmulator.bNetworkAvailable.
        this.networkItem.setSelected(true);
        this.networkItem.setText("Network Available");
        this.networkItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleNetwork(evt);
            }
        });

        this.midletMenu.add(this.networkItem);
        this.midletMenu.add(this.midletSeparatorAfterNetwork);

        this.restartItem.setText("Restart");
        this.restartItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restartMidlet(evt);
            }
        });

        this.midletMenu.add(this.restartItem);

        this.exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        this.exitItem.setText("Exit");
        this.exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitMidlet(evt);
            }
        });

        this.midletMenu.add(this.exitItem);
        this.menuBar.add(this.midletMenu);

        this.multiJarMenu.setText("Multi Jar");
        this.multijarSyncItem.setText("Multijar Sync");
        this.multijarSyncItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleMultijarSync(evt);
            }
        });

        this.multiJarMenu.add(this.multijarSyncItem);

        this.arrangeWindowsItem.setText("Arrange client windows");
        this.arrangeWindowsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                arrangeClientWindows(evt);
            }
        });

        this.multiJarMenu.add(this.arrangeWindowsItem);

        this.menuBar.add(this.multiJarMenu);

        this.zoomMenu.setText("Zoom");
        // The numeric keypad plus and minus keys are bound to zoom in and zoom out.
        this.zoomInItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0));
        this.zoomInItem.setText("Zoom IN");
        this.zoomInItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zoomInAction(evt);
            }
        });

        this.zoomMenu.add(this.zoomInItem);

        this.zoomOutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0));
        this.zoomOutItem.setText("Zoom OUT");
        this.zoomOutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                zoomOutAction(evt);
            }
        });

        this.zoomMenu.add(this.zoomOutItem);
        this.zoomMenu.add(this.zoomSeparatorAfterZoomOut);

        this.zoom100Item.setText("100%");
        this.zoom100Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setZoom100(evt);
            }
        });

        this.zoomMenu.add(this.zoom100Item);

        this.zoom200Item.setText("200%");
        this.zoom200Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setZoom200(evt);
            }
        });

        this.zoomMenu.add(this.zoom200Item);

        this.zoom400Item.setText("400%");
        this.zoom400Item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setZoom400(evt);
            }
        });

        this.zoomMenu.add(this.zoom400Item);
        this.zoomMenu.add(this.zoomSeparatorAfterZoom400);

        // This default applies only when prefs.txt lacks the autoresize key. The constructor also
        // clears the item in compact mode.
        this.autoResizeItem.setSelected(true);
        this.autoResizeItem.setText("Auto-Resize Window");
        this.zoomMenu.add(this.autoResizeItem);
        this.zoomMenu.add(this.zoomSeparatorAfterAutoResize);

        this.interpolationMenu.setText("Interpolation");
        this.nearestNeighborItem.setText("Nearest Neighbors");
        this.nearestNeighborItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectNearest(evt);
            }
        });

        this.interpolationMenu.add(this.nearestNeighborItem);

        this.bilinearItem.setText("Bilinear");
        this.bilinearItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectBilinear(evt);
            }
        });

        this.interpolationMenu.add(this.bilinearItem);

        this.bicubicItem.setText("Bicubic");
        this.bicubicItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectBicubic(evt);
            }
        });

        this.interpolationMenu.add(this.bicubicItem);

        this.zoomMenu.add(this.interpolationMenu);
        this.zoomMenu.add(this.viewSeparatorAfterInterpolation);

        this.toggleOrientationItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        this.toggleOrientationItem.setText("Toggle Screen Orientation");
        this.toggleOrientationItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleOrientation(evt);
            }
        });

        this.zoomMenu.add(this.toggleOrientationItem);

        this.menuBar.add(this.zoomMenu);

        this.viewMenu.setText("View");
        this.infosItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, 0));
        this.infosItem.setText("Infos");
        this.infosItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleInfos(evt);
            }
        });

        this.viewMenu.add(this.infosItem);

        this.watchesItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0));
        this.watchesItem.setText("Watches");
        this.watchesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleWatches(evt);
            }
        });

        this.viewMenu.add(this.watchesItem);

        this.methodsItem.setText("Methods");
        this.methodsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleMethods(evt);
            }
        });

        this.viewMenu.add(this.methodsItem);

        this.profilerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
        this.profilerItem.setText("Profiler");
        this.profilerItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleProfiler(evt);
            }
        });

        this.viewMenu.add(this.profilerItem);

        this.memoryViewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
        this.memoryViewItem.setText("Memory View");
        this.memoryViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleMemoryView(evt);
            }
        });

        this.viewMenu.add(this.memoryViewItem);

        this.xrayItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, 0));
        this.xrayItem.setText("X-RAY View");
        this.xrayItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleXray(evt);
            }
        });

        this.viewMenu.add(this.xrayItem);

        this.performanceItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, 0));
        this.performanceItem.setText("Performance Investigator");
        this.performanceItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                togglePerformanceFrame(evt);
            }
        });

        this.viewMenu.add(this.performanceItem);

        this.monitorsItem.setText("Monitors");
        this.monitorsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleMonitors(evt);
            }
        });

        this.viewMenu.add(this.monitorsItem);

        this.resourcesItem.setText("Resources");
        this.resourcesItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleResources(evt);
            }
        });

        this.viewMenu.add(this.resourcesItem);

        this.logItem.setText("Log");
        this.logItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleLog(evt);
            }
        });

        this.viewMenu.add(this.logItem);

        this.beanShellItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0));
        this.beanShellItem.setText("BeanShell Console");
        this.beanShellItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleConsole(evt);
            }
        });

        this.viewMenu.add(this.beanShellItem);

        this.macrosItem.setText("Macros");
        this.macrosItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleMacros(evt);
            }
        });

        this.viewMenu.add(this.macrosItem);

        this.optionsItem.setText("Options...");
        this.optionsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showOptions(evt);
            }
        });

        this.viewMenu.add(this.optionsItem);

        this.testBenchItem.setText("Test Bench");
        this.testBenchItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toggleTestBench(evt);
            }
        });

        this.viewMenu.add(this.testBenchItem);

        this.menuBar.add(this.viewMenu);

        this.videoMenu.setText("Video");
        this.setVideoFolderItem.setText("Set Video Cature Folder");
        this.setVideoFolderItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseVideoFolder(evt);
            }
        });

        this.videoMenu.add(this.setVideoFolderItem);

        this.videoFormatMenu.setText("Video Format");
        this.gifFormatItem.setText("Animated GIF");
        this.gifFormatItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectGifFormat(evt);
            }
        });

        this.videoFormatMenu.add(this.gifFormatItem);

        this.aviFormatItem.setText("AVI");
        this.aviFormatItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectAviFormat(evt);
            }
        });

        this.videoFormatMenu.add(this.aviFormatItem);
        this.videoFormatMenu.add(this.videoSeparatorAfterAvi);

        // This option is not saved to prefs.txt, so it starts checked on every launch.
        this.showAviDialogItem.setSelected(true);
        this.showAviDialogItem.setText("Show AVI Compression Dialog");
        this.videoFormatMenu.add(this.showAviDialogItem);

        this.videoMenu.add(this.videoFormatMenu);

        // Plain R starts and plain S stops recording; they are separate keystrokes from the Ctrl+R
        // and Ctrl+S bindings for resume and suspend.
        this.startRecordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));
        this.startRecordingItem.setText("Start Recording...");
        this.startRecordingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startVideoRecording(evt);
            }
        });

        this.videoMenu.add(this.startRecordingItem);

        this.stopRecordingItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
        this.stopRecordingItem.setText("Stop Recording");
        this.stopRecordingItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stopVideoRecording(evt);
            }
        });

        this.videoMenu.add(this.stopRecordingItem);
        this.videoMenu.add(this.videoSeparatorAfterStop);

        this.setScreenFolderItem.setText("Set Screen Cature Folder");
        this.setScreenFolderItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseCaptureFolder(evt);
                afterCaptureFolderChosen(evt);
            }
        });

        this.videoMenu.add(this.setScreenFolderItem);

        // Ctrl+C copies the screen or current selection to the clipboard, and plain C saves it as
        // a PNG file.
        this.captureClipboardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        this.captureClipboardItem.setText("Capture Screen to Clipboard");
        this.captureClipboardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                captureScreenToClipboard(evt);
            }
        });

        this.videoMenu.add(this.captureClipboardItem);

        this.captureScreenFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0));
        this.captureScreenFileItem.setText("Capture Screen to File");
        this.captureScreenFileItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                captureScreenToFile(evt);
            }
        });

        this.videoMenu.add(this.captureScreenFileItem);
        this.videoMenu.add(this.videoSeparatorAfterCaptureFile);

        this.captureXrayClipboardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        this.captureXrayClipboardItem.setText("Capture X-RAY to Clipboard");
        this.captureXrayClipboardItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                captureXrayToClipboard(evt);
            }
        });

        this.videoMenu.add(this.captureXrayClipboardItem);

        this.captureMemoryViewItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
        this.captureMemoryViewItem.setText("Capture Memory View Images to Clipboard");
        this.captureMemoryViewItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                captureMemoryViews(evt);
            }
        });

        this.videoMenu.add(this.captureMemoryViewItem);
        this.videoMenu.add(this.videoSeparatorAfterCompare);

        this.compareScreenshotsItem.setText("Compare ScreenShots...");
        this.compareScreenshotsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showScreenShotCompare(evt);
            }
        });

        this.videoMenu.add(this.compareScreenshotsItem);

        this.menuBar.add(this.videoMenu);

        this.helpMenu.setText("Help");
        this.helpItem.setText("Help");
        this.helpItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHelp(evt);
            }
        });

        this.helpMenu.add(this.helpItem);

        this.aboutItem.setText("About");
        this.aboutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showAbout(evt);
            }
        });

        this.helpMenu.add(this.aboutItem);

        this.menuBar.add(this.helpMenu);

        // The constructor replaces this title with the version string after buildMenus returns.
        this.setTitle("Example Studio Java Emulator");
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                onComponentResized(evt);
            }
        });
        // Closing the window goes through exitApplication, which saves preferences and stops
        // recording before exiting the JVM.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitApplication(evt);
            }
        });
        // The status bar holds the left caption in the west, the zoom, state, network and
        // recording labels in a horizontal box in the centre, and the right caption in the east.
        this.statusBar.setLayout(new BorderLayout());

        this.statusBar.setPreferredSize(new Dimension(100, 20));
        this.captionLeftLabel.setMaximumSize(new Dimension(200, 15));
        this.captionLeftLabel.setPreferredSize(new Dimension(50, 15));
        this.statusBar.add(this.captionLeftLabel, BorderLayout.WEST);

        this.statusPanel.setLayout(new BoxLayout(this.statusPanel, BoxLayout.X_AXIS));

        this.zoomLabel.setMaximumSize(new Dimension(50, 15));
        this.zoomLabel.setMinimumSize(new Dimension(50, 15));
        this.statusPanel.add(this.zoomLabel);

        this.stateLabel.setMaximumSize(new Dimension(75, 15));
        this.stateLabel.setMinimumSize(new Dimension(75, 15));
        this.statusPanel.add(this.stateLabel);

        this.networkLabel.setText("Network");
        this.networkLabel.setMaximumSize(new Dimension(50, 15));
        this.networkLabel.setMinimumSize(new Dimension(50, 15));
        // This label is opaque so that the green or red background set by updateMenus is painted.
        this.networkLabel.setOpaque(true);
        this.statusPanel.add(this.networkLabel);

        this.recordingLabel.setText("Recording");
        this.recordingLabel.setMaximumSize(new Dimension(60, 15));
        this.recordingLabel.setMinimumSize(new Dimension(60, 15));
        this.statusPanel.add(this.recordingLabel);

        this.statusBar.add(this.statusPanel, BorderLayout.CENTER);

        this.captionRightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.captionRightLabel.setMaximumSize(new Dimension(200, 15));
        this.captionRightLabel.setPreferredSize(new Dimension(50, 15));
        this.captionRightLabel.setRequestFocusEnabled(false);
        this.statusBar.add(this.captionRightLabel, BorderLayout.EAST);

        this.getContentPane().add(this.statusBar, BorderLayout.SOUTH);

        this.getContentPane().add(this.scrollPane, BorderLayout.CENTER);

        // pack() makes the frame displayable. That is why the constructor calls setUndecorated
        // before buildMenus.
        this.pack();
    }

    private void togglePerformanceFrame(ActionEvent evt) {
        MainFrame.performanceFrame.setVisible(!MainFrame.performanceFrame.isVisible());
    }

    /**
     * The toggle is computed from the applied orientation, not the pending one. Two toggles before
     * the next endOfPaint therefore request the same value, and the screen rotates once.
     */
    private void toggleOrientation(ActionEvent evt) {
        this.setPendingOrientation((MainFrame.orientation == ORIENTATION_NORMAL) ? ORIENTATION_90 : ORIENTATION_NORMAL);
    }

    /**
     * The client windows are placed 5 pixels to the right of this frame, aligned with its top. A
     * frame at x 100 with width 400 and y 50 sends the parameter 505,50.
     */
    private void arrangeClientWindows(ActionEvent evt) {
        final int X_OFFSET = 5;
        int x = this.getX() + this.getWidth() + X_OFFSET;
        int y = this.getY();
        recordCommand("MULTIJAR_WINDOW", "" + x + "," + y);
    }

    /**
     * The event sent is the opposite of the current flag. When recordCommand forwards it, the
     * method returns without changing the local flag; otherwise it flips the flag and refreshes
     * the menus.
     */
    private void toggleMultijarSync(ActionEvent evt) {
        if (recordCommand(GLEmulator.multijarSync ? "MULTIJAR_DESYNC" : "MULTIJAR_SYNC", "")) {
            return;
        }
        GLEmulator.multijarSync = !GLEmulator.multijarSync;
        this.updateMenus();
    }

    private void toggleConsole(ActionEvent evt) {
        consoleFrame.setVisible(!consoleFrame.isVisible());
    }

    private void toggleResources(ActionEvent evt) {
        resourceFrame.setVisible(!resourceFrame.isVisible());
    }

    private void selectAviFormat(ActionEvent evt) {
        this.videoType = VIDEO_AVI;
        this.updateMenus();
    }

    private void selectGifFormat(ActionEvent evt) {
        this.videoType = VIDEO_ANIMATEDGIF;
        this.updateMenus();
    }

    /**
     * This copies the memory view's current image to the clipboard by reference.
     */
    private void captureMemoryViews(ActionEvent evt) {
        copyImageToClipboard(memoryViewFrame.getViewImage());
    }

    private void toggleNetwork(ActionEvent evt) {
        GLEmulator.bNetworkAvailable = !GLEmulator.bNetworkAvailable;
        this.updateMenus();
    }

    /**
     * The static X-RAY frame buffer is put on the clipboard by reference, so it is read when
     * pasted.
     */
    private void captureXrayToClipboard(ActionEvent evt) {
        copyImageToClipboard(XRayFrame.frameBuffer);
    }

    private void showAbout(ActionEvent evt) {
        JOptionPane.showMessageDialog(this, GLEmulator.getVersionString() + "\n" +
                "Author: Sam Sample\n\n" +
                "©2006 Example Studio",
                "About", JOptionPane.INFORMATION_MESSAGE);
    }

    private void selectBicubic(ActionEvent evt) {
        MainFrame.interpolationHint = RenderingHints.VALUE_INTERPOLATION_BICUBIC;
        this.updateMenus();
    }

    private void selectNearest(ActionEvent evt) {
        MainFrame.interpolationHint = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
        this.updateMenus();
    }

    private void selectBilinear(ActionEvent evt) {
        MainFrame.interpolationHint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
        this.updateMenus();
    }

    private void toggleMonitors(ActionEvent evt) {
        monitorFrame.setVisible(!monitorFrame.isVisible());
    }

    private void toggleMethods(ActionEvent evt) {
        methodFrame.setVisible(!methodFrame.isVisible());
    }

    private void exitMidlet(ActionEvent evt) {
        this.exitApplication((WindowEvent) null);
    }

    private void toggleTestBench(ActionEvent evt) {
        this.testBenchFrame.setVisible(!this.testBenchFrame.isVisible());
    }

    private void showScreenShotCompare(ActionEvent evt) {
        new ScreenShotCompare().show();
    }

    /**
     * This has no effect without a launch command. Otherwise it saves preferences, stops capture,
     * starts a new process with the launch command, closes the multi-jar clients in server mode
     * and exits this JVM.
     */
    private void restartMidlet(ActionEvent evt) {
        if (GLEmulator.launchCommand != null) {
            this.savePreferences();
            this.stopVideoRecording(null);
            LaunchPad.startProcess(GLEmulator.launchCommand);
            if (GLEmulator.serverMode) {
                GLEmulator.multijarServer.closeClients();
            }
            System.exit(0);
        }
    }

    /**
     * From free running (-1) the count becomes 0, which pauses. From any paused value it becomes
     * 1, which allows one step. prepareRunStateChange runs first, and the step start time is
     * stamped before the count changes.
     */
    private void pauseOrStep(ActionEvent evt) {
        GLEmulator.prepareRunStateChange();
        GLEmulator.stepStartTime = System.currentTimeMillis();
        GLEmulator.nRemainingRunStepCount = (GLEmulator.nRemainingRunStepCount == -1) ? 0 : 1;
        this.updateMenus();
    }

    /**
     * A count of -1 means run without a step limit; updateMenus then shows RUNNING.
     */
    private void runEmulation(ActionEvent evt) {
        GLEmulator.prepareRunStateChange();
        GLEmulator.nRemainingRunStepCount = -1;
        this.updateMenus();
    }

    /**
     * Only directories can be chosen. If the dialog is cancelled, the video folder stays as it
     * was.
     */
    private void chooseVideoFolder(ActionEvent evt) {
        JFileChooser fc = new JFileChooser(this.getVideoFolder());
        fc.setFileSelectionMode(fc.DIRECTORIES_ONLY);
        fc.setDialogTitle("Select folder to contain video captures...");

        FileFilter filter = fc.getAcceptAllFileFilter();
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            this.setVideoFolder(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void zoomOutAction(ActionEvent evt) {
        this.zoomOut();
    }

    private void zoomInAction(ActionEvent evt) {
        this.zoomIn();
    }

    /**
     * The selection text goes with the recorded event. In synced server mode the event is only
     * forwarded; otherwise the selected region, or the whole screen when nothing is selected, is
     * saved as a file.
     */
    private void captureScreenToFile(ActionEvent evt) {
        if (MainFrame.recordCommand("SCREEN_CAPTURE", InfoFrame.getSelectionText())) {
            return;
        }

        this.saveScreenRegion(InfoFrame.getSelectionRect());
    }

    private void afterCaptureFolderChosen(ActionEvent evt) {
    }

    private void chooseCaptureFolder(ActionEvent evt) {
        JFileChooser fc = new JFileChooser(this.getCaptureFolder());
        fc.setFileSelectionMode(fc.DIRECTORIES_ONLY);
        fc.setDialogTitle("Select folder to contain screen captures...");

        FileFilter filter = fc.getAcceptAllFileFilter();
        fc.addChoosableFileFilter(filter);
        fc.setFileFilter(filter);

        if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
            this.setCaptureFolder(fc.getSelectedFile().getAbsolutePath());
        }
    }

    private void showHelp(ActionEvent evt) {
        GLEmulator.showHelpFile();
    }

    /**
     * Focus returns to the screen panel afterwards, so keys keep reaching the MIDlet after the
     * X-RAY window is opened.
     */
    private void toggleXray(ActionEvent evt) {
        MainFrame.xrayFrame.setVisible(!MainFrame.xrayFrame.isVisible());
        MainFrame.screenPanel.requestFocus();
    }

    private void toggleInfos(ActionEvent evt) {
        MainFrame.regionSelector.setVisible(!MainFrame.regionSelector.isVisible());
    }

    /**
     * As in saveScreenRegion, the canvas lock is held while the possibly cropped image is handed
     * to the clipboard. A subimage shares its pixels with screenImage.
     */
    private void captureScreenToClipboard(ActionEvent evt) {
        synchronized (GLEmulator.pCanvas.sync) {
            BufferedImage outputImage = MainFrame.screenImage;
            Rectangle selectRect = InfoFrame.getSelectionRect();
            if (selectRect != null) {
                outputImage = MainFrame.screenImage.getSubimage(selectRect.x, selectRect.y, selectRect.width, selectRect.height);
            }
            copyImageToClipboard(outputImage);
        }
    }

    /**
     * In synced server mode the stop is only forwarded; otherwise the local recorders are
     * finished.
     */
    private void stopVideoRecording(ActionEvent evt) {
        if (MainFrame.recordCommand("VIDEO_STOP", "")) {
            return;
        }

        this.stopRecording();
    }

    private void startVideoRecording(ActionEvent evt) {
        if (MainFrame.recordCommand("VIDEO_START", "")) {
            return;
        }

        this.startNewRecording();
    }

    private void toggleMacros(ActionEvent evt) {
        MainFrame.macroFrame.setVisible(!MainFrame.macroFrame.isVisible());
    }

    private void toggleMemoryView(ActionEvent evt) {
        memoryViewFrame.setVisible(!memoryViewFrame.isVisible());
    }

    private void toggleProfiler(ActionEvent evt) {
        profilerFrame.setVisible(!profilerFrame.isVisible());
    }

    private void toggleLog(ActionEvent evt) {
        LogFrame.instance.setVisible(!LogFrame.instance.isVisible());
    }

    /**
     * The state is set to running before startApp, so the next paint shows the live screen.
     * showNotify is sent only while a canvas is shown and the omithideshownotify option is absent.
     */
    private void resumeMidlet(ActionEvent evt) {
        MainFrame.phoneState = MainFrame.PHONE_STATE_RUNNING;
        GLEmulator.pMidlet.invokeStartApp();
        if (GLEmulator.canvasShown && GLEmulator.getOption("omithideshownotify") == null) {
            GLEmulator.pCanvas.invokeShowNotify();
        }
        this.repaint();
        this.updateMenus();
    }

    /**
     * This mirrors resumeMidlet: the state becomes suspended, pauseApp is called, and hideNotify
     * follows under the same two conditions.
     */
    private void suspendMidlet(ActionEvent evt) {
        MainFrame.phoneState = MainFrame.PHONE_STATE_SUSPENDED;
        GLEmulator.pMidlet.invokePauseApp();
        if (GLEmulator.canvasShown && GLEmulator.getOption("omithideshownotify") == null) {
            GLEmulator.pCanvas.invokeHideNotify();
        }
        this.repaint();
        this.updateMenus();
    }

    private void showOptions(ActionEvent evt) {
        new OptionsFrame().show();
    }

    private void toggleWatches(ActionEvent evt) {
        this.watchFrame.setVisible(!this.watchFrame.isVisible());
    }

    private void setZoom400(ActionEvent evt) {
        this.setZoom(MainFrame.ZOOM_400);
    }

    private void setZoom200(ActionEvent evt) {
        this.setZoom(MainFrame.ZOOM_200);
    }

    private void setZoom100(ActionEvent evt) {
        this.setZoom(MainFrame.ZOOM_100);
    }

    private void onComponentResized(ComponentEvent evt) {
    }

    /**
     * Preferences are saved before the recorders are finished, then the JVM exits.
     */
    private void exitApplication(WindowEvent evt) {
        this.savePreferences();
        this.stopVideoRecording(null);
        System.exit(0);
    }

    public static void main(String args[]) {
    }

    /**
     * The checked ClassNotFoundException becomes the unchecked NoClassDefFoundError with the same
     * message. That lets the constructor call this inside an expression without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    private JPanel statusBar;
    private JLabel captionLeftLabel;
    private JMenuItem aboutItem;
    private JMenuItem captureClipboardItem;
    private JScrollPane scrollPane;
    private JMenuItem playItem;
    private JSeparator zoomSeparatorAfterZoomOut;
    private JMenuItem logItem;
    private JLabel networkLabel;
    private JMenuItem compareScreenshotsItem;
    private JMenuItem monitorsItem;
    private JCheckBoxMenuItem nearestNeighborItem;
    private JMenuItem memoryViewItem;
    private JLabel captionRightLabel;
    private JMenuItem resourcesItem;
    private JCheckBoxMenuItem bilinearItem;
    private JMenuItem profilerItem;
    private JMenuItem zoom400Item;
    private JMenuItem methodsItem;
    private JCheckBoxMenuItem bicubicItem;
    private JMenu videoFormatMenu;
    private JRadioButtonMenuItem gifFormatItem;
    private JCheckBoxMenuItem networkItem;
    private JMenuItem zoom200Item;
    private JMenuItem zoom100Item;
    private JMenuItem zoomInItem;
    private JMenuItem testBenchItem;
    private JMenu midletMenu;
    private JMenu multiJarMenu;
    private JMenuItem xrayItem;
    private JRadioButtonMenuItem aviFormatItem;
    private JMenuItem macrosItem;
    private JCheckBoxMenuItem showAviDialogItem;
    private JMenuItem zoomOutItem;
    private JMenuBar menuBar;
    private JMenuItem performanceItem;
    private JMenuItem startRecordingItem;
    private JMenuItem captureMemoryViewItem;
    private JMenuItem resumeItem;
    private JMenuItem beanShellItem;
    private JMenu helpMenu;
    private JMenuItem captureScreenFileItem;
    private JMenu videoMenu;
    private JMenuItem setScreenFolderItem;
    private JPanel statusPanel;
    private JMenuItem stopRecordingItem;
    private JLabel zoomLabel;
    private JLabel stateLabel;
    private JLabel recordingLabel;
    private JMenuItem suspendItem;
    private JMenuItem restartItem;
    private JMenu viewMenu;
    JCheckBoxMenuItem autoResizeItem;
    private JMenuItem helpItem;
    private JMenu zoomMenu;
    private JMenuItem captureXrayClipboardItem;
    private JMenuItem exitItem;
    private JMenuItem setVideoFolderItem;
    private JMenuItem optionsItem;
    private JMenuItem arrangeWindowsItem;
    private JCheckBoxMenuItem multijarSyncItem;
    private JMenuItem infosItem;
    private JMenuItem watchesItem;
    private JMenu interpolationMenu;
    private JMenuItem toggleOrientationItem;
    private JSeparator videoSeparatorAfterAvi;
    private JSeparator videoSeparatorAfterStop;
    private JSeparator zoomSeparatorAfterZoom400;
    private JSeparator viewSeparatorAfterInterpolation;
    private JSeparator midletSeparatorAfterPlay;
    private JSeparator zoomSeparatorAfterAutoResize;
    private JSeparator midletSeparatorAfterResume;
    private JSeparator midletSeparatorAfterNetwork;
    private JSeparator videoSeparatorAfterCaptureFile;
    private JSeparator videoSeparatorAfterCompare;
    private JMenuItem pauseOrStepItem;

    public static final String author = "author@studio.example";

    static Class profilerClass;

    /**
     * One object serves as its own key, component, mouse and motion listener, so all screen input
     * and painting is handled here.
     */
    static class ScreenPanel extends JPanel implements KeyListener, ComponentListener, MouseListener, MouseMotionListener {
        /**
         * Set on press and cleared on release only when the mouse did not move, this decides
         * whether paint draws the green selection rectangle.
         */
        boolean mouseDown;

        ScreenPanel() {
            this.addKeyListener(this);
            this.addComponentListener(this);
            this.addMouseListener(this);
            this.addMouseMotionListener(this);
        }

        public void paint(Graphics g) {
            // Until a canvas exists, nothing is drawn, not even the gray background.
            if (GLEmulator.pCanvas == null) {
                return;
            }

            // When the performance collector is recording, the whole paint is bracketed as one
            // show event.
            if (Collector.isRecording()) {
                Collector.beginEvent(new NamedEvent("show"));
            }

            switch (MainFrame.phoneState) {
                case PHONE_STATE_SUSPENDED:
                    // The suspended branch fills the back buffer white, overwrites screenImage
                    // with gray and the SUSPENDED label, and copies it into outputImage. No colour
                    // conversion or gamma is applied, and nothing is recorded.
                    Graphics labelGraphics = MainFrame.backBufferImage.getGraphics();
                    labelGraphics.setColor(Color.white);
                    labelGraphics.fillRect(0, 0, MainFrame.screenImage.getWidth(), MainFrame.screenImage.getHeight());
                    MainFrame.screenGraphics.setClip(0, 0, MainFrame.screenImage.getWidth(), MainFrame.screenImage.getHeight());
                    MainFrame.screenGraphics.setColor(Color.gray);
                    MainFrame.screenGraphics.fillRect(0, 0, MainFrame.screenImage.getWidth(), MainFrame.screenImage.getHeight());
                    MainFrame.screenGraphics.setColor(Color.white);
                    MainFrame.screenGraphics.drawString("SUSPENDED", 15, 15);
                    MainFrame.outputImage.getGraphics().drawImage(MainFrame.screenImage, 0, 0, null);
                    break;

                case PHONE_STATE_RUNNING:
                    // acquire canvas lock, capture to video before preparing screen for output
                    synchronized (GLEmulator.pCanvas.sync) {
                        // The canvas lock keeps the MIDlet from drawing into screenImage while it
                        // is converted. Gamma is applied to outputImage, so recorded frames match
                        // what is displayed.
                        ColorDepth.convertImage(MainFrame.screenImage, MainFrame.outputImage);
                        if (GLEmulator.gamma != 1.) {
                            MainFrame.getGammaLookup().filter(MainFrame.outputImage, MainFrame.outputImage);
                        }

                        // frameLock is taken inside the canvas lock. stopRecording takes only
                        // frameLock, so a recorder cannot be finished while a frame is being
                        // added.
                        synchronized (MainFrame.getFrameLock()) {
                            if (MainFrame.getGifEncoder() != null) {
                                MainFrame.getGifEncoder().addFrame(MainFrame.outputImage);
                            }
                            if (MainFrame.getAviWriter() != null) {
                                MainFrame.getAviWriter().addFrame(MainFrame.outputImage);
                            }
                        } // synchronized frameLock
                    } // synchronized canvas
                    break;
            }

            // draw screen
            int w = this.getWidth();
            int h = this.getHeight();
            // Gray covers any part of the panel outside the scaled screen, for example when the
            // window is larger than the canvas.
            g.setColor(Color.gray);
            g.fillRect(0, 0, w, h);
            // When the Graphics outside-image flag is set, a red frame is drawn one pixel outside
            // the canvas edges.
            if (javax.microedition.lcdui.Graphics.outsideImageStatus) {
                g.setColor(Color.red);
                g.drawRect(-1, -1, MainFrame.getCanvasWidth() + 1, MainFrame.getCanvasHeight() + 1);
            }

            // scale & draw
            if (MainFrame.getInterpolationHint() != null) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, MainFrame.getInterpolationHint());
            }
            // The whole of outputImage is scaled into the canvas rectangle at the top left. A
            // 240x320 buffer at 300% fills 720x960 panel pixels, using the chosen interpolation
            // hint when one is set.
            g.drawImage(MainFrame.outputImage,
                    0, 0, MainFrame.getCanvasWidth(), MainFrame.getCanvasHeight(),
                    0, 0, MainFrame.outputImage.getWidth(), MainFrame.outputImage.getHeight(),
                    null);

            // if drawing selection rectangle...
            if (mouseDown) {
                // The selection is kept in device pixels and scaled up for drawing. At 300%, a
                // selection at x 10 with width 20 is drawn at panel x 30 with width 60.
                final double scale = MainFrame.zoomTable[MainFrame.getZoomIndex()] / 100.;
                Rectangle selectRect = InfoFrame.getSelectionRect();
                if (selectRect != null) {
                    g.setColor(Color.green);
                    g.drawRect((int) (selectRect.x * scale), (int) (selectRect.y * scale), (int) (selectRect.width * scale), (int) (selectRect.height * scale));
                }
            }
            // The InfoFrame panel is repainted after every screen paint, so its readouts follow
            // the screen.
            InfoFrame.repaintPanel();

            if (Collector.isRecording()) {
                Collector.endEvent();
            }
        }

        /**
         * In a synced client, local keys are ignored entirely. A key already marked down is
         * reported as a repeat; otherwise it is marked down before handleKeyPressed runs.
         */
        public void keyPressed(KeyEvent e) {
            if (GLEmulator.clientMode && GLEmulator.multijarSync) {
                return;
            }
            if (e.getKeyCode() >= 0 && e.getKeyCode() < MainFrame.keyDown.length) {
                // key already held down: auto-repeat
                if (MainFrame.keyDown[e.getKeyCode()]) {
                    // mainFrame may still be null while the window is being built, and then the
                    // key is dropped.
                    if (GLEmulator.mainFrame != null) {
                        GLEmulator.mainFrame.handleKeyRepeated(e.getKeyCode());
                    }
                    return;
                }
                MainFrame.keyDown[e.getKeyCode()] = true;
                if (GLEmulator.mainFrame != null) {
                    GLEmulator.mainFrame.handleKeyPressed(e.getKeyCode());
                }
            }
        }

        /**
         * Releasing clears the held flag, so the next keyPressed for that code counts as a fresh
         * press. A synced client returns before the flag is cleared.
         */
        public void keyReleased(KeyEvent e) {
            if (GLEmulator.clientMode && GLEmulator.multijarSync) {
                return;
            }
            if (e.getKeyCode() >= 0 && e.getKeyCode() < MainFrame.keyDown.length) {
                MainFrame.keyDown[e.getKeyCode()] = false;
                if (GLEmulator.mainFrame != null) {
                    GLEmulator.mainFrame.handleKeyReleased(e.getKeyCode());
                }
            }
        }

        public void keyTyped(KeyEvent e) {
            // unused
        }

        public void componentHidden(ComponentEvent e) {
            // unused
        }

        public void componentMoved(ComponentEvent e) {
            // unused
        }

        public void componentResized(ComponentEvent e) {
            // unused
        }

        public void componentShown(ComponentEvent e) {
            // unused
        }

        public void mouseClicked(MouseEvent e) {
            // unused
        }

        /**
         * Panel coordinates are divided by the zoom factor and clamped to the range 0 to the
         * screen size. At 200%, x 101 becomes 50.5, which truncates to 50. The clamp allows the
         * width itself, one past the last pixel column.
         */
        public void mousePressed(MouseEvent e) {
            this.requestFocus();

            final double scale = MainFrame.zoomTable[MainFrame.getZoomIndex()] / 100.;
            InfoFrame.startX = (int) Math.min(Math.max((e.getX() / scale), 0), MainFrame.screenImage.getWidth());
            InfoFrame.startY = (int) Math.min(Math.max((e.getY() / scale), 0), MainFrame.screenImage.getHeight());
            // Start and end begin at the same point, so a click without a drag leaves an empty
            // selection, and mouseReleased treats it as a plain click.
            InfoFrame.endX = InfoFrame.startX;
            InfoFrame.endY = InfoFrame.startY;
            mouseDown = true;
            InfoFrame.repaintPanel();

            // A right button shows the popup only in compact mode, where it exists. The press is
            // still sent to the canvas below.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                if (MainFrame.getPopupMenu() != null) {
                    MainFrame.getPopupMenu().show(this, e.getX(), e.getY());
                }
            }

            if (GLEmulator.pCanvas != null) {
                GLEmulator.pCanvas.invokePointerPressed(InfoFrame.endX, InfoFrame.endY);
            }
        }

        /**
         * mouseDown is cleared only for a click without movement. After a drag the selection stays
         * drawn until the next press.
         */
        public void mouseReleased(MouseEvent e) {
            if (InfoFrame.startX == InfoFrame.endX && InfoFrame.startY == InfoFrame.endY) {
                mouseDown = false;
            }

            if (GLEmulator.pCanvas != null) {
                // The release point is converted afresh from this event, with the same scale and
                // clamping as the press, rather than taken from the stored selection end.
                final double scale = MainFrame.zoomTable[MainFrame.getZoomIndex()] / 100.;
                int x = (int) Math.min(Math.max((e.getX() / scale), 0), MainFrame.screenImage.getWidth());
                int y = (int) Math.min(Math.max((e.getY() / scale), 0), MainFrame.screenImage.getHeight());
                GLEmulator.pCanvas.invokePointerReleased(x, y);
            }
        }

        public void mouseExited(MouseEvent e) {
            // unused
        }

        public void mouseEntered(MouseEvent e) {
            // unused
        }

        /**
         * The drag updates the selection end in device pixels. It also runs mouseMoved so the
         * cursor readout follows, then sends the clamped point to the canvas.
         */
        public void mouseDragged(MouseEvent e) {
            final double scale = MainFrame.zoomTable[MainFrame.getZoomIndex()] / 100.;
            InfoFrame.endX = (int) Math.min(Math.max((e.getX() / scale), 0), MainFrame.screenImage.getWidth());
            InfoFrame.endY = (int) Math.min(Math.max((e.getY() / scale), 0), MainFrame.screenImage.getHeight());
            this.mouseMoved(e);

            if (GLEmulator.pCanvas != null) {
                GLEmulator.pCanvas.invokePointerDragged(InfoFrame.endX, InfoFrame.endY);
            }
        }

        /**
         * This only updates the device-pixel cursor position shown by InfoFrame. Nothing is sent
         * to the canvas for plain movement.
         */
        public void mouseMoved(MouseEvent e) {
            final double scale = MainFrame.zoomTable[MainFrame.getZoomIndex()] / 100.;
            InfoFrame.mouseX = (int) Math.min(Math.max((e.getX() / scale), 0), MainFrame.screenImage.getWidth());
            InfoFrame.mouseY = (int) Math.min(Math.max((e.getY() / scale), 0), MainFrame.screenImage.getHeight());
            InfoFrame.repaintPanel();
        }
    }

    static LookupOp getGammaLookup() {
        return gammaLookup;
    }

    /**
     * This is the lock shared by paint's frame adding and stopRecording; anything that adds frames
     * or closes the recorders should take it.
     */
    static Object getFrameLock() {
        return frameLock;
    }

    static AnimatedGifEncoder getGifEncoder() {
        return gifEncoder;
    }

    static AVIWriter getAviWriter() {
        return aviWriter;
    }

    static int getCanvasWidth() {
        return canvasWidth;
    }

    static int getCanvasHeight() {
        return canvasHeight;
    }

    static Object getInterpolationHint() {
        return interpolationHint;
    }

    static int getZoomIndex() {
        return zoomIndex;
    }

    static JPopupMenu getPopupMenu() {
        return popupMenu;
    }

}
