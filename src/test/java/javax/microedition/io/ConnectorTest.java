/*
 * Runs a game jar whose startApp reads a jar resource and then makes a GET and a POST to a
 * loopback HTTP server. It joins the results into the static field "seen", which the first test
 * reads back through reflection. The server echoes each request's method, path and body, so the
 * expected string shows exactly what reached it. The second test drives Connector from this side:
 * the httptofile setting serves http from files beside the jar, turning the network off blocks
 * http but not resource:, and unknown schemes are rejected.
 */
package javax.microedition.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import emulator.GLEmulator;
import emulator.GameJar;

public class ConnectorTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The server and its base URL are shared by the setup, the game's manifest and the tests.
     */
    static HttpServer server;
    static String url;

    /**
     * Failures are appended to s instead of thrown, so any exception text shows up in the compared
     * string; the server URL comes from the jar's manifest attribute Server-URL.
     */
    static final String GAME = "import java.io.*;\n"
            + "import javax.microedition.io.*;\n"
            + "import javax.microedition.midlet.*;\n"
            + "public class NetGame extends MIDlet {\n"
            + "  public static String seen;\n"
            + "  static String read(InputStream in) throws IOException {\n"
            + "    String s = \"\"; int c;\n"
            + "    while ((c = in.read()) != -1) s += (char) c;\n"
            + "    return s;\n"
            + "  }\n"
            + "  protected void startApp() {\n"
            + "    String s = \"\";\n"
            + "    try {\n"
            + "      s += read(((InputConnection) Connector.open(\"resource:///data.txt\")).openInputStream()) + \"|\";\n"
            + "      HttpConnection get = (HttpConnection) Connector.open(getAppProperty(\"Server-URL\") + \"/a.txt?q=1\");\n"
            + "      s += get.getResponseCode() + \" \" + read(get.openInputStream()) + \"|\";\n"
            + "      get.close();\n"
            + "      HttpConnection post = (HttpConnection) Connector.open(getAppProperty(\"Server-URL\") + \"/b\", Connector.READ_WRITE);\n"
            + "      post.setRequestMethod(HttpConnection.POST);\n"
            + "      post.openDataOutputStream().write(\"hello\".getBytes());\n"
            + "      s += post.getResponseCode() + \" \" + read(post.openInputStream());\n"
            + "      post.close();\n"
            + "    } catch (Exception e) { s += e; }\n"
            + "    seen = s;\n"
            + "  }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n";

    /** A loopback server that answers with the method, the path and the request body. */
    @BeforeClass
    public static void startEmulator() throws Exception {
        // Port 0 picks a free port, and the real port is read back once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getPath drops the query string, and a GET body is empty, so a GET of /a.txt?q=1
            // answers "GET /a.txt " with a trailing space.
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();

        // The last argument becomes the manifest line the game reads with getAppProperty.
        File jar = GameJar.build(tmp.newFolder("game"), "NetGame", Map.of("NetGame", GAME),
                Map.of("data.txt", "from the jar".getBytes()), "Server-URL: " + url);
        // a.txt sits beside the jar, where the httptofile test expects its content to come from.
        Files.writeString(new File(jar.getParentFile(), "a.txt").toPath(), "from a file");
        // a relative jar path, as LaunchPad passes it
        String relative = Paths.get("").toAbsolutePath().relativize(jar.toPath().toAbsolutePath()).toString();
        GLEmulator.main(new String[] {"-device", "N70", "-jar", relative});
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void gameReadsResourcesAndTalksHttp() throws Exception {
        // The first test reads seen without waiting, so it relies on startApp having finished by
        // the time GLEmulator.main returns.
        assertEquals("from the jar|200 GET /a.txt |200 POST /b hello", GLEmulator.pMidlet.getClass().getField("seen").get(null));
    }

    @Test
    public void httpToFileNetworkSwitchAndUnknownSchemes() throws Exception {
        GLEmulator.settings.put("httptofile", "");
        // The .invalid domain never resolves, so reading "from a file" shows no network request
        // was made; the /dir/ part and the query do not stop a.txt beside the jar from being
        // found.
        HttpConnection c = (HttpConnection) Connector.open("http://example.invalid/dir/a.txt?q=1", Connector.READ_WRITE);
        assertEquals("from a file", new String(c.openInputStream().readAllBytes()));
        // Settings and the network flag are static, so each is restored for the tests that follow.
        GLEmulator.settings.remove("httptofile");

        // With the network off, http must fail with IOException while resource: still reads from
        // the jar.
        GLEmulator.bNetworkAvailable = false;
        try {
            Connector.open(url + "/a.txt");
            fail("http opened with the network off");
        } catch (IOException e) {
        }
        try (InputStream in = ((InputConnection) Connector.open("resource:///data.txt")).openInputStream()) {
            assertEquals("from the jar", new String(in.readAllBytes()));
        }
        GLEmulator.bNetworkAvailable = true;

        try {
            // The message must name the URL that could not be opened.
            Connector.open("sms://+5550000");
            fail("unknown scheme opened");
        } catch (ConnectionNotFoundException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("sms://+5550000"));
        }
    }
}
