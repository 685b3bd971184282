/*
 * Builds a game jar from source and a generated MIDI resource, runs it in the emulator, and waits
 * for the game's Player to report the end of the tune. The game stores every listener event, or
 * the text of any exception, in a static Vector that the test reads by reflection.
 */
package javax.microedition.media;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import emulator.GLEmulator;
import emulator.GameJar;

/** A game plays a MIDI resource of its jar while its Canvas runs. */
public class GameMusicTest {

    static final String GAME = "import javax.microedition.midlet.*; import javax.microedition.lcdui.*; import javax.microedition.media.*;\n"
            + "public class Game extends MIDlet implements PlayerListener {\n"
            + "  public static java.util.Vector events = new java.util.Vector();\n"
            + "  public void playerUpdate(Player p, String event, Object data) { events.add(event); }\n"
            + "  protected void startApp() {\n"
            + "    Display.getDisplay(this).setCurrent(new Canvas() { protected void paint(Graphics g) { } });\n"
            + "    try { Player p = Manager.createPlayer(\"tune.mid\"); p.addPlayerListener(this); p.start(); }\n"
            + "    catch (Exception e) { events.add(e.toString()); } }\n"
            + "  protected void pauseApp() {} protected void destroyApp(boolean b) {}\n"
            + "}\n";

    @Test
    public void gamePlaysAMidiResourceOfItsJar() throws Exception {
        File dir = Files.createTempDirectory("music").toFile();
        File jar = GameJar.build(dir, "Game", Map.of("Game", GAME), Map.of("tune.mid", PlayerTest.midi()));
        GLEmulator.main(new String[] {"-device", "n70", "-jar", jar.getPath()});
        // The Game class comes from the built jar, not from the test's class path, so its static
        // events field is reached by reflection.
        List events = (List) GLEmulator.pMidlet.getClass().getField("events").get(null);
        // Polls at most 100 times 50 ms, 5 s in all, for END_OF_MEDIA of the 0.25 s tune.
        for (int i = 0; i < 100 && !events.contains(PlayerListener.END_OF_MEDIA); i++)
            Thread.sleep(50);
        // The first entry would be an exception's text if createPlayer("tune.mid") or start had
        // failed, so STARTED here also shows that the resource was found in the jar.
        assertEquals(PlayerListener.STARTED, events.get(0));
        assertTrue(events.toString(), events.contains(PlayerListener.END_OF_MEDIA));
    }
}
