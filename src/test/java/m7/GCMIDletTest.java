/*
 * Runs a game built on m7.GCMIDlet in the emulator against a local server from GameServer, and
 * checks every result the game collects. startApp makes all its calls in order and appends results
 * or error messages to seen. Replies that arrive later come to rxData and land in received. The
 * server is started once for the class, with two extra contexts, and stopped afterwards.
 */
package m7;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import emulator.GLEmulator;
import emulator.GameJar;
import m7stub.GameServer;

public class GCMIDletTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static HttpServer server;

    /**
     * Expected seen, in order: not registered; postScore refused with 5012; registered as Ann;
     * leaderboard highest first; recommendThisGame failing on a reply with no methodKey; the
     * waiting rateAGame interrupted; viewUserStats returning methodKey vus. The helper thread
     * spins until the game thread is TIMED_WAITING inside rateAGame, then interrupts it.
     */
    static final String GAME = "import java.util.*;\n"
            + "public class ScoreGame extends m7.GCMIDlet {\n"
            + "  public static String seen = \"\";\n"
            + "  public static Vector received = new Vector();\n"
            + "  protected void rxData(Hashtable h) { received.addElement(h); }\n"
            + "  protected void startApp() {\n"
            + "    try {\n"
            + "      super.startApp();\n"
            + "      seen += isPlayerRegistered();\n"
            + "      try { postScore(null, 5, true, null, null); } catch (Exception e) { seen += \" \" + e.getMessage(); }\n"
            + "      createNewUser(\"Ann\", true);\n"
            + "      seen += \" \" + isPlayerRegistered() + \" \" + getPlayerName(false);\n"
            + "      postScore(null, 120, true, null, null);\n"
            + "      postScore(null, 340, true, null, null);\n"
            + "      Vector v = viewLeaderboard(true, null, null, null, null, null);\n"
            + "      for (int i = 0; i < v.size(); i++) {\n"
            + "        Hashtable h = (Hashtable) v.elementAt(i);\n"
            + "        seen += \" \" + h.get(\"name\") + \"=\" + h.get(\"score\");\n"
            + "      }\n"
            + "      viewUserStats(false, null);\n"
            + "      try { seen += \" \" + recommendThisGame(true).get(\"methodKey\"); } catch (Exception e) { seen += \" \" + e.getMessage(); }\n"
            + "      rateAGame((short) 4, \"it\\u2019s fine\", false);\n"
            + "      final Thread game = Thread.currentThread();\n"
            + "      new Thread() { public void run() {\n"
            + "        while (game.getState() != Thread.State.TIMED_WAITING) Thread.yield();\n"
            + "        game.interrupt(); } }.start();\n"
            + "      try { rateAGame((short) 4, \"ok\", true); } catch (InterruptedException e) { seen += \" interrupted\"; }\n"
            + "      seen += \" \" + viewUserStats(true, null).get(\"methodKey\");\n"
            + "    } catch (Exception e) { seen += \" \" + e; }\n"
            + "  }\n"
            + "  protected void pauseApp() {}\n"
            + "}\n";

    @BeforeClass
    public static void startEmulator() throws Exception {
        // The jar's M7-URI takes its port from the server's bound address below, so the test does
        // not depend on a fixed port.
        server = GameServer.start(0);
        // a reply without its methodKey, and a server that turns ratings away after a while
        server.createContext("/gc/rtg", ex -> {
            // The reply lacks a methodKey line, which the game reports as 2014;malformed message.
            byte[] b = "message\ncode=7\n".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.createContext("/gc/rg", ex -> {
            // The 200 ms delay keeps the rating request open long enough for the helper thread to
            // interrupt the game. The 503 is sent with no body, since -1 is passed as its length.
            try { Thread.sleep(200); } catch (InterruptedException e) {}
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        // Manifest attributes give the server URI, the API path gc that the contexts above use,
        // and the game code.
        File jar = GameJar.build(tmp.newFolder("game"), "ScoreGame", Map.of("ScoreGame", GAME), null,
                "M7-URI: http://127.0.0.1:" + server.getAddress().getPort() + "/", "M7-API: gc",
                "M7-Game-Code: 7");
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath()});
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void gameRegistersPostsScoresAndReadsTheLeaderboard() throws Exception {
        Class game = GLEmulator.pMidlet.getClass();
        assertEquals("false 5012;Player not registered true Ann Ann=340 Ann=120 2014;malformed message interrupted vus",
                game.getField("seen").get(null));

        java.util.Vector received = (java.util.Vector) game.getField("received").get(null);
        // Replies may reach rxData after startApp has returned, so this waits at most 50 times 100
        // ms, 5 s in all, for the first one.
        for (int i = 0; i < 50 && received.isEmpty(); i++) Thread.sleep(100);
        // The first reply is the one from viewUserStats(false, null), carrying the best score 340
        // as a Long.
        java.util.Hashtable stats = (java.util.Hashtable) received.elementAt(0);
        assertEquals("vus", stats.get("methodKey"));
        assertEquals(Long.valueOf(340), stats.get("best"));
        // the rating the server turned away reaches the game as an error
        java.util.Hashtable rating = (java.util.Hashtable) received.elementAt(1);
        // The rating refused with 503 arrives as an entry whose methodKey is rg and whose code is
        // 503.
        assertEquals("rg 503", rating.get("methodKey") + " " + rating.get("code"));
    }
}
