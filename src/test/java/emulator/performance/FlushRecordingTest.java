/*
 * Checks that the performance collector treats `flushGraphics` as a frame boundary for a
 * `GameCanvas` game that never calls `paint`. The game fills the screen green and draws a small
 * image in an endless loop. After the first green frame the test starts a recording of two frames
 * and waits for the collector to go idle. It then counts image draws at the top level of the
 * recorded event trees.
 */
package emulator.performance;

import static org.junit.Assert.*;

import emulator.GLEmulator;
import emulator.GameJar;
import emulator.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** A GameCanvas game that only flushes can be recorded in the Performance Investigator. */
public class FlushRecordingTest {

    /**
     * Each loop pass is one frame: fill with green, draw the 4x4 image, then flush.
     */
    static final String GAME = "package g;\n"
            + "import javax.microedition.midlet.*; import javax.microedition.lcdui.*; import javax.microedition.lcdui.game.*;\n"
            + "public class Game extends MIDlet {\n"
            + "  protected void startApp() { final Loop c = new Loop(); Display.getDisplay(this).setCurrent(c); new Thread(c).start(); }\n"
            + "  protected void pauseApp() {} protected void destroyApp(boolean b) {}\n"
            + "}\n"
            + "class Loop extends GameCanvas implements Runnable {\n"
            + "  Loop() { super(false); }\n"
            + "  public void run() {\n"
            + "    Graphics g = getGraphics(); Image dot = Image.createImage(4, 4);\n"
            + "    for (int i = 0; ; i++) {\n"
            + "      g.setColor(0x00FF00); g.fillRect(0, 0, getWidth(), getHeight());\n"
            + "      g.drawImage(dot, i % 50, 10, 0);\n"
            + "      flushGraphics();\n"
            + "    }\n"
            + "  }\n"
            + "}\n";

    @Test
    public void flushDelimitsRecordedFrames() throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        File jar = GameJar.build(dir, "g.Game", Map.of("g.Game", GAME), null);
        // Set before `main`, so the limiter is in force from the first frame.
        GLEmulator.nFPSLimiter = 50;
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath()});
        // Waits up to 5 s for the game's green at (100, 100).
        for (int i = 0; i < 100 && (MainFrame.screenImage.getRGB(100, 100) & 0xFFFFFF) != 0x00FF00; i++)
            Thread.sleep(50);

        // The test expects this recording to cover two frames.
        Collector.waitSync(2, false);
        for (int i = 0; i < 100 && Collector.getState() != Collector.IDLE; i++)
            Thread.sleep(50);
        assertEquals(Collector.IDLE, Collector.getState());
        // two frames of the game loop, each with its image draw (the screen's "show" events are on another thread)
        int draws = 0;
        // Only direct children of each root are counted, one `GraphicsImageEvent` per recorded
        // frame.
        for (DefaultMutableTreeNode root : Collector.getAllTreeEvents())
            for (int i = 0; i < root.getChildCount(); i++)
                if (((DefaultMutableTreeNode) root.getChildAt(i)).getUserObject() instanceof GraphicsImageEvent)
                    draws++;
        assertEquals(2, draws);
    }
}
