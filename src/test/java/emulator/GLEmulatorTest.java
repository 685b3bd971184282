/*
 * Starts one N70 emulator with a screen width of 100 on a game that reads a manifest property
 * while being constructed. The game paints red and turns blue once a key arrives, storing the key
 * code. The tests share that running game: they check the property, the class loader, painting and
 * key delivery, that the jar is not held open, and the overridden screen size.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The emulator's start as LaunchPad runs it, on a small game jar. */
public class GLEmulatorTest {

    static final String GAME = "package g;\n"
            + "import javax.microedition.midlet.*; import javax.microedition.lcdui.*;\n"
            + "public class Game extends MIDlet {\n"
            + "  public static String prop = getProp(); public static int lastKey;\n"
            + "  static String getProp() { return null; }\n"
            + "  public String ctorProp = getAppProperty(\"Game-Prop\");\n"
            + "  protected void startApp() { Display.getDisplay(this).setCurrent(new Screen()); }\n"
            + "  protected void pauseApp() {} protected void destroyApp(boolean b) {}\n"
            + "}\n"
            + "class Screen extends Canvas {\n"
            + "  int color = 0xFF0000;\n"
            + "  protected void paint(Graphics g) { g.setColor(color); g.fillRect(0, 0, getWidth(), getHeight()); }\n"
            + "  protected void keyPressed(int k) { Game.lastKey = k; color = 0x0000FF; repaint(); }\n"
            + "}\n";

    static File jar;

    @BeforeClass
    public static void start() throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        // The extra manifest attribute becomes the value "42".
        jar = GameJar.build(dir, "g.Game", Map.of("g.Game", GAME), null, "Game-Prop: 42");
        // -dSCREEN_WIDTH=100 overrides the device's width only.
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath(), "-dSCREEN_WIDTH=100"});
    }

    static int pixel() {
        // (50, 50) lies inside the 100-pixel-wide screen; the alpha byte is masked off.
        return MainFrame.screenImage.getRGB(50, 50) & 0xFFFFFF;
    }

    /**
     * Polls for up to 5 seconds; hex strings make a failing message readable.
     */
    static void waitFor(int rgb) throws Exception {
        for (int i = 0; i < 100 && pixel() != rgb; i++)
            Thread.sleep(50);
        assertEquals(Integer.toHexString(rgb), Integer.toHexString(pixel()));
    }

    @Test
    public void gameRunsPaintsAndTakesKeys() throws Exception {
        assertEquals("42", GLEmulator.pMidlet.getClass().getField("ctorProp").get(GLEmulator.pMidlet));
        // loaded through the emulator's class loader, so the game's classes are rewritten
        assertSame(GLEmulator.getMIDletClassLoader(), GLEmulator.pMidlet.getClass().getClassLoader());
        assertTrue(GLEmulator.canvasShown);
        waitFor(0xFF0000);

        MainFrame.screenPanel.dispatchEvent(new KeyEvent(MainFrame.screenPanel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        waitFor(0x0000FF);
        // VK_UP reaches the game as -1.
        assertEquals(-1, GLEmulator.pMidlet.getClass().getField("lastKey").get(null)); // the device's KEY_UP
    }

    @Test
    public void theJarIsNotKeptOpenOnceTheGamesClassesAreLoaded() throws Exception {
        // Tests run in no fixed order, so either colour shows the game has loaded and painted.
        for (int i = 0; i < 100 && pixel() != 0xFF0000 && pixel() != 0x0000FF; i++)
            Thread.sleep(50);
        int open = 0;
        // Every entry in /proc/self/fd is a link to a file this process holds open.
        for (File fd : new File("/proc/self/fd").listFiles())
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(jar.toPath()))
                    open++;
            } catch (IOException e) { // a descriptor closed meanwhile
            }
        assertEquals(0, open);
    }

    @Test
    public void screenWidthOverrideSizesTheScreen() {
        assertEquals(100, MainFrame.screenImage.getWidth());
        // Only the width was overridden; the height stays 208.
        assertEquals(208, MainFrame.screenImage.getHeight());
    }
}
