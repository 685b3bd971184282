/*
 * Runs a game that uses m7.LMProxy against a local licence server from LicenceServer, which
 * refuses it. startApp cancels the licence, keeping the returned table, and then validates. The
 * test checks that the cancel reply is an error and that the check saves its records to the
 * m7_lm_license_date store. It also checks that completedLicenseCheck is never called.
 */
package m7;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import emulator.GLEmulator;
import emulator.GameJar;
import m7stub.LicenceServer;

public class LMProxyTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static HttpServer server;

    static final String GAME = "import java.util.*;\n"
            + "import javax.microedition.midlet.*;\n"
            + "public class PaidGame extends MIDlet implements m7.LMInterface {\n"
            + "  public static boolean completed;\n"
            + "  public static Hashtable cancelled;\n"
            + "  public void completedLicenseCheck() { completed = true; }\n"
            + "  protected void startApp() {\n"
            + "    m7.LMProxy proxy = new m7.LMProxy(this);\n"
            + "    proxy.setLMInterface(this);\n"
            + "    cancelled = proxy.cancelLicense();\n"
            + "    proxy.validateLicense();\n"
            + "  }\n"
            + "  protected void pauseApp() {}\n"
            + "  protected void destroyApp(boolean u) {}\n"
            + "}\n";

    @BeforeClass
    public static void startEmulator() throws Exception {
        server = LicenceServer.start(0);
        File jar = GameJar.build(tmp.newFolder("game"), "PaidGame", Map.of("PaidGame", GAME), null,
                "LM-URI: http://127.0.0.1:" + server.getAddress().getPort() + "/", "LM-API: lm",
                "LM-Product-Code: 12");
        // The licence records are written to this RMS folder, which is given with a trailing
        // separator; the test later opens them through RecordStore.
        GLEmulator.main(new String[] {"-device", "N70", "-jar", jar.getPath(), "-rms", tmp.newFolder("rms").getPath() + File.separator});
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void licenceServerRefusesAndTheGameIsNotLetIn() throws Exception {
        Class game = GLEmulator.pMidlet.getClass();
        assertEquals("error", ((java.util.Hashtable) game.getField("cancelled").get(null)).get("msgType"));

        // the check ends by saving the expiry time and the time of the check
        RecordStore store = null;
        // The store may not exist yet when the test starts, so a RecordStoreException is ignored
        // and the open is retried, for at most 50 times 100 ms, until the store holds two records.
        for (int i = 0; i < 50 && (store == null || store.getNumRecords() < 2); i++) {
            Thread.sleep(100);
            try {
                store = RecordStore.openRecordStore("m7_lm_license_date", false);
            } catch (RecordStoreException e) {
            }
        }
        // After the refusal, record 1 reads "0".
        assertEquals("0", new String(store.getRecord(1)));
        assertFalse(game.getField("completed").getBoolean(null));
    }
}
