/*
 * Starts at full level and unmuted; setLevel stores the value as given and returns it, and muting
 * leaves the stored level unchanged.
 */
package javax.microedition.media.control;

/**
 * Only stores the level (0..100) and mute flag; players that can apply them override setLevel.
 */
public class VolumeControlImpl implements VolumeControl {
    /**
     * Protected so that overriding setLevel methods can store the applied level here.
     */
    protected int level = 100;
    private boolean muted;

    public int setLevel(int level) {
        this.level = level;
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
