/*
 * Installs a game as web start and applets find it, runs it under `JWS`, and checks the result in
 * the skin. `install` builds the game, rewrites its classes through `CustomClassAdapter` with a
 * play time in minutes, and copies them with a MIDlet manifest into the test class output folder;
 * `uninstall` deletes them after the class. The test waits for the red canvas and the countdown,
 * clicks a skin button, then waits for play time to run out and the game to be paused.
 * `MainAppletTest` reuses `install`, `game` and `uninstall`.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.rms.VirtualRecordStore;

import org.junit.AfterClass;
import org.junit.Test;

/** Web-start mode: a game prepared by CustomClassAdapter with a play time runs in the skin until it ends. */
public class JWSTest {

    /**
     * The game adds a record to store "s" on start, paints the whole canvas red every 40 ms,
     * records the last key code, and raises flags on pause and destroy.
     */
    static final String GAME = "package jg;\n"
            + "import javax.microedition.midlet.*; import javax.microedition.lcdui.*; import javax.microedition.rms.*;\n"
            + "public class Game extends MIDlet implements Runnable {\n"
            + "  public static boolean paused, destroyed; public static int lastKey;\n"
            + "  Screen screen = new Screen();\n"
            + "  protected void startApp() {\n"
            + "    try { RecordStore.openRecordStore(\"s\", true).addRecord(new byte[1], 0, 1); } catch (Exception e) { throw new RuntimeException(e); }\n"
            + "    Display.getDisplay(this).setCurrent(screen); new Thread(this).start();\n"
            + "  }\n"
            + "  public void run() { while (true) { screen.repaint(); try { Thread.sleep(40); } catch (InterruptedException e) {} } }\n"
            + "  protected void pauseApp() { paused = true; } protected void destroyApp(boolean u) { destroyed = true; }\n"
            + "}\n"
            + "class Screen extends Canvas {\n"
            + "  protected void paint(Graphics g) { g.setColor(0xFF0000); g.fillRect(0, 0, getWidth(), getHeight()); }\n"
            + "  protected void keyPressed(int k) { Game.lastKey = k; }\n"
            + "}\n";

    /**
     * Every file copied onto the class path, classes first and the manifest last, so that
     * `uninstall` can remove them.
     */
    static List<File> installed = new ArrayList<>();

    /**
     * Puts the game's classes, prepared by CustomClassAdapter with the play time given, and a
     * manifest naming the MIDlet on the test class path, as web start and applets have them.
     */
    static void install(String minutes) throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        GameJar.build(dir, "jg.Game", Map.of("jg.Game", GAME), null);
        // The folder this test class was loaded from, which is also where
        // `Class.forName("jg.Game")` and the manifest lookup find the installed files.
        File root = new File(JWSTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (File in : new File(dir, "classes/jg").listFiles()) {
            File out = new File(root, "jg/" + in.getName());
            out.getParentFile().mkdirs();
            // The arguments are the input class, the output class and the play time in minutes.
            CustomClassAdapter.main(new String[] {in.getPath(), out.getPath(), minutes});
            installed.add(out);
        }
        File manifest = new File(root, "META-INF/MANIFEST.MF");
        manifest.getParentFile().mkdirs();
        // `MIDlet-Name` becomes the record store prefix, as the "JWSGame__s.rs" key checked later
        // shows.
        Files.writeString(manifest.toPath(), "Manifest-Version: 1.0\nMIDlet-1: Game, , jg.Game\nMIDlet-Name: JWSGame\n");
        installed.add(manifest);
    }

    @AfterClass
    public static void uninstall() {
        for (File f : installed) {
            // The parent is deleted only if nothing else is left in it.
            f.delete();
            f.getParentFile().delete();
        }
    }

    static Object game(String field) throws Exception {
        // Uses the default loader, which finds the installed `jg` classes on the test class path.
        return Class.forName("jg.Game").getField(field).get(null);
    }

    /** The skin as it is drawn now. */
    static BufferedImage skin() {
        // Paints the screen panel into a 240x384 image directly rather than reading the screen.
        BufferedImage image = new BufferedImage(240, 384, BufferedImage.TYPE_INT_RGB);
        MainFrame.screenPanel.paint(image.getGraphics());
        return image;
    }

    static boolean countdownShown(BufferedImage skin) {
        // The countdown counts as shown when any pure white pixel appears in the top 20 rows.
        for (int x = 0; x < 240; x++)
            for (int y = 0; y < 20; y++)
                if ((skin.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF)
                    return true;
        return false;
    }

    @Test(timeout = 60000)
    public void gameRunsInTheSkinWithTheCountdownAndPausesWhenPlayTimeEnds() throws Exception {
        // 0.05 minutes is 3 seconds, which is what `timeLimitSeconds` must hold below.
        install("0.05");
        // `JWS` takes key=value arguments rather than dash options.
        JWS.main(new String[] {"device=N70", "fps=25"});
        SkinPanel skin = (SkinPanel) MainFrame.screenPanel;
        assertTrue(skin.isShowing());
        assertEquals(3, SkinPanel.timeLimitSeconds);
        assertEquals(176, MainFrame.getDeviceWidth());
        // record stores are kept in memory
        assertTrue(VirtualRecordStore.virtualFiles.containsKey(GLEmulator.rmsFolder + "JWSGame__s.rs"));
        assertFalse(new File(GLEmulator.rmsFolder + "JWSGame__s.rs").exists());

        // Waits up to 2.5 s for the game's red at (100, 120) inside the skin.
        for (int i = 0; i < 50 && (skin().getRGB(100, 120) & 0xFFFFFF) != 0xFF0000; i++)
            Thread.sleep(50);
        assertEquals(0xFF0000, skin().getRGB(100, 120) & 0xFFFFFF);
        assertTrue(countdownShown(skin()));
        // a click on the skin's up button presses the device's up key
        skin.dispatchEvent(new MouseEvent(skin, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 80, 360, 1, false, MouseEvent.BUTTON1));
        for (int i = 0; i < 20 && !game("lastKey").equals(-1); i++)
            Thread.sleep(50);
        assertEquals(-1, game("lastKey"));
        assertFalse((Boolean) game("paused"));

        // Waits up to 10 s for the play time to end and the game to be paused.
        for (int i = 0; i < 100 && !(Boolean) game("paused"); i++)
            Thread.sleep(100);
        assertTrue((Boolean) game("paused"));
        assertEquals(0, MainFrame.phoneState);
        BufferedImage ended = skin();
        assertFalse(countdownShown(ended));
        // After play ends, the screen area at (100, 120) is black and the countdown is gone.
        assertEquals(0, ended.getRGB(100, 120) & 0xFFFFFF);
    }
}
