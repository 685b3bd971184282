/*
 * Starts one game through GLEmulator.main before all tests and shares that running emulator among
 * them. The game paints a solid canvas from a thread that repaints without end and appends each
 * key code to a public static buffer. The tests drive the emulator's menus and the macro window by
 * clicking buttons found by their text, then check the GIF and AVI recordings, screen captures
 * with ImageComparison, and macros that are saved, reloaded and replayed into the game.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class CaptureAndMacroTest {

    /**
     * The endless repaint loop keeps frames coming while recording; keys is read back through
     * gameKeys.
     */
    static final String GAME = "import javax.microedition.lcdui.*;\n"
            + "public class Game extends javax.microedition.midlet.MIDlet implements Runnable {\n"
            + "  public static StringBuffer keys = new StringBuffer();\n"
            + "  Canvas c = new Canvas() {\n"
            + "    protected void paint(Graphics g) { g.setColor(0x3366cc); g.fillRect(0, 0, getWidth(), getHeight()); }\n"
            + "    protected void keyPressed(int k) { keys.append(k).append(' '); }\n"
            + "  };\n"
            + "  protected void startApp() { Display.getDisplay(this).setCurrent(c); new Thread(this).start(); }\n"
            + "  public void run() { while (true) c.repaint(); }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n";

    static File dir;

    @BeforeClass
    public static void startGame() throws Exception {
        // The canonical form resolves links in the temporary path.
        dir = Files.createTempDirectory("capture").toFile().getCanonicalFile();
        File jar = GameJar.build(new File(dir, "game"), "Game", Map.of("Game", GAME), null);
        // The macro test later expects its saved file in this same folder.
        GLEmulator.main(new String[] {"-jar", jar.getPath(), "-device", "N95", "-rms", dir.getPath()});
        // Waits up to 10 seconds for the canvas to appear.
        for (int i = 0; i < 100 && GLEmulator.pCanvas == null; i++)
            Thread.sleep(100);
        assertNotNull("the game shows its canvas", GLEmulator.pCanvas);
    }

    static void click(Container c, String text) throws Exception {
        // String.valueOf turns a null button text into "null", so trim never gets null.
        AbstractButton b = (AbstractButton) InspectionWindowsTest.find(c, k -> k instanceof AbstractButton
                && text.equals(String.valueOf(((AbstractButton) k).getText()).trim()));
        assertNotNull(text, b);
        // invokeAndWait runs the click on the event thread and returns only when it is done.
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    /**
     * Selects the format, records for about 800 ms, then stops.
     */
    static void record(String format) throws Exception {
        click(GLEmulator.mainFrame.getJMenuBar(), format);
        click(GLEmulator.mainFrame.getJMenuBar(), "Start Recording...");
        Thread.sleep(800);
        click(GLEmulator.mainFrame.getJMenuBar(), "Stop Recording");
    }

    @Test
    public void recordsGifAndAviIntoTheVideoFolder() throws Exception {
        File videos = new File(dir, "videos");
        videos.mkdir();
        GLEmulator.mainFrame.setVideoFolder(videos.getPath());
        GLEmulator.nFPSReal = 0; // as after a 2 s window in which the game painted less than once
        GLEmulator.mainFrame.setVideoFolder(new File(dir, "missing").getPath());
        click(GLEmulator.mainFrame.getJMenuBar(), "Animated GIF");
        click(GLEmulator.mainFrame.getJMenuBar(), "Start Recording..."); // fails: no such folder
        GLEmulator.mainFrame.setVideoFolder(videos.getPath());
        // The files checked below are named video0 in the real folder.
        record("Animated GIF");
        record("AVI");

        File gif = new File(videos, "video0.gif");
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // 800 ms of the continuously repainting game must yield more than two frames.
            assertTrue(reader.getNumImages(true) > 2);
            assertEquals(MainFrame.getDeviceWidth(), reader.read(reader.getNumImages(true) - 1).getWidth());
        }
        try (RandomAccessFile avi = new RandomAccessFile(new File(videos, "video0.avi"), "r")) {
            // Offsets 48 and 64 are where AVIWriter puts the total frame count and the width; the
            // values are little-endian, hence reverseBytes.
            avi.seek(48);
            assertTrue(Integer.reverseBytes(avi.readInt()) > 2);
            avi.seek(64);
            assertEquals(MainFrame.getDeviceWidth(), Integer.reverseBytes(avi.readInt()));
            assertEquals(MainFrame.getDeviceHeight(), Integer.reverseBytes(avi.readInt()));
        }
    }

    @Test
    public void twoCapturesGiveTwoFilesThatCompare() throws Exception {
        File shots = new File(dir, "shots");
        shots.mkdir();
        GLEmulator.mainFrame.setCaptureFolder(shots.getPath());
        click(GLEmulator.mainFrame.getJMenuBar(), "Capture Screen to File");
        click(GLEmulator.mainFrame.getJMenuBar(), "Capture Screen to File");
        File s0 = new File(shots, "Screen0.png"), s1 = new File(shots, "Screen1.png");
        // Each capture gets the next number, so exactly Screen0 and Screen1 exist.
        assertEquals(2, shots.list().length);

        assertEquals("Identical", new ImageComparison(null, s0.getPath(), s1.getPath()).statusMessage);
        java.awt.image.BufferedImage edited = ImageIO.read(s1);
        edited.setRGB(0, 0, 0xff0000);
        // Two changed pixels produce a count of 2.
        edited.setRGB(5, 7, 0x00ff00);
        ImageIO.write(edited, "png", s1);
        assertEquals("Different (2 pixels)", new ImageComparison(null, s0.getPath(), s1.getPath()).statusMessage);
        // A 10 x 10 crop is compared without any pixel count.
        ImageIO.write(edited.getSubimage(0, 0, 10, 10), "png", s1);
        assertEquals("Images are not same size", new ImageComparison(null, s0.getPath(), s1.getPath()).statusMessage);
    }

    @Test
    public void recordedMacroIsFoundAgainAndReplayedIntoTheGame() throws Exception {
        // The emulator's own macro window, already tied to the running game.
        MacroFrame frame = MainFrame.macroFrame;
        JTextField name = (JTextField) InspectionWindowsTest.find(frame, k -> k instanceof JTextField);
        SwingUtilities.invokeAndWait(() -> name.setText("walk"));
        click(frame, "New");
        click(frame, "Record");
        // Cleared so only the keys pressed during recording are counted.
        gameKeys().setLength(0);
        for (int key : new int[] {KeyEvent.VK_2, KeyEvent.VK_4, KeyEvent.VK_6, KeyEvent.VK_8})
            GLEmulator.mainFrame.handleKeyPressed(key);
        click(frame, "Stop");
        String recorded = gameKeys().toString();
        // Each of the four key presses reached the game as one code.
        assertEquals(4, recorded.trim().split(" ").length);
        // The saved file name combines the game name with the macro name.
        assertTrue(new File(dir, "Game_walk.txt").exists());

        MacroFrame reloaded = new MacroFrame(); // as at the next start of the emulator
        JList list = (JList) InspectionWindowsTest.find(reloaded, k -> k instanceof JList);
        gameKeys().setLength(0);
        // Selecting the first entry, the macro just saved and found again on disk.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(0));
        assertEquals("walk (4 events)", list.getSelectedValue().toString());
        click(reloaded, "Play");
        // Waits up to 5 seconds for playback to clear playThread.
        for (int i = 0; i < 50 && MacroFrame.playThread != null; i++)
            Thread.sleep(100);
        // Playback delivers the same codes, in the same order, as the live presses.
        assertEquals(recorded, gameKeys().toString());
    }

    @Test
    public void aMacroThatCannotBeSavedLeavesTheOthersSaved() throws Exception {
        File folder = new File(dir, "macros");
        folder.mkdir();
        MacroFrame frame = new MacroFrame();
        frame.setFolder(folder.getPath());
        JTextField name = (JTextField) InspectionWindowsTest.find(frame, k -> k instanceof JTextField);
        // "no/folder" contains a separator, so its file cannot be made in the folder; "fine" comes
        // after it and must still be written.
        for (String n : new String[] {"no/folder", "fine"}) {
            SwingUtilities.invokeAndWait(() -> name.setText(n));
            click(frame, "New");
        }
        assertTrue(new File(folder, "Game_fine.txt").exists());
    }

    /** The game's own static field, read through the class the emulator loaded. */
    static StringBuffer gameKeys() throws Exception {
        return (StringBuffer) GLEmulator.pMidlet.getClass().getField("keys").get(null);
    }
}
