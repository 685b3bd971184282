/*
 * Writes each source to src, compiles them all in one javac run against the test class path into
 * classes, and packs every compiled file plus the given resources into game.jar. The manifest
 * declares the named class as the jar's only MIDlet and adds the extra attributes.
 */
package emulator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/** Test helper: builds a small MIDlet jar from Java sources compiled against the emulator's classes. */
public class GameJar {

    /**
     * @param sources class name (dotted) to its source text
     * @param resources jar entry name to its bytes (may be null)
     * @param attributes extra manifest lines, "Name: value"
     */
    public static File build(File dir, String midletClass, Map<String, String> sources,
            Map<String, byte[]> resources, String... attributes) throws Exception {
        File src = new File(dir, "src"), classes = new File(dir, "classes");
        classes.mkdirs();
        // --release 8 targets Java 8 class files, and the test class path lets the sources see the
        // emulator's classes.
        List<String> args = new ArrayList<>(List.of("--release", "8", "-nowarn", "-d", classes.getPath(),
                "-cp", System.getProperty("java.class.path")));
        for (Map.Entry<String, String> e : sources.entrySet()) {
            File f = new File(src, e.getKey().replace('.', '/') + ".java");
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), e.getValue());
            args.add(f.getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // run returns 0 on success; null streams send compiler messages to the standard streams.
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0)
            throw new IllegalStateException("game sources do not compile");

        Manifest mf = new Manifest();
        Attributes main = mf.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The MIDlet-1 value lists the name, an empty icon and the class.
        main.putValue("MIDlet-1", "Game, , " + midletClass);
        main.putValue("MIDlet-Name", "Game");
        for (String a : attributes) {
            // Each attribute must contain a colon; splitting at the first one keeps later colons
            // in the value, so "A: b:c" gives "b:c".
            int i = a.indexOf(':');
            main.putValue(a.substring(0, i).trim(), a.substring(i + 1).trim());
        }
        File jar = new File(dir, "game.jar");
        // The manifest is written as the first entry when the stream opens.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            for (File f : Files.walk(classes.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                // Entry names are relative to classes, with backslashes turned into the slashes
                // jar entries use.
                out.putNextEntry(new JarEntry(classes.toPath().relativize(f.toPath()).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(f.toPath()));
            }
            if (resources != null)
                for (Map.Entry<String, byte[]> e : resources.entrySet()) {
                    out.putNextEntry(new JarEntry(e.getKey()));
                    out.write(e.getValue());
                }
        }
        return jar;
    }
}
