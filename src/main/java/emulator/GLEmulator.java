/*
 * Runs start-up as a fixed sequence. Options fill the static settings table, then the device and
 * API registry are chosen from them. Next the jar's manifest and class list are read, multi-jar
 * networking connects, and finally the MIDlet class is loaded, the window opened and the MIDlet
 * started. Each step reads static fields set by the earlier ones, so the order matters. The class
 * also keeps a virtual game clock that stops while paused, plus helpers for resources, app
 * properties and multi-jar frame sync.
 */
package emulator;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import emulator.multijar.Client;
import emulator.multijar.FrameSync;
import emulator.multijar.Server;

/**
 * The emulator's start: parses the options LaunchPad emits, loads the device and the game jar,
 * opens the main window and starts the MIDlet. Rewritten game code calls its public static members.
 */
public class GLEmulator {

    /** Built-in devices, a file path or a class-path resource (DeviceLoader tries both). */
    public static String defaultDevicesFileName = "/data/devices.xml";
    /**
     * Relative to the working directory; it is loaded after the built-in devices, and only when
     * the file exists.
     */
    static final String customDevicesFileName = "customdevices.xml";
    /** Multi-jar port; the Bluetooth network uses 4000. */
    static final int MULTIJAR_PORT = 4100;

    public static MainFrame mainFrame;
    public static Canvas pCanvas;
    public static MIDlet pMidlet;
    public static boolean canvasShown;

    /** -1 runs freely, 0 is paused, n runs n more frames. */
    public static int nRemainingRunStepCount = -1;
    /**
     * syncThreadStart waits at most 1000 / nFPSLimiter ms, which is 83 ms at the default of 12.
     * nFPSReal starts at the same value.
     */
    public static int nFPSLimiter = 12;
    public static int nFPSReal = nFPSLimiter;
    public static double gamma = 1.0;
    public static boolean bNetworkAvailable = true;
    public static boolean checkApiUsage = true;
    public static boolean useDefaultPNGLoader;

    /**
     * startMultiJar checks serverMode first, so if both options are given only the server starts.
     */
    public static boolean serverMode, clientMode, multijarSync = true;
    public static int clientIndex, waitClientCount;
    public static Server multijarServer;
    public static Client multijarClient;
    static FrameSync frameSync;

    public static String deviceName = "";
    public static String midletJar = "";
    public static String midletClassPath, classPath;
    public static String midletClassName;
    public static Vector midletClassNames = new Vector();
    /** The same list, under the name the Methods window reads. */
    public static Vector classNames = midletClassNames;
    /**
     * Defaults to the working directory; -rms replaces it.
     */
    public static String rmsFolder = "." + File.separator;
    public static String systemFontName;
    public static String launchCommand;
    public static Hashtable settings = new Hashtable();
    /**
     * Empty until a manifest is read, so getAppProperty returns null for every key until then.
     */
    static Attributes appProperties = new Attributes();
    public static ResourceManager resourceManager;
    static ClassLoader loader;

    /** Wall time of the last pause or step request. */
    public static long stepStartTime;
    /**
     * Both start at 0, so the first getVirtualTime call while running adds the whole
     * currentTimeMillis value. Later calls add only the time that has passed.
     */
    static long lastWallTime, virtualTime;

