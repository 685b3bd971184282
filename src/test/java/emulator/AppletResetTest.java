/*
 * Compiles a two-class game, rewrites its classes with CustomClassAdapter into the test class
 * folder so they load from the class path, and generates AppletReset there from both rewritten
 * classes. It then writes a manifest naming rg.Game, starts the applet, stops it and starts it
 * again, and reads the game's statics by reflection after each start. Every file written is added
 * to JWSTest.installed, which the @AfterClass method passes to JWSTest.uninstall.
 */
package emulator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;

/** An applet started again in the same JVM: AppletReset, generated for the game's prepared classes, puts their statics back. */
public class AppletResetTest {

    @AfterClass
    public static void uninstall() {
        JWSTest.uninstall();
    }

    @Test(timeout = 60000)
    public void aSecondRunStartsFromTheGamesInitialStatics() throws Exception {
        File dir = Files.createTempDirectory("game").toFile();
        GameJar.build(dir, "rg.Game", Map.of("rg.Game", "package rg;\n"
                + "public class Game extends javax.microedition.midlet.MIDlet {\n"
                + "  protected void startApp() { Board.runs++; Board.lives--; }\n"
                + "  protected void pauseApp() {} protected void destroyApp(boolean u) {}\n"
                + "}\n"
                + "class Board { static int runs; static int lives = 3; }\n"), null);
        // Directory the test classes were loaded from; the rewritten game classes, AppletReset and
        // the manifest are placed beside them.
        File root = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        new File(root, "rg").mkdir();
        new File(root, "META-INF").mkdir();
        for (String c : new String[] {"Game", "Board"}) {
            CustomClassAdapter.main(new String[] {new File(dir, "classes/rg/" + c + ".class").getPath(), new File(root, "rg/" + c + ".class").getPath(), "0"});
            JWSTest.installed.add(new File(root, "rg/" + c + ".class"));
        }
        File reset = new File(root, "emulator/AppletReset.class"), manifest = new File(root, "META-INF/MANIFEST.MF");
        // The first argument is the AppletReset class to write; the rest are the rewritten classes
        // whose statics it covers.
        AppletResetClassAdapter.main(new String[] {reset.getPath(), new File(root, "rg/Game.class").getPath(), new File(root, "rg/Board.class").getPath()});
        Files.writeString(manifest.toPath(), "Manifest-Version: 1.0\nMIDlet-1: Game, , rg.Game\nMIDlet-Name: ResetGame\n");
        JWSTest.installed.add(reset);
        JWSTest.installed.add(manifest);

        MainApplet applet = MainAppletTest.applet(Map.of("device", "n70"));
        applet.init();
        applet.start();
        Class board = Class.forName("rg.Board");
        // One startApp has run: runs went from 0 to 1.
        assertEquals(1, board.getField("runs").get(null));
        applet.stop();
        applet.start();
        // Without the reset the second startApp would give runs 2 and lives 1; 1 and 2 show both
        // statics were put back to 0 and 3 before it ran.
        assertEquals(1, board.getField("runs").get(null));
        assertEquals(2, board.getField("lives").get(null));
    }
}
