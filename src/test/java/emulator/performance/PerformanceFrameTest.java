/*
 * Builds a game jar whose canvas draws the same logo twice per paint while its own thread repaints
 * without end. It starts the emulator on that jar and opens the Performance Investigator through
 * the main menu. It then records two frames and replays the recording up to chosen draw events.
 * The recording comes back as a tree: the root holds one child per recorded thread, and each
 * thread child holds one "paint" node per frame. Each paint node holds that frame's draw events.
 * Selecting a node redraws the framebuffer panel with only the events up to that node, which the
 * pixel checks confirm.
 */
package emulator.performance;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

import emulator.GLEmulator;
import emulator.GameJar;
import emulator.MainFrame;

/** Performance Investigator: record frames of a running game and replay up to a selected event. */
public class PerformanceFrameTest {

    /**
     * Each paint draws the logo at (10,20) and then at (30,20), and run() calls repaint in a tight
     * loop so frames keep coming while the recording runs.
     */
    static final String GAME = "import javax.microedition.lcdui.*;\n"
            + "public class Game extends javax.microedition.midlet.MIDlet implements Runnable {\n"
            + "  static Image logo;\n"
            + "  Canvas c = new Canvas() {\n"
            + "    protected void paint(Graphics g) { g.drawImage(logo, 10, 20, 0); g.drawImage(logo, 30, 20, 0); }\n"
            + "  };\n"
            + "  protected void startApp() {\n"
            + "    try { logo = Image.createImage(\"/logo.png\"); } catch (Exception e) { throw new RuntimeException(e); }\n"
            + "    Display.getDisplay(this).setCurrent(c); new Thread(this).start();\n"
            + "  }\n"
            + "  public void run() { while (true) c.repaint(); }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n";

    @Test
    public void recordsTwoFramesAndReplaysUpToTheSelectedImage() throws Exception {
        File dir = Files.createTempDirectory("perf").toFile();
        // Only pixel (0,0) is red and the rest of a TYPE_INT_RGB image starts black, so each
        // drawImage puts exactly one red pixel at its anchor point, which is what the assertions
        // sample.
        BufferedImage png = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        png.setRGB(0, 0, 0xff0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", bytes);
        File jar = GameJar.build(new File(dir, "game"), "Game", Map.of("Game", GAME), Map.of("logo.png", bytes.toByteArray()));
        GLEmulator.main(new String[] {"-jar", jar.getPath(), "-device", "N95", "-rms", dir.getPath() + "/"});

        // The frame is read before the menu click, so the visibility check that follows proves the
        // menu item shows this same instance.
        PerformanceFrame p = MainFrame.performanceFrame;
        // Swing components are touched only on the event thread; every item labelled "Performance
        // Investigator" in any menu is clicked.
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = GLEmulator.mainFrame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++)
                for (Component item : bar.getMenu(i).getMenuComponents())
                    if (item instanceof JMenuItem && "Performance Investigator".equals(((JMenuItem) item).getText()))
                        ((JMenuItem) item).doClick();
        });
        assertTrue(p.isVisible());
        SwingUtilities.invokeAndWait(() -> {
            p.framesSpinner.setValue(2);
            p.recordButton.doClick();
        });
        DefaultMutableTreeNode root = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, until the recording has filled the
        // tree's root.
        for (int i = 0; i < 100 && (root == null || root.getChildCount() == 0); i++) {
            Thread.sleep(50);
            root = (DefaultMutableTreeNode) p.eventTree.getModel().getRoot();
        }
        SwingUtilities.invokeAndWait(() -> {}); // showRecording enables the button after it sets the tree
        DefaultMutableTreeNode thread = null; // the game thread's root; the event thread records "show"
        // Picks the thread node whose first recorded leaf sits under a "paint" node; if several
        // match, the last one wins.
        for (int i = 0; i < root.getChildCount(); i++)
            if (((DefaultMutableTreeNode) root.getChildAt(i)).getFirstLeaf().getParent().toString().equals("paint"))
                thread = (DefaultMutableTreeNode) root.getChildAt(i);
        assertEquals(2, thread.getChildCount()); // one paint per frame
        // the recording lasts from its first event to its last
        Collector collector = (Collector) thread.getUserObject();
        // The Collector on a thread node spans its events, so for the two timestamps 1000 and 1240
        // the expected total duration is 240.
        assertEquals(((Event) collector.events.lastElement()).m_timestamp - ((Event) collector.events.firstElement()).m_timestamp, collector.totalDuration);
        DefaultMutableTreeNode paint = (DefaultMutableTreeNode) thread.getChildAt(0);
        assertTrue(p.recordButton.isEnabled());

        // The image reference is taken once, so the checks below pass only if replay redraws into
        // this same image rather than swapping in a new one.
        BufferedImage shown = p.framebufferPanel.colorImage;
        // After the first draw event of the first frame only the logo at (10,20) is shown, and
        // (30,20) is still opaque black, 0xff000000.
        select(p, (DefaultMutableTreeNode) paint.getChildAt(0));
        assertEquals(0xffff0000, shown.getRGB(10, 20));
        assertEquals(0xff000000, shown.getRGB(30, 20));
        // Selecting the second event replays both draws, so the second logo's red pixel appears.
        select(p, (DefaultMutableTreeNode) paint.getChildAt(1));
        assertEquals(0xffff0000, shown.getRGB(30, 20));
        assertSame(((DefaultMutableTreeNode) paint.getChildAt(1)).getUserObject(), p.getSelectedEvent());
    }

    /**
     * Tree selection listeners run inside setSelectionPath, so anything a listener does directly
     * has finished once invokeAndWait returns.
     */
    static void select(PerformanceFrame p, DefaultMutableTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> p.eventTree.setSelectionPath(new TreePath(node.getPath())));
    }
}
