package com.ixvoza.v10.sound;

/**
 * A sound that a SoundTrack plays.
 */
public class Sound {
}
