package com.ixvoza.v10.sound;

/**
 * Receives the events of a SoundTrack.
 */
public interface SoundTrackListener {
}
