package com.nokia.mid.sound;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SoundTest {

    @Test
    public void listenerHearsInitAndRelease() {
        final List<Integer> events = new ArrayList<>();
        Sound s = new Sound(440, 100);
        s.setSoundListener(new SoundListener() {
            public void soundStateChanged(Sound sound, int event) {
                events.add(event);
            }
        });
        s.release();
        s.release();
        s.init(880, 50);
        assertEquals(List.of(Sound.SOUND_UNINITIALIZED, Sound.SOUND_STOPPED), events);
        assertEquals(Sound.SOUND_STOPPED, s.getState());
        try {
            s.init(new byte[10], Sound.FORMAT_WAV);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(Sound.SOUND_UNINITIALIZED, s.getState());
    }
}
