/*
 * Checks the state events a Sound sends its listener: init and release, including repeated release
 * and a rejected init, and a played tone that stops by itself once its duration ends.
 */
package com.nokia.mid.sound;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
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
        // The second release adds no event: the list below holds exactly one UNINITIALIZED
        // followed by the STOPPED from init.
        s.release();
        s.release();
        s.init(880, 50);
        assertEquals(List.of(Sound.SOUND_UNINITIALIZED, Sound.SOUND_STOPPED), events);
        assertEquals(Sound.SOUND_STOPPED, s.getState());
        try {
            // Ten bytes are not accepted as WAV data; the failed init leaves the sound
            // uninitialized.
            s.init(new byte[10], Sound.FORMAT_WAV);
            fail();
        } catch (IllegalArgumentException e) {
        }
        assertEquals(Sound.SOUND_UNINITIALIZED, s.getState());
    }

    @Test(timeout = 10000)
    public void toneStopsAfterItsDuration() throws Exception {
        final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
        Sound s = new Sound(440, 2000);
        s.setSoundListener(new SoundListener() {
            public void soundStateChanged(Sound sound, int event) {
                events.add(event);
            }
        });
        // Plays a 2000 ms tone once; 300 ms in, it must still report PLAYING.
        s.play(1);
        Thread.sleep(300);
        assertEquals(Sound.SOUND_PLAYING, s.getState());
        // Polls until the stop event arrives; the 10 s timeout ends the test if it never does.
        while (events.size() < 2) {
            Thread.sleep(10);
        }
        assertEquals(List.of(Sound.SOUND_PLAYING, Sound.SOUND_STOPPED), events);
        assertEquals(Sound.SOUND_STOPPED, s.getState());
    }
}
