/*
 * Callback that receives a Sound and an int event code.
 */
package com.nokia.mid.sound;

public interface SoundListener {
    public void soundStateChanged(Sound sound, int event);
}
