/*
 * Starts one emulator on a generated game once for the whole class, then drives each View-menu
 * window through its Swing controls. Each test checks what a window shows, or what it changes,
 * against the game's static fields and the emulator's counters. `startGame` builds the jar with a
 * small PNG resource, turns on image and method-call monitoring, and waits until the canvas has
 * painted a few times. All tests share that running game and the `Game` class reached through the
 * MIDlet class loader, so a test can see windows, dialogs and counters left by earlier ones. The
 * helpers find components by predicate through containers and menus, press buttons on the event
 * thread, look up table rows by the trimmed first column, and poll conditions or dialogs for about
 * five seconds.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The View menu's inspection windows on a running game. */
public class InspectionWindowsTest {

    /**
     * Each paint counts a frame in `ticks` and copies `speed` into `seen`, so a write to `speed`
     * shows up in `seen` after the next paint. `startApp` loads `logo` from the jar and also makes
     * a 3x3 image that nothing keeps. `Ticker` extends `Thread`, so the watch list must handle a
     * game class whose superclass comes from the JDK.
     */
    static final String GAME = "import javax.microedition.lcdui.*;\n"
            + "public class Game extends javax.microedition.midlet.MIDlet implements Runnable {\n"
            + "  public static int ticks, speed = 3, seen;\n"
            + "  public static int[] data = new int[100];\n"
            + "  public static Image logo;\n"
            + "  int notStatic;\n"
            + "  Canvas c = new Canvas() {\n"
            + "    protected void paint(Graphics g) { ticks++; seen = speed; g.drawImage(logo, 10, 20, 0); }\n"
            + "  };\n"
            + "  protected void startApp() {\n"
            + "    try { logo = Image.createImage(\"/logo.png\"); } catch (Exception e) { throw new RuntimeException(e); }\n"
            + "    Image.createImage(3, 3);\n"
            + "    System.getProperty(\"emu://watcheditor:Speed=Game.speed\");\n"
            + "    Display.getDisplay(this).setCurrent(c); new Thread(this).start();\n"
            + "  }\n"
            + "  public void run() { while (true) c.repaint(); }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n"
            + "class Ticker extends Thread { static int beats; }\n";

    /**
     * Temporary folder holding the built jar, the record stores, the BeanShell script and every
     * exported file.
     */
    static File dir;
    /**
     * Loaded through the MIDlet class loader without initializing it, so static reads and writes
     * reach the copy the running game uses.
     */
    static Class<?> game;

    @BeforeClass
    public static void startGame() throws Exception {
        dir = Files.createTempDirectory("inspect").toFile();
        // A single red pixel at the top left; the clipboard capture test looks for it again at (0,
        // 0).
        BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, 0xff0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        File jar = GameJar.build(new File(dir, "game"), "Game", Map.of("Game", GAME), Map.of("logo.png", bytes.toByteArray()));
        // The memory view test relies on `-monitorallimages` to list both images, and the method
        // table test relies on `-monitormethodcalls` for its call counts.
        GLEmulator.main(new String[] {"-jar", jar.getPath(), "-device", "N95", "-rms", dir.getPath() + "/",
                "-monitorallimages", "-monitormethodcalls"});
        game = Class.forName("Game", false, GLEmulator.getMIDletClassLoader());
        // Waiting for more than two paints ensures that the canvas, the logo and the static fields
        // exist before any test inspects them.
        waitFor(() -> game.getField("ticks").getInt(null) > 2);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 50 ms apart, which is about five seconds. The final call turns a
        // condition that still fails into an assertion failure; an exception thrown by the
        // condition propagates.
        for (int i = 0; i < 100 && !condition.call(); i++)
            Thread.sleep(50);
        assertTrue(condition.call());
    }

