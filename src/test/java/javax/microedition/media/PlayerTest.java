/*
 * Exercises Player for WAV and MIDI content, created from input streams and from a DataSource,
 * using sound data generated in memory. Events collects listener callbacks, and play starts a
 * player and waits for it to drop back to PREFETCHED, so each test compares the event sequence and
 * the state afterwards. Other tests count mixer source lines, check volume handling, and walk the
 * state machine through calls made in the wrong state.
 */
package javax.microedition.media;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceStream;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import org.junit.Test;

/** Runs with the stand-in sound device of stubs/sound on the class path. */
public class PlayerTest {

    static final String WAV = "audio/x-wav", MIDI = "audio/midi";

    /** 0.1 s of 8 kHz 16-bit mono silence. */
    static byte[] wav() throws Exception {
        // 1600 bytes at 2 bytes per frame give the 800 frames passed below, and 800 frames at 8000
        // Hz last 0.1 s.
        byte[] pcm = new byte[1600];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm),
                new AudioFormat(8000f, 16, 1, true, false), 800), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** One quaver at 120 bpm: 0.25 s. */
    static byte[] midi() throws Exception {
        // At 24 ticks per quarter note, NOTE_OFF at tick 12 ends the note after half a quarter. At
        // the default 120 bpm a quarter lasts 0.5 s, so the note lasts 0.25 s, which
        // midiPlaysEachLoopAndCloses checks as 250000 microseconds.
        Sequence s = new Sequence(Sequence.PPQ, 24);
        Track t = s.createTrack();
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        t.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 12));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(s, 0, out);
        return out.toByteArray();
    }

    static class Events implements PlayerListener {
        final List<String> list = new ArrayList<>();

        /**
         * playerUpdate and get are synchronized on the same object, so an event added while a test
         * reads cannot disturb the copy that get returns.
         */
        public synchronized void playerUpdate(Player p, String event, Object data) {
            list.add(event);
        }

        synchronized List<String> get() {
            return new ArrayList<>(list);
        }
    }

    /** Starts p with the loop count and waits (at most 5 s) until it leaves STARTED. */
    static Events play(Player p, int loops) throws Exception {
        Events ev = new Events();
        p.addPlayerListener(ev);
        // The loop count is set before start. The wait ends when the state leaves STARTED or after
        // 5 s, and a player still STARTED at that point fails the PREFETCHED check.
        p.setLoopCount(loops);
        p.start();
        long end = System.currentTimeMillis() + 5000;
        while (p.getState() == Player.STARTED && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Player.PREFETCHED, p.getState());
        return ev;
    }

    /**
     * With a loop count of 2, one started is followed by an endOfMedia per loop, with no started
     * between the loops.
     */
    static final List<String> TWO_LOOPS = List.of("started", "endOfMedia", "endOfMedia");

    @Test
    public void wavPlaysEachLoopAndCloses() throws Exception {
        Player p = Manager.createPlayer(new ByteArrayInputStream(wav()), WAV);
        // The new player is registered in PlayerImpl.allPlayers, and close removes it.
        assertTrue(PlayerImpl.allPlayers.contains(p));
        Events ev = play(p, 2);
        assertEquals(TWO_LOOPS, ev.get());
        p.close();
        // The second close adds no event; only one closed follows the two endOfMedia.
        p.close();
        assertEquals(List.of("started", "endOfMedia", "endOfMedia", "closed"), ev.get());
        assertFalse(PlayerImpl.allPlayers.contains(p));
    }

    @Test
    public void midiPlaysEachLoopAndCloses() throws Exception {
        // Source lines of all mixers are counted before, during and after: the MIDI synthesizer
        // keeps one line open after playback ends, until close releases it.
        int lines = openLines();
        Player p = Manager.createPlayer(new ByteArrayInputStream(midi()), MIDI);
        Events ev = play(p, 2);
        assertEquals(TWO_LOOPS, ev.get());
        assertEquals(250000, p.getDuration());
        assertEquals("one synthesizer sounds", lines + 1, openLines());
        p.close();
        assertEquals("closed", ev.get().get(3));
        assertEquals(lines, openLines());
    }

    @Test
    public void streamIsReadToItsEnd() throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(midi());
        // a game's own stream with read() alone, so available() stays 0
        Player p = Manager.createPlayer(new InputStream() { public int read() { return in.read(); } }, MIDI);
        // Both events arrive only if the whole sequence was read up to read's -1, since
        // available() never reports the remaining bytes.
        assertEquals(List.of("started", "endOfMedia"), play(p, 1).get());
        p.close();
    }

    @Test
    public void midiLevelSetBeforeTheStartIsApplied() throws Exception {
        PlayerMIDI p = (PlayerMIDI) Manager.createPlayer(new ByteArrayInputStream(midi()), MIDI);
        ((VolumeControl) p.getControl("VolumeControl")).setLevel(50);
        // Level 50, set before the start, is applied to the synthesizer: controller 7, channel
        // volume, ends at 63, that is 50 of 100 scaled to 127 and rounded down (6350 / 100).
        play(p, 1);
        assertEquals(63, p.sm_synthesizer.getChannels()[0].getController(7));
        p.close();
    }

    /**
     * Sums the open source lines over every mixer the sound system reports.
     */
    static int openLines() {
        int n = 0;
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            n += AudioSystem.getMixer(info).getSourceLines().length;
        }
        return n;
    }

    @Test
    public void volumeControlReportsChangesAndKeepsLevel() throws Exception {
        Player p = Manager.createPlayer(new ByteArrayInputStream(wav()), WAV);
        Events ev = new Events();
        p.addPlayerListener(ev);
        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
        // A new player's level starts at 100, and setLevel returns the level it set.
        assertEquals(100, vc.getLevel());
        assertEquals(40, vc.setLevel(40));
        assertEquals(40, vc.getLevel());
        // Setting the same level again sends no event, so only one volumeChanged is recorded.
        vc.setLevel(40);
        assertEquals(List.of("volumeChanged"), ev.get());
    }

    /** Serves its bytes through a SourceStream, as a game's DataSource would. */
    static class BytesSource extends DataSource {
        final byte[] data;
        final String type;
        /**
         * connected follows connect and disconnect, so tests can see whether the player opened and
         * closed the source.
         */
        boolean connected;

        BytesSource(byte[] data, String type) {
            super("bytes:" + type);
            this.data = data;
            this.type = type;
        }

        public String getContentType() { return type; }
        public void connect() { connected = true; }
        public void disconnect() { connected = false; }
        public void start() { }
        public void stop() { }

        public SourceStream[] getStreams() {
            // Each call makes a new stream over data starting at byte 0, and getContentLength
            // reports the full array length.
            final InputStream in = new ByteArrayInputStream(data);
            return new SourceStream[] { new SourceStream() {
                public long getContentLength() { return data.length; }
                public int read(byte[] b, int off, int len) throws IOException { return in.read(b, off, len); }
            } };
        }
    }

    @Test
    public void dataSourcePlayersPlayTheStreamAndDisconnect() throws Exception {
        BytesSource wav = new BytesSource(wav(), WAV);
        Player p = Manager.createPlayer(wav);
        // createPlayer with a DataSource connects it at once, before any start.
        assertTrue(wav.connected);
        assertEquals(TWO_LOOPS, play(p, 2).get());
        p.close();
        // close disconnects the source.
        assertFalse(wav.connected);

        BytesSource mid = new BytesSource(midi(), MIDI);
        p = Manager.createPlayer(mid);
        assertEquals(TWO_LOOPS, play(p, 2).get());
        p.close();
        assertFalse(mid.connected);
    }

    @Test
    public void dataSourcePlayerStartsAgainAfterItsEnd() throws Exception {
        // The same player is started a second time after its first playback ends; the listener
        // from the first play stays registered, so it collects both runs, four events.
        Player p = Manager.createPlayer(new BytesSource(wav(), WAV));
        Events ev = play(p, 1);
        Thread t = ((PlayerDataSource) p).playerThread;
        if (t != null) t.join(); // a start is taken once the playback thread has ended
        p.getMediaTime();
        play(p, 1);
        assertEquals(List.of("started", "endOfMedia", "started", "endOfMedia"), ev.get());
        p.close();
    }

    @Test
    public void dataSourcePlayerEndsOnAReadError() throws Exception {
        final byte[] wav = wav();
        // The stream serves the first 1000 bytes of the WAV data and then throws IOException where
        // a plain stream would return -1, while getContentLength still claims the full length.
        Player p = Manager.createPlayer(new BytesSource(wav, WAV) {
            public SourceStream[] getStreams() {
                final InputStream in = new ByteArrayInputStream(wav, 0, 1000);
                return new SourceStream[] { new SourceStream() {
                    public long getContentLength() { return wav.length; }
                    public int read(byte[] b, int off, int len) throws IOException {
                        int n = in.read(b, off, len);
                        if (n == -1) throw new IOException("connection lost");
                        return n;
                    }
                } };
            }
        });
        // A read error ends playback like a normal end: started, then endOfMedia, and the player
        // is back in PREFETCHED.
        assertEquals(List.of("started", "endOfMedia"), play(p, 1).get());
        p.close();
    }

    @Test
    public void unsupportedInputIsRefused() throws Exception {
        try {
            // No player handles audio/mpeg here; the exact message text is checked.
            Manager.createPlayer(new ByteArrayInputStream(wav()), "audio/mpeg");
            fail();
        } catch (MediaException e) {
            assertEquals("Unsuported format: audio/mpeg", e.getMessage());
        }
        try {
            // A DataSource whose content type has no player is refused with MediaException in the
            // same way.
            Manager.createPlayer(new BytesSource(wav(), "video/mp4"));
            fail();
        } catch (MediaException e) {
        }
        try {
            // A null stream is refused with IllegalArgumentException rather than MediaException.
            Manager.createPlayer((InputStream) null, WAV);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void stateMachineRefusesWrongStates() throws Exception {
        Player p = Manager.createPlayer(new ByteArrayInputStream(wav()), WAV);
        try {
            // Before prefetch the player has no time base, so getTimeBase throws.
            p.getTimeBase();
            fail();
        } catch (IllegalStateException e) {
        }
        p.prefetch();
        assertEquals(Player.PREFETCHED, p.getState());
        // Once prefetched it reports the system time base, yet setTimeBase is refused even with
        // that same base.
        assertSame(Manager.getSystemTimeBase(), p.getTimeBase());
        try {
            p.setTimeBase(Manager.getSystemTimeBase());
            fail();
        } catch (MediaException e) {
        }
        // Each deallocate steps down one state: PREFETCHED to REALIZED, then REALIZED to
        // UNREALIZED.
        p.deallocate();
        assertEquals(Player.REALIZED, p.getState());
        p.deallocate();
        assertEquals(Player.UNREALIZED, p.getState());

        p.close();
        assertEquals(Player.CLOSED, p.getState());
        // After close, starting, adding a listener and asking for the duration all throw
        // IllegalStateException.
        try {
            p.start();
            fail();
        } catch (IllegalStateException e) {
        }
        try {
            p.addPlayerListener(new Events());
            fail();
        } catch (IllegalStateException e) {
        }
        try {
            p.getDuration();
            fail();
        } catch (IllegalStateException e) {
        }
    }
}
