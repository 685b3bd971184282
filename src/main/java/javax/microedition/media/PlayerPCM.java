/*
 * Plays in-memory WAV bytes with one of two methods. If probing the bytes with AudioSystem throws,
 * playback goes through the native PlayerSampled calls. Otherwise it uses Java Sound on its own
 * thread. On the Java Sound path startImpl spawns run(), which rebuilds the audio stream from data
 * and opens a SourceDataLine. It copies chunks while STARTED, pauses while PREFETCHED and quits on
 * any other state, replaying from the mark for each remaining loop. The native path starts the
 * sound and reports END_OF_MEDIA at once.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.control.VolumeControlImpl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A Player for PCM audio media, based on javax.sound.sampled.
 */
public class PlayerPCM extends PlayerImpl
                       implements Runnable {

	/** The source data line. */
    SourceDataLine sourceDataLine = null;
	
	/** The use native playback. */
	boolean useNativePlayback;
    
    /** The loop remaining. */
    int loopRemaining, loopCount;
    
    /** The player thread. */
    Thread playerThread; 

    /**
     * Instantiates a new player pcm.
     * 
     * @param data Data of audio in WAV format
     * @param type the type
     * 
     * @throws IOException if IO error occurs
     */
    public PlayerPCM(byte[] data, String type) throws IOException {
        super(data,type);
        try {
            // Only a probe: the stream is discarded and run() parses the bytes again.
            AudioInputStream audioInputStream = AudioSystem
                    .getAudioInputStream(new ByteArrayInputStream(data));
            setVolumeControl(new GainVolumeControl());
        } catch (Exception e) {
        	// The native path keeps the default volume control installed by PlayerImpl.
        	useNativePlayback = true;
        }
        setLoopCount(1);
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.PlayerImpl#startImpl()
     */
    protected void startImpl() {
        if (!useNativePlayback) {
            // A paused thread resumes by itself once start() has set STARTED, so only a missing
            // thread needs starting.
            if (playerThread == null) {
                loopRemaining = loopCount;
                playerThread = new Thread(this);
                playerThread.start();
            }
        } else {
            try {
                // Loop count is not used on this path; the bytes are handed over once per start.
                PlayerSampled.playSound(data);
            } catch (UnsatisfiedLinkError e) {
                System.out
                        .println("Warning: playSound() can not be linked from glemu.dll");
            }
            // report end of media right after starting native playback
            state=PREFETCHED;
            notifyListeners(PlayerListener.END_OF_MEDIA, new Long(data.length));
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            AudioInputStream audioInputStream = AudioSystem
                    .getAudioInputStream(new ByteArrayInputStream(data));
            // The mark covers the whole data length so each pass can reset to the start.
            audioInputStream.mark(data.length);
            AudioFormat audioFormat = audioInputStream.getFormat();
            DataLine.Info info = new DataLine.Info(
                    (sourceDataLineClass == null ?
                     (sourceDataLineClass = classForName("javax.sound.sampled.SourceDataLine")) :
                     sourceDataLineClass),
                     audioFormat);
            // A failure here is only printed; with no line, the start() call below throws and the
            // outer handler ends the thread in PREFETCHED.
            try {
                sourceDataLine = (SourceDataLine) AudioSystem.getLine(info);
                sourceDataLine.open(audioFormat);
            } catch (LineUnavailableException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            sourceDataLine.start();
            GainVolumeControl gvc = (GainVolumeControl) getControl("VolumeControl");
            gvc.applyLevel();
            // Large chunks; each write blocks until the line has room, which paces the loop to
            // playback speed.
            byte[] buffer = new byte[128000];

            // -1 repeats until stopped; a count of 2 gives two passes.
            mainloop: while (loopRemaining > 0 || loopRemaining == -1) {
                audioInputStream.reset();
                int len = 0;

                while (len != -1) {
                	if(state==STARTED) {
                		try {
                			len = audioInputStream.read(buffer, 0, buffer.length);
                		} catch (IOException ioe) {
                			ioe.printStackTrace();
                		}
                		if (len >= 0) {
                			sourceDataLine.write(buffer, 0, len);
                		}
                	} else if(state==PREFETCHED) {
                			// Paused: polls the state every 10 ms with the line left open.
                			Thread.sleep(10);
                	} else {
                		// Any other state, such as CLOSED, ends the thread at once without
                		// draining.
                		sourceDataLine.close();
                		playerThread = null;
                		return;                		
                	}
                }
                if (loopRemaining > 0)
                    loopRemaining--;
                // Sent after each pass, with the data size in bytes as the value.
                notifyListeners(PlayerListener.END_OF_MEDIA, new Long(data.length));
            }
            // drain lets queued audio finish; nulling the line makes applyLevel a no-op until the
            // next run.
            sourceDataLine.drain();
            sourceDataLine.close();
            sourceDataLine = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a normal end or a failure; clearing playerThread lets the next start()
        // launch a fresh thread.
        state=PREFETCHED;
        playerThread = null;
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.PlayerImpl#stopImpl()
     */
    protected void stopImpl() {
        // The Java Sound path needs nothing here, since its thread pauses on the PREFETCHED state
        // that stop() sets.
        if (useNativePlayback) {
            try {
                PlayerSampled.stopSound();
            } catch (UnsatisfiedLinkError e) {
                System.out
                        .println("Warning: stopSound() can not be linked from glemu.dll");
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.media.Player#setLoopCount(int)
     */
    public void setLoopCount(int count) {
        // Setting loopRemaining too means a change also affects a thread that is already playing.
        this.loopCount = count;
        loopRemaining = loopCount;
    }
    
    /**
     * The Class GainVolumeControl.
     */
    private class GainVolumeControl extends VolumeControlImpl {
        
        /**
         * Instantiates a new gain volume control.
         */
        public GainVolumeControl() {
        }

        /* (non-Javadoc)
         * @see javax.microedition.media.control.VolumeControlImpl#setLevel(int)
         */
        public int setLevel(int i) {
            int oldLevel = level;
            level = i;
            applyLevel();
            // Listeners hear VOLUME_CHANGED only when the level actually differs.
            if (oldLevel != i) {
                notifyListeners(PlayerListener.VOLUME_CHANGED, this);
            }
            return level;
        }

        /**
         * Apply level.
         */
        void applyLevel() {
            if (sourceDataLine != null) {
	            FloatControl fc = (FloatControl) sourceDataLine.getControl(FloatControl.Type.MASTER_GAIN);
	            // Maps level 0..100 linearly onto -20..0 dB: 75 gives 75*20/100-20 = -5 dB.
	            float f = (float)level * 20f / 100f - 20f;
	            f=Math.max(f, -20);
	            // Anything at -20 dB becomes the line's minimum gain, so level 0 is as quiet as
	            // the line allows.
	            if(f==-20) f=fc.getMinimum();
	            fc.setValue(f);
            }
        }
    }
    
    
    /** The source data line class. */
    static Class sourceDataLineClass;

	/**
	 * Wraps around Class.forName(String).
	 * 
	 * @param className the class name.
	 * 
	 * @return The requested class; throws NoClassDefFoundError if the class is not found.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}    
    
}
