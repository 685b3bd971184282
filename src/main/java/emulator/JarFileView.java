/*
 * Matches on the lower-cased name, so GAME.JAR reads as Jar File; null leaves other files to the
 * chooser's default.
 */
package emulator;

import java.io.File;

import javax.swing.filechooser.FileView;

/**
 * Names jar and zip files by their type in LaunchPad's file chooser; other files keep the
 * chooser's own view.
 */
public class JarFileView extends FileView {

    public String getTypeDescription(File f) {
        String name = f.getName().toLowerCase();
        if (name.endsWith(".jar")) return "Jar File";
        if (name.endsWith(".zip")) return "Zip File";
        return null;
    }
}
