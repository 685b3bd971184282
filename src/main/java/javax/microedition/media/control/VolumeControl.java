/*
 * Volume Control with a level, whose setter returns the level actually set, and a separate mute
 * flag.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
    public int setLevel(int level);

    public int getLevel();

    public void setMute(boolean mute);

    public boolean isMuted();
}