    static Component find(Container c, Predicate<Component> p) {
        // A `JMenu` keeps its items in its popup rather than among its children, so it is asked
        // for its menu components instead. The search is depth-first in component order, a
        // matching container is not searched further, and null means no match.
        for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
            Component found = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static void click(Container c, String text, boolean wait) throws Exception {
        // Matches the button text exactly; a missing button fails with that text as the message.
        AbstractButton b = (AbstractButton) find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()));
        assertNotNull(text, b);
        // With `wait` the test blocks until `doClick` has finished on the event thread. Without it
        // the click is only queued, so a modal dialog the button opens cannot block the test
        // thread.
        if (wait)
            SwingUtilities.invokeAndWait(b::doClick);
        else
            SwingUtilities.invokeLater(b::doClick);
    }

    static void view(String item) throws Exception {
        // `find` descends into each `JMenu`, so a menu item can be reached without opening its
        // menu.
        click(GLEmulator.mainFrame.getJMenuBar(), item, true);
    }

    static String cell(JTable t, String name, int column) {
        // Returns the first row whose trimmed column 0 equals `name`. The value goes through
        // `String.valueOf`, so an empty cell comes back as "null"; a name with no row returns
        // null.
        for (int row = 0; row < t.getRowCount(); row++)
            if (String.valueOf(t.getValueAt(row, 0)).trim().equals(name))
                return String.valueOf(t.getValueAt(row, column));
        return null;
    }

    static int row(JTable t, String name) {
        // Uses the same match as `cell`, but returns the row index, or -1 when no row matches.
        for (int row = 0; row < t.getRowCount(); row++)
            if (String.valueOf(t.getValueAt(row, 0)).trim().equals(name))
                return row;
        return -1;
    }

    /** The showing window holding a component of the given type, once it appears. */
    static <T extends Component> T showing(Class<T> type) throws Exception {
        // Only showing `JDialog`s are searched, so the main frame and hidden windows never match.
        // After 100 rounds 50 ms apart, a dialog that has not appeared fails the test.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                Component c = w.isShowing() && w instanceof JDialog ? find(w, type::isInstance) : null;
                if (c != null)
                    return type.cast(c);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no window with " + type);
    }

    @Test
    public void watchesFilterAndEditTheGameStatics() throws Exception {
        WatchFrame w = GLEmulator.mainFrame.watchFrame;
        view("Watches");
        assertTrue(w.isVisible());
        // a game class extending Thread lists its own fields, not the JDK's closed ones
        assertTrue(row(w.table, "Game") >= 0 && row(w.table, "beats") >= 0);
        // Column 1 holds the value. Waiting for `ticks` to grow proves that the table refreshes
        // while the game runs.
        int before = Integer.parseInt(cell(w.table, "ticks", 1));
        waitFor(() -> Integer.parseInt(cell(w.table, "ticks", 1)) > before);

        // The filter ignores case: "SPE" leaves two rows. Row 1 is `speed`, as the write of 0x10
        // there making `seen` 16 shows.
        w.filterField.setText("SPE");
        SwingUtilities.invokeAndWait(w.filterField::postActionEvent);
        assertEquals(2, w.table.getRowCount());
        SwingUtilities.invokeAndWait(() -> w.table.setValueAt("0x10", 1, 1));
        // `seen` only changes inside paint, so this also proves that the running game read the new
        // value.
        waitFor(() -> game.getField("seen").getInt(null) == 16);
        SwingUtilities.invokeAndWait(() -> w.table.setValueAt("0xfffffffd", 1, 1)); // -3 as the hex view shows it
        assertEquals(-3, game.getField("speed").getInt(null));

        // `notStatic` exists on `Game`, but a frame watching a class shows only its static fields.
        w.filterField.setText("notStatic");
        SwingUtilities.invokeAndWait(w.filterField::postActionEvent);
        assertEquals("instance fields have no value without an object", 0, w.table.getRowCount());
    }

    @Test
    public void arrayChildWindowEditsElementsAndExportsThroughBeanShell() throws Exception {
        // A separate window with no parent, watching `Game` directly, so this test does not depend
        // on the main frame's watch window.
        WatchFrame w = new WatchFrame(null, game);
        w.setVisible(true);
        SwingUtilities.invokeAndWait(() -> w.table.setRowSelectionInterval(row(w.table, "data"), row(w.table, "data")));
        // Watch opens a child window on the selected row's value and appends it to
        // `WatchFrame.childs`.
        click(w, "Watch", true);
        WatchFrame child = (WatchFrame) WatchFrame.childs.lastElement();
        assertSame(game.getDeclaredField("data").get(null), child.context);
        // One row per element plus one more, 101 for the 100 ints.
        assertEquals(100 + 1, child.table.getRowCount());
        SwingUtilities.invokeAndWait(() -> child.table.setValueAt("42", 6, 1));
        SwingUtilities.invokeAndWait(() -> child.table.setValueAt("zz", 7, 1)); // logged, value kept
        // Row 7 stays "0" because the array starts zeroed and "zz" is not a number.
        assertEquals("42", child.table.getValueAt(6, 1));
        assertEquals("0", child.table.getValueAt(7, 1));

        // Export... runs the chosen BeanShell script on the selected object
        Files.writeString(new File(dir, "len.bsh").toPath(),
                "export(object, filename) { new java.io.FileWriter(filename).append(\"\" + object.length).close(); return \"done\"; }");
        File out = new File(dir, "out.txt");
        // Pointing the static script folder and output file at `dir` lets the export run without a
        // file chooser.
        ExporterDialog.scriptFolder = dir;
        ExporterDialog.exportFile = out;
        // Not waited for, because the export dialog would otherwise hold the test thread.
        click(w, "Export...", false);
        JList<?> scripts = showing(JList.class);
        // Index 0 is taken to be len.bsh, the only script written to `dir`.
        SwingUtilities.invokeAndWait(() -> scripts.setSelectedIndex(0));
        click(SwingUtilities.getWindowAncestor(scripts), "Export", false);
        // "100" is `data.length`, written by the script's `export` method.
        waitFor(() -> out.exists() && Files.readString(out.toPath()).equals("100"));
        // Disposing every dialog keeps them from being found by `showing` in later tests.
        for (Window win : Window.getWindows())
            if (win instanceof JDialog)
                SwingUtilities.invokeLater(win::dispose);
    }

    @Test
    public void profilerAndMonitorShowTheCounters() throws Exception {
        view("Profiler");
        // The profiler table shows the counter as text, hence the string comparison.
        assertEquals("" + Profiler.totalImageInstances, cell(MainFrame.profilerFrame.table, "totalImageInstances", 1));

        view("Monitors");
        // The first combo box in the monitor window lists the counters that can be graphed.
        JComboBox<?> fields = (JComboBox<?>) find(MainFrame.monitorFrame, k -> k instanceof JComboBox);
        SwingUtilities.invokeAndWait(() -> fields.setSelectedItem("totalImageInstances"));
        click(MainFrame.monitorFrame, "Add", true);
        GraphPanel graph = (GraphPanel) find(MainFrame.monitorFrame, k -> k instanceof GraphPanel);
        // More than two samples shows the graph is sampling repeatedly, not just once at Add.
        waitFor(() -> graph.data.count > 2);
        // The game creates images only in `startApp`, so the counter is stable and the latest
        // sample must equal it.
        assertEquals(Profiler.totalImageInstances, graph.data.get(graph.data.count - 1));
        // Each monitor name is followed by ';', even when it is the only one.
        assertEquals("totalImageInstances;", MainFrame.monitorFrame.getMonitorNames());
        // The Remove button lives inside the graph panel, so searching from `graph` finds this
        // graph's own button.
        click(graph, "Remove", true);
        assertEquals("", MainFrame.monitorFrame.getMonitorNames());
    }

    @Test
    public void memoryViewListsClassesObjectsAndImages() throws Exception {
        MemoryViewFrame m = MainFrame.memoryViewFrame;
        view("Memory View");
        // Update takes a fresh snapshot; the class list is empty of game data until then.
        click(m, "Update", true);
        // "[I" is the JVM name for `int[]`. It appears only because the view follows `Game`'s
        // static fields to `data`.
        int ints = m.classes.indexOf("[I");
        assertTrue("static fields of the game are followed", ints >= 0);
        assertTrue(m.classes.contains("Game"));
        // Selecting the class row fills `objectList` with the objects of that class, listed by the
        // field that holds them.
        SwingUtilities.invokeAndWait(() -> m.classTable.setRowSelectionInterval(ints, ints));
        assertEquals("Game.data (415 bytes)", m.objectList.getModel().getElementAt(0));

        // -monitorallimages: both images are shown; clearing drops the one the game let go
        assertEquals(2, javax.microedition.lcdui.Image.allImages.size());
        click(m, "Clear Released Images", true);
        assertEquals(List.of(game.getDeclaredField("logo").get(null)), javax.microedition.lcdui.Image.allImages);
        click(GLEmulator.mainFrame.getJMenuBar(), "Capture Memory View Images to Clipboard", true);
        BufferedImage copy = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(8 + 15, copy.getHeight());
        // Red must be clearly present while green and blue are exactly zero, a loose check that
        // the logo's red corner pixel came through.
        int logoPixel = copy.getRGB(0, 0);
        assertTrue(Integer.toHexString(logoPixel), (logoPixel >> 16 & 0xff) > 0x60 && (logoPixel & 0xffff) == 0);
    }

    @Test
    public void resourcesShowThePngReads() throws Exception {
        view("Resources");
        StatefulEntry png = null;
        // Keeps the last entry whose name ends with logo.png.
        for (StatefulEntry e : GLEmulator.resourceManager.resourceEntries)
            if (e.name.endsWith("logo.png"))
                png = e;
        // `count` and `properties` must show that the PNG was actually read, not merely listed.
        assertTrue(png.count > 0 && png.properties.size() > 0);
        // the window draws each read range as a coloured band under its resource's name
        BufferedImage shot = new BufferedImage(400, 52 * GLEmulator.resourceManager.resourceEntries.size(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> MainFrame.resourceFrame.resourcePanel.paint(shot.getGraphics()));
        // y is 20 pixels into the logo's row. A pixel counts toward `band` when it is neither pure
        // white nor pure black.
        int row = 52 * GLEmulator.resourceManager.resourceEntries.indexOf(png) + 20, band = 0;
        for (int x = 0; x < 400; x++)
            band += (shot.getRGB(x, row) & 0xFFFFFF) != 0xFFFFFF && (shot.getRGB(x, row) & 0xFFFFFF) != 0 ? 1 : 0;
        assertTrue(band > 0);
    }

    @Test
    public void methodTableExportsWithCallCounts() throws Exception {
        view("Methods");
        // The export item sits in the first menu of the method window's own menu bar.
        JMenu menu = (JMenu) MainFrame.methodFrame.getJMenuBar().getMenu(0);
        // Not waited for, because the click opens a modal file chooser.
        click(menu, "Export method table...", false);
        JFileChooser chooser = showing(JFileChooser.class);
        File out = new File(dir, "methods.txt");
        // Approving writes the table to `out` while the chooser's dialog closes.
        SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(out); chooser.approveSelection(); });
        // Waits for the paint row, since the file may exist before the table has been written to
        // it.
        waitFor(() -> out.exists() && Files.readString(out.toPath()).contains("\tpaint\t"));
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals("Class\tName\tDescription\tCode Size\t# References\tCalls\tTotal Time (ms)\tAverage Time (ms)\t% Time", lines.get(0));
        // `Game$1` is the anonymous `Canvas` whose `paint` runs each frame.
        String paint = lines.stream().filter(l -> l.startsWith("Game$1\tpaint\t")).findFirst().get();
        // Columns follow the header: [2] is the description, [3] the code size, [5] the call
        // count.
        String[] cells = paint.split("\t");
        assertEquals("void paint(javax.microedition.lcdui.Graphics)", cells[2]);
        assertTrue(Integer.parseInt(cells[3]) > 0);
        assertTrue(Integer.parseInt(cells[5]) > 0);
    }

    @Test
    public void consoleEvaluatesTypedStatements() throws Exception {
        view("BeanShell Console");
        JTextPane text = (JTextPane) find(MainFrame.consoleFrame, k -> k instanceof JTextPane);
        // The prompt shows the interpreter is ready to read input.
        waitFor(() -> text.getText().contains("bsh % "));
        SwingUtilities.invokeAndWait(() -> {
            // The statement is inserted at the caret after the prompt, and Enter is dispatched
            // straight to the pane as a key press.
            text.replaceSelection("print(Game.data.length);");
            text.dispatchEvent(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        // The echoed line followed by 100, which is `Game.data.length` in the running game.
        waitFor(() -> text.getText().contains("print(Game.data.length);\n100\n"));
    }
}
