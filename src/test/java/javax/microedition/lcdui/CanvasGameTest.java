/*
 * Builds a game jar with a palette PNG and an RGB PNG and runs it on an N70 device. The game's
 * Canvas paints fills, text, an image, a rotated region and a clipped, translated fill. The first
 * test samples MainFrame.screenImage at points whose colours follow from that paint and checks the
 * Profiler's X-RAY coverage figures. Other tests cover reading an image from a stream that reports
 * nothing available, callSerially surviving a throwing call, and the F1 key firing the screen's
 * command.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.*;

import emulator.GLEmulator;
import emulator.GameJar;
import emulator.MainFrame;
import emulator.Profiler;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** A game's Canvas drawing into the emulator screen, as a game jar runs in it. */
public class CanvasGameTest {

    /**
     * drawRegion with transform 5 turns the 4x2 strip 90 degrees clockwise into 2x4. Anchored
     * bottom-right at (60,130), it covers x 58..59 and y 126..129, with the top row on the right.
     * The translated clip keeps the green fill to screen x 100..109 and y 120..129.
     */
    static final String GAME = "package g;\n"
            + "import javax.microedition.midlet.*; import javax.microedition.lcdui.*;\n"
            + "public class Game extends MIDlet {\n"
            + "  public static String fired;\n"
            + "  protected void startApp() { try { Display.getDisplay(this).setCurrent(new Screen()); } catch (Exception e) { e.printStackTrace(); } }\n"
            + "  protected void pauseApp() {} protected void destroyApp(boolean b) {}\n"
            + "}\n"
            + "class Screen extends Canvas implements CommandListener {\n"
            + "  Image palette = Image.createImage(\"/p.png\"), rgb = Image.createImage(\"t.png\");\n"
            + "  Screen() throws Exception { addCommand(new Command(\"Go\", Command.OK, 1)); setCommandListener(this); }\n"
            + "  public void commandAction(Command c, Displayable d) { Game.fired = c.getLongLabel(); }\n"
            + "  protected void paint(Graphics g) {\n"
            + "    g.setColor(0xFF0000); g.fillRect(0, 0, getWidth(), getHeight());\n"
            + "    g.setColor(0x0000FF); g.fillRect(0, 0, getWidth(), getHeight() / 2);\n"
            + "    g.setColor(0xFFFFFF); Font.getDefaultFont().drawString(g, \"MMM\", 10, 10, Graphics.TOP | Graphics.LEFT);\n"
            + "    g.drawImage(palette, 10, 120, Graphics.TOP | Graphics.LEFT);\n"
            + "    g.drawRegion(rgb, 0, 0, 4, 2, 5, 60, 130, Graphics.BOTTOM | Graphics.RIGHT);\n"
            + "    g.translate(100, 120); g.clipRect(0, 0, 10, 10);\n"
            + "    g.setColor(0x00FF00); g.fillRect(-50, -50, 200, 200);\n"
            + "  }\n"
            + "}\n";

