package emulator;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class MethodStatsTest {

    @Test
    public void packagedClassesShowTheirProguardNames() throws Exception {
        File dir = Files.createTempDirectory("map").toFile();
        Files.writeString(new File(dir, "game.map").toPath(), "p.Game -> p.a:\n    void tick(int) -> c\n");
        GLEmulator.midletJar = new File(dir, "game.jar").getPath();
        ObfuscatorMapping.loadMappingFile();

        ClassNode cn = new ClassNode();
        cn.name = "p/a";
        MethodStats stats = new MethodStats(cn, new MethodNode(0, "c", "(I)V", null, null));
        assertEquals("p.Game -> p.a", stats.className);
        assertEquals("tick -> c", stats.displayName);
        assertEquals("p/a.c(I)V", stats.getKey());
    }
}
