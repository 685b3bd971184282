/*
 * Checks three emulator rules: the virtual clock stops while paused and skips the paused span, a
 * missing MIDlet class becomes the startup error without creating a MIDlet, and -quiet with
 * -logfile sends output to the log and none to the console.
 */
package emulator;

import static org.junit.Assert.*;

import org.junit.Test;

public class GLEmulatorRulesTest {

    @Test
    public void clockStandsStillWhilePausedAndResumesWithoutTheGap() throws Exception {
        long t0 = GLEmulator.getVirtualTime();
        assertTrue(t0 > 0);
        // Called before every change of nRemainingRunStepCount.
        GLEmulator.prepareRunStateChange();
        GLEmulator.nRemainingRunStepCount = 0; // pause
        long paused = GLEmulator.getVirtualTime();
        Thread.sleep(300);
        // Frozen across the 300 ms sleep.
        assertEquals(paused, GLEmulator.getVirtualTime());

        GLEmulator.prepareRunStateChange();
        GLEmulator.nRemainingRunStepCount = -1; // play
        Thread.sleep(50);
        long resumed = GLEmulator.getVirtualTime();
        assertTrue(resumed >= paused + 50);
        // 50 ms of play must count, but an upper bound of 250 is below the 300 ms pause, so
        // counting the pause would fail here.
        assertTrue("the paused span is not counted", resumed < paused + 250);
    }

    @Test
    public void missingMidletClassBecomesTheStartupBanner() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("game").toFile();
        // The manifest names g.Missing, but only g.Other is compiled into the jar.
        java.io.File jar = GameJar.build(dir, "g.Missing", java.util.Map.of("g.Other", "package g; class Other {}"), null);
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath()});
        assertTrue(MainFrame.startupError, MainFrame.startupError.contains("g.Missing"));
        assertNull(GLEmulator.pMidlet);
    }

    @Test
    public void logFileGetsTheOutputAndQuietSilencesTheConsole() throws Exception {
        java.io.File log = java.io.File.createTempFile("log", ".txt");
        java.io.PrintStream console = System.out;
        java.io.ByteArrayOutputStream screen = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(screen));
        try {
            // Options are parsed first; initOutput then applies them to the standard streams.
            GLEmulator.parseOptions(new String[] {"-quiet", "-logfile", log.getPath()});
            GLEmulator.initOutput();
            System.out.println("to the log");
            // Flushed so the log file holds the line before it is read.
            System.out.flush();
            assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).contains("to the log"));
            // screen stands in for the console; it must stay empty.
            assertEquals(0, screen.size());
        } finally {
            // Restores the real stream even if an assertion fails.
            System.setOut(console);
        }
    }
}
