/*
 * Serves game resources either from the loaded midlet jar or from the emulator's own classpath,
 * and returns them as fully buffered tracked streams. The first request scans the jar once into a
 * shared list of entries that the resource window and the stream lookups use. Relative names are
 * resolved against the package of the running canvas or midlet, the way Class.getResourceAsStream
 * does.
 */
package emulator;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Resource manager used by the emulator to load/decompress the resources and access its data.
 */
public class ResourceManager {
    /**
     * Non-class, non-directory jar entries in jar order; shared with the resource window and
     * filled only by loadJarEntries.
     */
    static Vector<StatefulEntry> resourceEntries = new Vector<>();
    /**
     * Cached lazily on the first classpath lookup.
     */
    static Class emulatorClass;

    /**
     * Reads to the end of the stream and returns null instead of throwing on any failure.
     */
    public static byte[] readFully(InputStream inputStream) {
        try {
            ByteArrayOutputStream boutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                boutputStream.write(buf, 0, len);
            }
            return boutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Example: with a canvas class "com.game.Main", "./img.png" becomes "/com/game/img.png". A
     * class with no package gives "/img.png", and absolute names pass unchanged.
     */
    String resolveResourcePath(String name) {
        if (!name.startsWith("/")) {
            if (name.startsWith("./")) {
                name = name.substring(2);
            }
            String packagePath = "";
            Object pGame = GLEmulator.pCanvas != null ? GLEmulator.pCanvas : GLEmulator.pMidlet;
            if (pGame != null) {
                String s = pGame.getClass().getName();
                if (s.lastIndexOf(".") > 0) {
                    packagePath = s.substring(0, s.lastIndexOf(".")).replace('.', '/') + '/';
                }
            }
            name = "/" + packagePath + name;
        }
        return name;
    }

    public InputStream getResourceAsStream(String name) {
        return getResourceAsStream(name, true);
    }

    public InputStream getResourceAsStream(String name, boolean debug) {
        try {
            // Fills the entry list on first use so tracking and the resource window see every
            // resource.
            loadJarEntries();
            name = resolveResourcePath(name);
            byte[] buf = null;
            if (!GLEmulator.midletJar.equals("")) {
                if (debug) LogFrame.print("getResourceAsStream: " + name);
                // Jar entry names have no leading slash, unlike resource paths.
                if (name.startsWith("/")) name = name.substring(1);
                JarFile jar = new JarFile(GLEmulator.midletJar);
                ZipEntry fileItem = jar.getEntry(name);
                if (fileItem == null) {
                    jar.close();
                    return null;
                }
                // Reads the whole entry into a buffer sized from the entry's uncompressed size, so
                // the returned stream never touches the jar again.
                buf = new byte[(int) fileItem.getSize()];
                if (debug) LogFrame.println(" (" + buf.length + ")");
                new DataInputStream(jar.getInputStream(fileItem)).readFully(buf);
                jar.close();
            } else {
                // With no jar, resources come from the classpath through the emulator class.
                InputStream is = (emulatorClass == null ? (emulatorClass = ResourceManager.loadClass("emulator.GLEmulator")) : emulatorClass).getResourceAsStream(name);
                buf = readFully(is);
                is.close();
            }
            if (debug) Profiler.resourceStreamDecompressedBytes += buf.length;
            // The name is passed only in debug mode; debug reads are also the only ones added to
            // the profiler total.
            return new TrackedByteArrayInputStream(buf, debug ? name : null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing classpath resource, gives null as a missing
            // resource would.
            return null;
        }
    }

    static ResourceManager create() throws Exception {
        return new ResourceManager();
    }

    static void loadJarEntries() {
        // Scans only while the list is empty, so later calls do no work.
        if (!GLEmulator.midletJar.equals("") && resourceEntries.size() == 0) {
            // Read files from JAR
            try {
                JarFile jar = new JarFile(GLEmulator.midletJar);
                Enumeration jarEnumerator = jar.entries();
                while (jarEnumerator.hasMoreElements()) {
                    ZipEntry fileItem = (ZipEntry) jarEnumerator.nextElement();
                    if (!fileItem.getName().endsWith(".class") && !fileItem.getName().endsWith("/")) {
                        StatefulEntry entry = new StatefulEntry();
                        entry.name = fileItem.getName();
                        // size holds the uncompressed size in bytes, which the resource view
                        // uses as bar length.
                        entry.size = fileItem.getSize();
                        resourceEntries.add(entry);
                    }
                }
                jar.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first entry with that exact jar path, which has no leading slash, or null.
     */
    static StatefulEntry findEntryByName(String name) {
        for (StatefulEntry e : resourceEntries) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Matches by identity against the stream currently attached to each entry.
     */
    static StatefulEntry findEntryByStream(TrackedByteArrayInputStream handle) {
        for (StatefulEntry e : resourceEntries) {
            if (e.handle == handle) {
                return e;
            }
        }
        return null;
    }

    static void clearAccessRecords() {
        for (StatefulEntry e : GLEmulator.resourceManager.resourceEntries) {
            e.properties.clear();
        }
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnf) {
            // Turns the checked exception into an error, so callers such as the inline lookup in
            // getResourceAsStream need no try block.
            throw new NoClassDefFoundError(cnf.getMessage());
        }
    }
}