    static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @BeforeClass
    public static void start() throws Exception {
        // The three arrays are the red, green and blue entries of a two-colour palette: index 0 is
        // (FF,FF,00) yellow and index 1 is (00,FF,FF) cyan.
        byte[] off = {(byte) 0xFF, 0}, on = {(byte) 0xFF, (byte) 0xFF}, blue = {0, (byte) 0xFF};
        BufferedImage palette = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY,
                new IndexColorModel(1, 2, off, on, blue)); // yellow and cyan
        // A binary image starts at index 0, yellow, and setting columns 4..7 to cyan makes the
        // right half cyan.
        for (int y = 0; y < 8; y++)
            for (int x = 4; x < 8; x++)
                palette.setRGB(x, y, 0x00FFFF);
        BufferedImage rgb = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            rgb.setRGB(x, 0, 0xFF00FF);
            rgb.setRGB(x, 1, 0xFFFFFF);
        }
        File dir = Files.createTempDirectory("game").toFile();
        // The game loads /p.png and t.png, both stored at the jar's root.
        File jar = GameJar.build(dir, "g.Game", Map.of("g.Game", GAME), Map.of("p.png", png(palette), "t.png", png(rgb)));
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath()});
    }

    static int pixel(int x, int y) {
        // Alpha is masked off so expected values are plain 0xRRGGBB.
        return MainFrame.screenImage.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    public void paintReachesTheScreenAndTheXRayCounts() throws Exception {
        // Polls up to about 5 seconds for the green square, which paint draws last.
        for (int i = 0; i < 100 && pixel(105, 125) != 0x00FF00; i++)
            Thread.sleep(50);
        assertEquals(0x0000FF, pixel(5, 5));
        assertEquals(0xFF0000, pixel(5, 200));
        // Palette image at (10,120): screen (11,121) is image pixel (1,1), yellow; (17,127) is
        // pixel (7,7), cyan.
        assertEquals(0xFFFF00, pixel(11, 121)); // palette PNG, left half
        assertEquals(0x00FFFF, pixel(17, 127));
        assertEquals(0xFF00FF, pixel(59, 127)); // the top row, turned 90 degrees, on the right
        assertEquals(0xFFFFFF, pixel(58, 127));
        assertEquals(0x00FF00, pixel(100, 120)); // clip, translated
        assertEquals(0x00FF00, pixel(109, 129));
        assertEquals(0xFF0000, pixel(110, 125));
        assertEquals(0xFF0000, pixel(99, 125));
        int text = 0;
        for (int y = 10; y < 40; y++)
            for (int x = 10; x < 70; x++)
                text += pixel(x, y) == 0xFFFFFF ? 1 : 0;
        assertTrue(text > 10);

        // one layer everywhere, two on the top half, a little more for text and images
        assertEquals(100, Profiler.screenPercentDrawn);
        // The red full fill counts 100 percent and the blue half fill adds 50, leaving under 10
        // for text, the images and the clipped green square.
        assertTrue(Profiler.cumulativeScreenPercentDrawn >= 150 && Profiler.cumulativeScreenPercentDrawn < 160);
        assertFalse(Graphics.outsideImageStatus);
    }

    @Test
    public void imageStreamIsReadToItsEnd() throws Exception {
        BufferedImage b = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        b.setRGB(2, 1, 0xFF00FF);
        final ByteArrayInputStream in = new ByteArrayInputStream(png(b));
        // a game's own stream with read() alone, so available() stays 0
        Image image = Image.createImage(new InputStream() { public int read() { return in.read(); } });
        int[] rgb = new int[1];
        // Reads the single pixel (2,1), which was set to magenta; the result carries an opaque
        // alpha byte.
        image.getRGB(rgb, 0, 1, 2, 1, 1, 1);
        assertEquals(0xFFFF00FF, rgb[0]);
    }

    @Test
    public void serialCallsRunAfterOneThrows() throws Exception {
        Display display = Display.getDisplay(GLEmulator.pMidlet);
        final CountDownLatch thrown = new CountDownLatch(1), ran = new CountDownLatch(1);
        // Awaiting the first latch ensures the throwing call has run before the second is queued;
        // the second must still run within 5 seconds.
        display.callSerially(new Runnable() {
            public void run() {
                thrown.countDown();
                throw new IllegalStateException("a game's call fails");
            }
        });
        thrown.await();
        display.callSerially(new Runnable() {
            public void run() {
                ran.countDown();
            }
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void leftSoftKeyFiresTheCommand() throws Exception {
        MainFrame.screenPanel.dispatchEvent(new KeyEvent(MainFrame.screenPanel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED));
        // The game class exists only inside the built jar, so its static field is read
        // reflectively; the check runs right after dispatch, so the command must fire within the
        // dispatch.
        assertEquals("Go", GLEmulator.pMidlet.getClass().getField("fired").get(null));
    }
}
