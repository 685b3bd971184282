/*
 * Hosts `MainApplet` in a stub that serves parameters from a map, then runs the web-start game
 * installed by `JWSTest` inside a frame. The test checks that the screen panel fills the applet
 * and takes its background colour, and that the end page appears once play time runs out. It also
 * checks that `stop` destroys the game and clears the applet instance.
 */
package emulator;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.net.URL;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.Test;

/** The applet in a host giving its parameters: the game runs in the skin, the end page follows the play time, stop ends the game. */
public class MainAppletTest {

    @AfterClass
    public static void uninstall() {
        // Removes the classes and the manifest that `JWSTest.install` put on the class path.
        JWSTest.uninstall();
    }

    /** The applet in a host that gives it these parameters. */
    static MainApplet applet(Map<String, String> params) {
        MainApplet applet = new MainApplet();
        // Only `getParameter` answers anything; the URL and context methods return null.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        return applet;
    }

    @Test(timeout = 60000)
    public void gameRunsUntilTheEndPageAndStopEndsIt() throws Exception {
        // 0.05 minutes gives the game 3 seconds before the end page.
        JWSTest.install("0.05");
        MainApplet applet = applet(Map.of("device", "n70", "bgcolor", "#336699", "endMsg", "Game over"));
        applet.init();
        applet.start();
        JFrame frame = new JFrame();
        frame.add(applet);
        frame.setSize(260, 440);
        frame.setVisible(true);
        // The emulator's screen panel is the applet content pane's first component.
        assertSame(MainFrame.screenPanel, applet.getContentPane().getComponent(0));
        assertEquals(new Color(0x336699), MainFrame.screenPanel.getBackground());
        assertFalse((Boolean) JWSTest.game("paused"));

        // Waits up to 10 s for a component to be added to the screen panel, which is the end page.
        for (int i = 0; i < 100 && MainFrame.screenPanel.getComponentCount() == 0; i++)
            Thread.sleep(100);
        assertTrue(((JEditorPane) MainFrame.screenPanel.getComponent(0)).getText().contains("Game over"));
        assertTrue((Boolean) JWSTest.game("paused"));
        // The end page pauses the game but does not destroy it; only `stop` does that.
        assertFalse((Boolean) JWSTest.game("destroyed"));

        applet.stop();
        assertTrue((Boolean) JWSTest.game("destroyed"));
        assertNull(MainApplet.instance);
    }
}