    /**
     * An exception ends the sequence and is only printed. A MIDlet class that fails to load does
     * not throw but yields null, so the window still opens.
     */
    public static void main(String[] args) {
        try {
            parseOptions(args);
            initOutput();
            loadDevices();
            loadJar();
            startMultiJar();
            Class midletClass = loadMIDletClass();
            openWindow();
            startMIDlet(midletClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Options are "-name [value]" into settings (flags map to ""), and "-dKEY=value" device overrides. */
    static void parseOptions(String[] args) {
        // For example "-device n70 -quiet -dScreenWidth=176" stores device=n70 and quiet="" in
        // settings, and passes ScreenWidth=176 to DeviceLoader.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // This check comes first, so any argument that starts with -d and contains '=' is a
            // device override. -device n70 has no '=' and is parsed as an ordinary option.
            if (arg.startsWith("-d") && arg.indexOf('=') > 0) {
                DeviceLoader.setCustomProperty(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                continue;
            }
            // A bare word that was not taken as an option's value is ignored.
            if (!arg.startsWith("-"))
                continue;
            String value = "";
            // The next argument becomes the value only if it does not start with '-', so a value
            // can never begin with '-'.
            if (i + 1 < args.length && !args[i + 1].startsWith("-"))
                value = args[++i];
            // Names are lower-cased, so -Device and -device are the same option. When an option
            // repeats, its last value wins.
            settings.put(arg.substring(1).toLowerCase(), value);
        }
        if (getOption("device") != null) deviceName = getOption("device");
        if (getOption("jar") != null) midletJar = getOption("jar");
        systemFontName = getOption("systemfont");
        launchCommand = getOption("cmdfile");
        CustomClassAdapter.traceMethods = getOption("monitormethodcalls") != null;
        CustomClassAdapter.threadSync = getOption("syncthreadstart") != null;
        Image.monitorAllImages = getOption("monitorallimages") != null;
        serverMode = getOption("server") != null;
        // -server requires -waitclientcount N; parseInt throws if that option is absent or not a
        // number.
        if (serverMode) waitClientCount = Integer.parseInt(getOption("waitclientcount"));
        clientMode = getOption("client") != null;
        // The client index is the -client option's own value, as in -client 2.
        if (clientMode) clientIndex = Integer.parseInt(getOption("client"));
        if (getOption("rmsmaxsize") != null) RecordStore.setRMSMaximumSize(Integer.parseInt(getOption("rmsmaxsize")));
        if (getOption("rms") != null) {
            RecordStore.setRMSFolder(getOption("rms"));
            rmsFolder = getOption("rms");
        }
    }

    /** -quiet first, so that -logfile then writes to the file only. */
    static void initOutput() throws Exception {
        if (getOption("quiet") != null) new NullPrintStream();
        if (getOption("logfile") != null) new TeePrintStream(getOption("logfile"));
        new LogFrame();
        try {
            // A probe call on empty arrays. Only UnsatisfiedLinkError is caught, so any other
            // failure propagates out of initOutput.
            Image.getPNGRGB(new byte[0], new int[0]);
        } catch (UnsatisfiedLinkError e) {
            // the native PNG decoder is absent: palette PNGs are decoded in Java
            useDefaultPNGLoader = true;
        }
    }

    static void loadDevices() throws Exception {
        DeviceLoader.loadDevices(defaultDevicesFileName);
        if (new File(customDevicesFileName).exists())
            DeviceLoader.loadDevices(customDevicesFileName);
        // The name is lower-cased, so -device N70 selects the same device as n70.
        DeviceLoader.selectDevice(deviceName.toLowerCase());
        // The registry is reset before it is filled, so it holds only the selected device's
        // settings.
        ApiRegistry.resetAll();
        ApiRegistry.updateFromProperties(DeviceLoader.currentDevice);
        KeyMapping.initKeys();
    }

    /** Reads the manifest (MIDlet-1 names the MIDlet class) and the class names of the jar. */
    static void loadJar() throws Exception {
        // With no jar name, only the attributes already in appProperties are used, as in
        // appletMain.
        if (!midletJar.equals("")) {
            JarFile jar = new JarFile(midletJar);
            // A jar with no manifest keeps the earlier attributes.
            if (jar.getManifest() != null)
                appProperties = jar.getManifest().getMainAttributes();
            for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
                String name = ((JarEntry) e.nextElement()).getName();
                // com/x/Game.class becomes com.x.Game; the 6 is the length of ".class".
                if (name.endsWith(".class"))
                    midletClassNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
            }
            jar.close();
        }
        String midlet1 = appProperties.getValue("MIDlet-1");
        // The class name is the text after the last comma, trimmed: "Game, /i.png, com.x.Main"
        // gives com.x.Main. With no comma the whole value is used. Without a MIDlet-1 line,
        // midletClassName stays null.
        if (midlet1 != null)
            midletClassName = midlet1.substring(midlet1.lastIndexOf(',') + 1).trim();
        resourceManager = ResourceManager.create();
        loader = new MidletClassLoader(GLEmulator.class.getClassLoader());
        ObfuscatorMapping.loadMappingFile();
    }

    static void startMultiJar() throws Exception {
        if (serverMode) {
            // The server installs a FrameSync before it waits for waitClientCount clients.
            multijarServer = new Server(MULTIJAR_PORT);
            setFrameSync(new FrameSync());
            multijarServer.waitForClientConnections(waitClientCount);
        } else if (clientMode) {
            // LaunchPad starts the server and its clients at the same moment
            for (int tries = 0; multijarClient == null; tries++) {
                try {
                    multijarClient = new Client(MULTIJAR_PORT);
                } catch (java.io.IOException e) {
                    // Each failed attempt waits 200 ms, and the failure of the attempt with tries
                    // == 50 is rethrown. A client therefore gives up after 51 attempts, roughly 10
                    // s.
                    if (tries == 50) throw e;
                    Thread.sleep(200);
                }
            }
            multijarClient.waitForSync();
        }
    }

    /** Loaded before the window, so that a verification error shows as its start-up banner. */
    static Class loadMIDletClass() {
        // Throwable is caught so that linkage and verification errors are reported as well,
        // leaving startMIDlet with null.
        try {
            return loader.loadClass(midletClassName);
        } catch (Throwable e) {
            LogFrame.println("Cannot load the MIDlet class " + midletClassName + ": " + e);
            MainFrame.setStartupError("Cannot load the MIDlet class " + midletClassName);
            return null;
        }
    }

    static void openWindow() throws Exception {
        mainFrame = new MainFrame();
        mainFrame.setVisible(true);
    }

    static void startMIDlet(Class midletClass) throws Exception {
        if (midletClass == null)
            return;
        // newInstance requires an accessible no-argument constructor.
        pMidlet = (MIDlet) midletClass.newInstance();
        pMidlet.invokeStartApp();
    }

    /**
     * Web start (standalone: the skin gets a window of its own) and applets: the game's classes,
     * instrumented offline, and its resources are on the class path, where a manifest's MIDlet-1
     * line names the MIDlet.
     */
    public static void appletMain(boolean standalone) throws Exception {
        // An empty name makes loadJar skip reading a jar file.
        midletJar = "";
        initOutput();
        loadDevices();
        // The loop stops at the first manifest that has a MIDlet-1 line, so a later manifest never
        // replaces it. If no manifest has one, the last one read remains.
        for (Enumeration e = GLEmulator.class.getClassLoader().getResources("META-INF/MANIFEST.MF"); appProperties.getValue("MIDlet-1") == null && e.hasMoreElements(); )
            appProperties = new Manifest(((URL) e.nextElement()).openStream()).getMainAttributes();
        loadJar();
        mainFrame = new MainFrame();
        mainFrame.setZoom(MainFrame.ZOOM_100);
        SkinPanel skin = new SkinPanel();
        // The skin panel is installed as the screen panel before any window exists.
        MainFrame.screenPanel = skin;
        if (standalone) {
            JFrame frame = new JFrame(getVersionString());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // The preferred size is the skin's own size, so pack fits the frame to it.
            skin.setPreferredSize(new Dimension(skin.skinWidth, skin.skinHeight));
            frame.getContentPane().add(skin);
            frame.pack();
            frame.setVisible(true);
        }
        // The class is loaded through this class's own loader, not through the MIDlet class
        // loader.
        startMIDlet(Class.forName(midletClassName));
    }

    /** Called first by LaunchPad, which needs none of the emulator's start-up; o is unused. */
    public static void initialize(Object o) {
    }

    /** Opens the help document, the help.html resource, in a window of its own. */
    public static void showHelpFile() {
        try {
            // If loading the page fails, the exception is printed and no window opens.
            JEditorPane pane = new JEditorPane(GLEmulator.class.getResource("/help.html"));
            pane.setEditable(false);
            JFrame frame = new JFrame("Help");
            frame.getContentPane().add(new JScrollPane(pane));
            frame.setSize(640, 600);
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getVersionString() {
        return "Java Emulator 1.0";
    }

    /** The option's value, "" for a flag, null when not given. */
    public static String getOption(String name) {
        return (String) settings.get(name);
    }

    public static String getAppProperty(String key) {
        return getAppProperty(key, true);
    }

    public static String getAppProperty(String key, boolean debug) {
        String value = appProperties.getValue(key);
        if (debug) LogFrame.println("getAppProperty: " + key + " = " + value);
        return value;
    }

    public static InputStream getResourceAsStream(String name) {
        return resourceManager.getResourceAsStream(name);
    }

    /** An untracked read of a jar entry, whose stream supports reset(). */
    public static InputStream getSystemResourceAsStream(String name) {
        return resourceManager.getResourceAsStream(name, false);
    }

    public static ClassLoader getMIDletClassLoader() {
        return loader;
    }

    public static long getPerformanceTime() {
        return System.nanoTime();
    }

    /** The game clock in ms: it stands still while paused and never goes back. */
    public static synchronized long getVirtualTime() {
        // If the clock reads 1000 when paused, stays paused 500 ms and then runs 20 ms, the next
        // reading is 1020. While paused, lastWallTime still advances, so the paused time is never
        // added.
        long now = System.currentTimeMillis();
        if (nRemainingRunStepCount != 0)
            virtualTime += now - lastWallTime;
        lastWallTime = now;
        return virtualTime;
    }

    /** Called before each run, pause or step, so that the clock counts up to the change in the old state. */
    public static void prepareRunStateChange() {
        // Calling this while the old state still holds books the elapsed time under that state:
        // time before a pause counts, time before a resume does not.
        getVirtualTime();
    }

    public static FrameSync getFrameSync() {
        return frameSync;
    }

    public static void setFrameSync(FrameSync sync) {
        frameSync = sync;
    }

    public static Server getServer() {
        return multijarServer;
    }

    public static Client getClient() {
        return multijarClient;
    }

    /**
     * Injected at the start of every run() with -syncthreadstart in multi-jar mode: the new thread
     * waits for the next frame boundary (at most one frame), so it starts on the same frame in every
     * emulator.
     */
    public static void syncThreadStart() {
        FrameSync frame = getFrameSync();
        // The FrameSync object is captured first; when a different one is installed, that marks
        // the next frame boundary.
        long end = System.currentTimeMillis() + 1000 / nFPSLimiter;
        try {
            // The wait ends on that change or after one frame's time. An interrupt ends it
            // quietly.
            while (getFrameSync() == frame && System.currentTimeMillis() < end)
                Thread.sleep(1);
        } catch (InterruptedException e) {
        }
    }
}
