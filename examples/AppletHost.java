// Stand-in for a browser hosting the applet emulator.MainApplet: a window, an AppletStub giving the
// parameters from the command line (name=value), then init and start. The game's classes and
// resources go on the class path, e.g.
//   java -cp target/glemulator.jar:game.jar examples/AppletHost.java device=n70 bgcolor=#336699
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import emulator.MainApplet;

public class AppletHost {
    public static void main(String[] args) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Each argument is split at its first '=', so bgcolor=#336699 gives the parameter bgcolor
        // with the value #336699, and any later '=' stays in the value.
        for (String a : args)
            params.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        // The working directory serves as both document base and code base.
        URL base = new File(".").toURI().toURL();
        MainApplet applet = new MainApplet();
        // The stub is set before init because the applet reads its parameters through
        // getParameter, which looks them up in params.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("Applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(applet);
        frame.setSize(260, 440);
        // init and start run on the main thread before the frame becomes visible.
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
