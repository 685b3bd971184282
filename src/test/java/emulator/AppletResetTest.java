package emulator;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The offline class tools: AppletReset, generated for classes CustomClassAdapter prepared, puts their statics back. */
public class AppletResetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void invokeStaticInitResetsTheStaticFieldsAndRerunsTheirInitializers() throws Exception {
        GameJar.build(tmp.getRoot(), "rg.Level", Map.of("rg.Level", "package rg;\n"
                + "public class Level { static int lives = 3; static int hits; static String name = \"a\"; static void hit() { hits++; } }\n"), null);
        File out = tmp.newFolder("out");
        new File(out, "rg").mkdir();
        new File(out, "emulator").mkdir();
        CustomClassAdapter.main(new String[] {new File(tmp.getRoot(), "classes/rg/Level.class").getPath(),
                new File(out, "rg/Level.class").getPath(), "0"});
        AppletResetClassAdapter.main(new String[] {new File(out, "emulator/AppletReset.class").getPath(),
                new File(out, "rg/Level.class").getPath()});

        ClassLoader loader = new URLClassLoader(new URL[] {out.toURI().toURL()}, getClass().getClassLoader());
        Class level = loader.loadClass("rg.Level");
        // CustomClassAdapter made the fields public
        Field lives = level.getField("lives"), hits = level.getField("hits"), name = level.getField("name");
        Method hit = level.getDeclaredMethod("hit");
        hit.setAccessible(true);
        hit.invoke(null);
        hit.invoke(null);
        lives.set(null, 0);
        name.set(null, "b");
        assertEquals(2, hits.get(null));

        Method reset = loader.loadClass("emulator.AppletReset").getDeclaredMethod("invokeStaticInit");
        reset.setAccessible(true);
        reset.invoke(null);
        assertEquals(0, hits.get(null));
        assertEquals(3, lives.get(null));
        assertEquals("a", name.get(null));
    }
}
