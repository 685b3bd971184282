/*
 * Stores every description in arrival order, duplicates included, and echoes each to the log.
 */
package emulator.plugin;

import emulator.LogFrame;

import java.util.Vector;

/**
 * Keeps the watch descriptions a game sends with System.getProperty("emu://watcheditor:TEXT").
 */
public class WatchEditor {

    static Vector descs = new Vector();

    public static void addDesc(String desc) {
        descs.add(desc);
        LogFrame.println("WatchEditor: " + desc);
    }
}
