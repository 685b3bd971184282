/*
 * Base for screens that hold up to two commands. Slot 0 sets the left soft key caption and slot 1
 * the right, and soft key presses are forwarded to the command listener.
 */
package javax.microedition.lcdui;

import emulator.GLEmulator;
import emulator.KeyMapping;
import emulator.LogFrame;

public class Displayable {
    /**
     * When true, slot searches run from the end, so an empty slot 1 (right) is filled before slot
     * 0.
     */
    public static boolean swapCommandOrder = false;
    Command[] commands = new Command[2];
    CommandListener listener = null;

    public int getWidth() {
        return GLEmulator.mainFrame.screenImage.getWidth();
    }

    public int getHeight() {
        return GLEmulator.mainFrame.screenImage.getHeight();
    }

    // ----

    public boolean isShown() {
        // Compares against the static current screen that every Display shares.
        return Display.current == this;
    }

    protected void updateCommands() {
        GLEmulator.mainFrame.setCaptionLeft(commands[0] != null ? commands[0].getLongLabel() : "");
        GLEmulator.mainFrame.setCaptionRight(commands[1] != null ? commands[1].getLongLabel() : "");
    }

    /**
     * Returns the real slot index, not the scan position; passing null finds a free slot.
     */
    protected int indexOf(Command cmd) {
        for (int i = 0; i < commands.length; i++) {
            int idx = swapCommandOrder ? commands.length - 1 - i : i;
            if (commands[idx] == cmd) {
                return idx;
            }
        }
        return -1;
    }

    protected boolean isCommandsEmpty() {
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] != null)
                return false;
        }
        return true;
    }

    public void addCommand(Command cmd) {
        // Already exist
        if (indexOf(cmd) >= 0)
            return;
        // When both slots are taken no index is found and the command is silently dropped.
        int n = indexOf(null);
        if (n >= 0) {
            LogFrame.println("addCommand " + cmd + " index=" + n);
            commands[n] = cmd;
            updateCommands();
        }
    }

    public void removeCommand(Command cmd) {
        int n = indexOf(cmd);
        if (n >= 0) {
            LogFrame.println("removeCommand " + cmd + " index=" + n);
            commands[n] = null;
            updateCommands();
        }
    }

    public boolean handleAction(int action, boolean on) {
        // Without a listener no action is consumed, so the caller sees false.
        if (listener == null)
            return false;
        if (action == KeyMapping.LEFT_SOFT_KEY) {
            // Send event on pressed, not on release.
            Command cmd = commands[0];
            if (on && cmd != null) {
                LogFrame.println("Left command: " + cmd);
                listener.commandAction(cmd, this);
            }
            // Returns true for the soft key on both press and release, even when its slot is
            // empty.
            return true;
        }
        if (action == KeyMapping.RIGHT_SOFT_KEY) {
            // Send event on pressed, not on release.
            Command cmd = commands[1];
            if (on && cmd != null) {
                LogFrame.println("Right command: " + cmd);
                listener.commandAction(cmd, this);
            }
            return true;
        }
        return false;
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    // ----

    protected void sizeChanged(int w, int h) {
    }
}
