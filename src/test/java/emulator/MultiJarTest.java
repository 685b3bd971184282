/*
 * Runs the same game as a server in this JVM and as one client in a child JVM, then compares what
 * each frame printed. Each paint records a frame number, the time, a random number and the last
 * key. The client prints its lines to standard output, where a reader thread collects them, while
 * the server's lines are read straight from the game's static list. After ten server frames a key
 * is pressed on the server. The test then requires the first 30 lines to be identical on both
 * sides, which means the time, the random numbers and the key all reached the client frame by
 * frame.
 */
package emulator;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

/** A server emulator (this JVM) and one client (another JVM) play the same frames. */
public class MultiJarTest {

    /**
     * The loop repaints and waits for each paint until 40 lines exist, so the game stops on its
     * own.
     */
    static final String GAME = "import javax.microedition.midlet.*; import javax.microedition.lcdui.*;\n"
            + "public class Game extends MIDlet implements Runnable {\n"
            + "  public static java.util.Vector lines = new java.util.Vector(); static int key;\n"
            + "  java.util.Random random = new java.util.Random();\n"
            + "  Canvas canvas = new Canvas() {\n"
            + "    protected void paint(Graphics g) {\n"
            + "      String line = \"frame:\" + lines.size() + \" time:\" + System.currentTimeMillis() + \" rand:\" + random.nextInt() + \" key:\" + key;\n"
            + "      lines.add(line); System.out.println(line); }\n"
            + "    protected void keyPressed(int k) { key = k; } };\n"
            + "  protected void startApp() { Display.getDisplay(this).setCurrent(canvas); new Thread(this).start(); }\n"
            + "  public void run() { while (lines.size() < 40) { canvas.repaint(); canvas.serviceRepaints(); } }\n"
            + "  protected void pauseApp() {} protected void destroyApp(boolean b) {}\n"
            + "}\n";

    @Test
    public void clientSeesTheServersTimeRandomAndKeysFrameByFrame() throws Exception {
        File dir = Files.createTempDirectory("multijar").toFile();
        File jar = GameJar.build(dir, "Game", Map.of("Game", GAME), null);
        // The client gets its own record store folder, apart from the server's `dir`.
        File clientRms = new File(dir, "client0");
        clientRms.mkdirs();
        // Both sides are started with `-syncthreadstart`, the client as `-client 0` and the server
        // waiting for one client.
        Process client = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "emulator.GLEmulator",
                "-device", "n70", "-jar", jar.getPath(), "-rms", clientRms.getPath(), "-client", "0", "-syncthreadstart")
                .redirectErrorStream(true).start();
        Vector<String> clientLines = new Vector<>();
        // Keeps only the "frame:" lines; it ends when the client's output closes, and read errors
        // are ignored.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
                for (String l; (l = in.readLine()) != null; )
                    if (l.startsWith("frame:")) clientLines.add(l);
            } catch (Exception e) {
            }
        });
        reader.start();
        try {
            GLEmulator.main(new String[] {"-device", "n70", "-jar", jar.getPath(), "-rms", dir.getPath(),
                    "-server", "-waitclientCount", "1", "-syncthreadstart"});
            // `lines` is read from the server game's class through its own MIDlet instance.
            List serverLines = (List) GLEmulator.pMidlet.getClass().getField("lines").get(null);
            while (serverLines.size() < 10) Thread.sleep(20);
            // '5' has character code 53, which is why frame 29 must end with "key:53".
            MainFrame.screenPanel.dispatchEvent(new KeyEvent(MainFrame.screenPanel, KeyEvent.KEY_PRESSED,
                    System.currentTimeMillis(), 0, KeyEvent.VK_5, '5'));
            // Waits up to 15 s for the client to print 30 frames.
            for (int i = 0; i < 300 && clientLines.size() < 30; i++) Thread.sleep(50);

            assertTrue("client frames: " + clientLines.size(), clientLines.size() >= 30);
            assertEquals(serverLines.subList(0, 30), clientLines.subList(0, 30));
            assertTrue(serverLines.get(29).toString().endsWith("key:53"));
        } finally {
            // The client process is ended even when an assertion fails.
            client.destroy();
        }
    }
}
