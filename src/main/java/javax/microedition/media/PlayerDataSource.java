/*
 * Streams sampled audio from a DataSource through Java Sound on a background thread. The
 * constructor connects and starts the source and wraps its first stream as an AudioInputStream. It
 * marks that stream for replay when marking is supported and obtains a SourceDataLine for its
 * format. PlayerImpl.start() sets STARTED and calls startImpl, which spawns run(). run() copies 4
 * KB chunks to the line while the state is STARTED, idles while PREFETCHED and shuts down on any
 * other state, so the inherited state field is the only signal between caller and thread.
 */
package javax.microedition.media;

import java.io.IOException;

import javax.microedition.media.control.VolumeControlImpl;
import javax.microedition.media.protocol.DataSource;
import javax.microedition.media.protocol.SourceInputStreamImpl;
import javax.microedition.media.protocol.SourceStream;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class PlayerDataSource extends PlayerImpl implements Runnable {
    DataSource dataSource;
    SourceStream sourceStream;
    AudioInputStream audioInputStream;
    AudioFormat audioFormat;
    SourceDataLine sourceDataLine = null;
    /**
     * loopCount is what setLoopCount stored; loopRemaining counts the passes still to play in
     * run(), with -1 meaning endless.
     */
    int loopCount;
    int loopRemaining;
    Thread playerThread;
    /**
     * Class object for SourceDataLine, looked up once on first construction and reused by later
     * instances.
     */
    static Class sourceDataLineClass;

    public PlayerDataSource(DataSource dataSource) throws IOException, MediaException {
        // Audio comes from the stream, so data stays an empty array and END_OF_MEDIA events carry
        // the value 0.
        super(new byte[0],dataSource.getContentType());
        try {
            this.dataSource = dataSource;
            dataSource.connect();
            dataSource.start();
            // Only the first stream the source offers is played.
            sourceStream = dataSource.getStreams()[0];
            audioInputStream = AudioSystem.getAudioInputStream(new SourceInputStreamImpl(sourceStream));
            // Replaces the generic volume control installed by PlayerImpl with one that drives the
            // line's master gain.
            setVolumeControl(new GainVolumeControl());
            if (audioInputStream.markSupported()) {
                // The read limit is whatever available() reports at this moment.
                audioInputStream.mark(audioInputStream.available());
            }
            audioFormat = audioInputStream.getFormat();
            // The line is obtained but not opened; run() opens it with the same format.
            sourceDataLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
                    (sourceDataLineClass == null ?
                     (sourceDataLineClass = classForName("javax.sound.sampled.SourceDataLine")) :
                     sourceDataLineClass),
                    audioFormat));
        } catch (LineUnavailableException lue) {
            throw new MediaException(lue.toString());
        } catch (UnsupportedAudioFileException uafe) {
            throw new MediaException(uafe.toString());
        }
        // Default is one pass; run() treats -1 as endless.
        setLoopCount(1);
    }
    
    public long getDurationImpl() {
        // Microseconds from frame count and sample rate: 88200 frames at 44100 Hz gives
        // 88200*1000000/44100 = 2000000. A source of unknown length reports -1.
        if (sourceStream.getContentLength() != -1) {
            // data length is known
            return (long) (audioInputStream.getFrameLength() * 1000000 / 
                    audioInputStream.getFormat().getSampleRate());
        } else {
            // data length is unknown
            return -1;
        }
    }
    
    public long getMediaTimeImpl() {
        return sourceDataLine.getMicrosecondPosition();
    }

    protected void startImpl() {
        // While a thread exists no new one is made; a paused thread resumes by itself once start()
        // has set STARTED.
        if (playerThread == null) {
            loopRemaining = loopCount;
            playerThread = new Thread(this);
            playerThread.start();
        }
    }

    protected void closeImpl() {
        dataSource.disconnect();
    }

    public void run() {
        try {
            sourceDataLine.open(audioFormat);
            sourceDataLine.start();
            // Gain can only be set on an open line, so the level stored so far is applied here.
            GainVolumeControl sgvc = (GainVolumeControl) getControl("VolumeControl");
            sgvc.applyLevel();
            byte[] buffer = new byte[4096];
            mainloop:
            while (loopRemaining > 0 || loopRemaining == -1) {
                // Rewinds to the mark set in the constructor before each pass.
                if (audioInputStream.markSupported()) {
                    audioInputStream.reset();
                }
                int len = 0;
                while (len != -1) {
                    // The state is re-read on every chunk, so stop() and close() take effect
                    // within one chunk or one 10 ms sleep.
                    if (state == STARTED) {
                        try {
                            len = audioInputStream.read(buffer, 0, buffer.length);
                        } catch (IOException e) {
                            e.printStackTrace();
                            len = -1;
                        }
                        // read returns -1 at end of stream, which ends the inner loop.
                        if (len >= 0) {
                            sourceDataLine.write(buffer, 0, len);
                        }
                    } else if (state == PREFETCHED) {
                        Thread.sleep(10);
                    } else {
                        // Any other state, such as CLOSED, ends the thread at once without
                        // draining the line.
                        sourceDataLine.close();
                        dataSource.stop();
                        playerThread = null;
                        return;
                    }
                }
                // A count of -1 is never decremented, so such playback repeats until stopped.
                if (loopRemaining > 0) {
                    loopRemaining--;
                }
                notifyListeners(PlayerListener.END_OF_MEDIA, new Long(data.length));
                // Without mark support the stream cannot be rewound, so only one pass plays
                // whatever the loop count.
                if (!audioInputStream.markSupported()) {
                    break mainloop;
                }
            }
            // drain waits for queued audio to finish before the line is closed.
            sourceDataLine.drain();
            sourceDataLine.close();
            dataSource.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing playerThread lets a later start() launch a fresh thread.
        state = PREFETCHED;
        playerThread = null;
    }

    /**
     * Nothing to do here: the playback thread pauses on seeing the PREFETCHED state that
     * PlayerImpl.stop() sets.
     */
    protected void stopImpl() {
    }

    public void setLoopCount(int count) {
        loopCount = count;
        loopRemaining = loopCount;
    }

    private class GainVolumeControl extends VolumeControlImpl {
        public GainVolumeControl() {
        }

        /**
         * Listeners hear VOLUME_CHANGED only when the level actually differs.
         */
        public int setLevel(int value) {
            boolean notify = (value != level);
            level = value;
            applyLevel();
            if (notify) {
                notifyListeners(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        void applyLevel() {
            // Before the line exists the level is only stored; run() applies it after opening.
            if (sourceDataLine != null) {
                FloatControl control = (FloatControl) sourceDataLine.getControl(FloatControl.Type.MASTER_GAIN);
                // Maps level 0..100 linearly onto -20..0 dB: 50 gives 50*20/100-20 = -10 dB.
                // Results at or below -20 are replaced by the line's minimum gain.
                float f = Math.max(level * 20f / 100f - 20f, -20);
                if (f == -20) {
                    f = control.getMinimum();
                }
                control.setValue(f);
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside an
     * expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
