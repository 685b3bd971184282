/*
 * Models a sound that holds either a byte-array sound or a tone with a duration, moving through
 * three states: uninitialized, stopped and playing. Both constructors and both init methods go
 * through initData or initTone, which release any earlier setup, check the input, create a fresh
 * StopTask and leave the sound stopped. play marks the sound playing and starts a thread on the
 * StopTask, which sets it back to stopped after the duration. The registered listener hears each
 * state change, and gain is stored only as a number.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;
    public static final int SOUND_UNINITIALIZED = 3;

    /**
     * Shared by all instances and set true after any successful setup; the shown code only reads
     * it to guard that assignment.
     */
    private static boolean loaded;
    private byte[] data;
    private int tone;
    private long duration;
    private int format;
    private int type;
    private int loops;
    private int gain;
    /**
     * Starting uninitialized lets the first initData or initTone skip release.
     */
    private int state = SOUND_UNINITIALIZED;
    /**
     * Set true only when play reaches the playing state and cleared by init and release, so resume
     * works only after a real play.
     */
    private boolean resumable;
    private SoundListener listener;
    private StopTask stopTask;

    /**
     * Each play hands this task to a new thread; once the tone's duration has passed, it marks the
     * owner stopped and notifies the listener only if the owner is not already stopped.
     */
    private static class StopTask implements Runnable {

        private final Sound source;
        private Sound owner;

        @Override
        public void run() {
            try {
                // A data sound keeps duration 0 here, so it sleeps 0 ms; an interrupt is ignored
                // and the stop still happens.
                Thread.sleep(owner.duration);
            } catch (InterruptedException e) {
            }
            // Locks the same monitor as play, so this check-and-set cannot interleave with play
            // changing the state.
            synchronized (owner) {
                if (owner.state != SOUND_STOPPED) {
                    owner.state = SOUND_STOPPED;
                    if (owner.listener != null) {
                        owner.listener.soundStateChanged(owner, SOUND_STOPPED);
                    }
                }
            }
        }

        private StopTask(Sound source, Sound owner) {
            this.source = source;
            this.owner = owner;
        }
    }

    public static int[] getSupportedFormats() {
        return new int[] { FORMAT_TONE };
    }

    public static int getConcurrentSoundCount(int format) {
        // Every format except tone is rejected, even though a data sound can be set up with the
        // tone format.
        if (format != FORMAT_TONE) {
            throw new IllegalArgumentException();
        }
        return 1;
    }

    // Returns 15 once the sound has been set up.
    private int initData(byte[] data, int format) throws IllegalArgumentException, NullPointerException {
        // After this release the state is always uninitialized, so the later check against stopped
        // holds and a registered listener hears the change to stopped.
        if (this.state != SOUND_UNINITIALIZED) {
            this.release();
        }
        if (data == null) {
            throw new NullPointerException();
        }
        if (format != FORMAT_TONE) {
            throw new IllegalArgumentException();
        }
        this.stopTask = new StopTask(this, this);
        this.format = format;
        // Type 9 marks a data sound, which play accepts whatever its duration.
        this.type = 9;
        this.data = data;
        // -1 means no gain has been set; gainToLevel maps it to 255 and setGain can never store it
        // again.
        this.gain = -1;
        if (this.listener != null && this.state != SOUND_STOPPED) {
            this.listener.soundStateChanged(this, SOUND_STOPPED);
        }
        this.state = SOUND_STOPPED;
        return 15;

    }

    // Returns 15 once the tone has been set up.
    private int initTone(int tone, long duration) throws IllegalArgumentException {
        if (this.state != SOUND_UNINITIALIZED) {
            this.release();
        }
        // Checked after release, so a bad value leaves the sound uninitialized; tone must be 0 to
        // 7692 and duration positive, so tone 7693 or duration 0 throws.
        if (duration <= 0 || tone > 7692 || tone < 0) {
            throw new IllegalArgumentException();
        }
        this.stopTask = new StopTask(this, this);
        this.format = FORMAT_TONE;
        this.type = 8;
        this.tone = tone;
        this.duration = duration;
        this.gain = -1;
        if (this.listener != null && this.state != SOUND_STOPPED) {
            this.listener.soundStateChanged(this, SOUND_STOPPED);
        }
        this.state = SOUND_STOPPED;
        return 15;

    }

    public Sound(byte[] data, int format) {
        // Any exception from initData leaves the constructor before the flag is set.
        if (this.initData(data, format) == 15) {
            if (!Sound.loaded) {
                Sound.loaded = true;
            }
        }
        this.resumable = false;
    }

    public Sound(int tone, long duration) {
        if (this.initTone(tone, duration) == 15) {
            if (!Sound.loaded) {
                Sound.loaded = true;
            }
        }
        this.resumable = false;
    }

    public int getGain() {
        return this.gain;
    }

    public int getState() {
        return this.state;
    }

    public void init(byte[] data, int format) {
        if (this.initData(data, format) == 15) {
            if (!Sound.loaded) {
                Sound.loaded = true;
            }
        }
        this.resumable = false;
    }

    public void init(int tone, long duration) {
        if (this.initTone(tone, duration) == 15) {
            if (!Sound.loaded) {
                Sound.loaded = true;
            }
        }
        this.resumable = false;
    }

    public void play(int loops) {
        int previousState = 0;
        int action = 7;
        synchronized (this) {
            // Negative loops throw, while 255 or more, or an uninitialized sound, make play do
            // nothing.
            if (loops < 0) {
                throw new IllegalArgumentException();
            }
            if (loops >= 255 || this.state == SOUND_UNINITIALIZED) {

            } else {
                if (this.state != SOUND_STOPPED) {
                    this.stop();
                }
                // Each play starts a new thread on the same StopTask.
                new Thread(this.stopTask).start();
                Thread.yield();
                this.gainToLevel(this.gain);
                this.loops = loops;
                // A 1500 ms tone gets action 4 and becomes playing, while a 2500 ms tone keeps
                // action 7 and stays stopped with no notice, although its stop thread has already
                // started.
                if ((this.type == 8 && this.duration <= 2000) || this.type == 9 || this.type == 10) {
                    action = 4;
                    if (action <= 3) {
                        if (this.state != SOUND_STOPPED) {
                            if (this.listener != null) {
                                this.listener.soundStateChanged(this, SOUND_STOPPED);
                            }
                            this.state = SOUND_STOPPED;
                        }
                        switch (action) {
                            case 2: {
                                throw new IllegalArgumentException();
                            }
                            case 1:
                            case 3:
                        }
                    }
                    if (action == 4) {
                        // The stop above has already made the state stopped, so the playing notice
                        // below is sent whenever a listener is set.
                        previousState = this.state;
                        this.state = SOUND_PLAYING;
                        this.resumable = true;
                    }
                }
            }
        }
        // The notice is sent from a second synchronized block, after the state change above.
        synchronized (this) {
            if (action == 4 && this.listener != null && previousState != SOUND_PLAYING) {
                this.listener.soundStateChanged(this, SOUND_PLAYING);
            }
        }
    }

    public void release() {
        // A sound that is already uninitialized is left as it is, so a second release sends no
        // notice.
        if (this.state == SOUND_PLAYING) {
            this.stop();
        }
        if (this.state != SOUND_UNINITIALIZED) {
            this.data = null;
            this.type = 0;
            this.format = 0;
            this.tone = 0;
            this.duration = 0;
            this.loops = 0;
            this.gain = -1;
            this.resumable = false;
            this.state = SOUND_UNINITIALIZED;
            if (this.listener != null) {
                this.listener.soundStateChanged(this, SOUND_UNINITIALIZED);
            }
        }
    }

    public void resume() {
        // Replays with the saved loop count.
        if (this.state == SOUND_STOPPED && this.resumable) {
            this.play(this.loops);
        }
    }

    private int gainToLevel(int gain) {
        // Maps gain into levels 0 to 10 in bands about 25 wide; for example, 26 gives 2 and 140
        // gives 6. A value of -1 gives 255, and anything else gives 0.
        if (gain == 0) {
            return 0;
        }
        if (gain > 0 && gain <= 25) {
            return 1;
        }
        if (gain > 25 && gain <= 50) {
            return 2;
        }
        if (gain > 50 && gain <= 75) {
            return 3;
        }
        if (gain > 75 && gain <= 100) {
            return 4;
        }
        if (gain > 100 && gain <= 125) {
            return 5;
        }
        if (gain > 125 && gain <= 151) {
            return 6;
        }
        if (gain > 151 && gain <= 177) {
            return 7;
        }
        if (gain > 177 && gain <= 203) {
            return 8;
        }
        if (gain > 203 && gain <= 229) {
            return 9;
        }
        if (gain > 229 && gain <= 255) {
            return 10;
        }
        if (gain == -1) {
            return 255;
        }
        return 0;
    }

    public void setGain(int gain) {
        // Clamps to 0 to 255, so -5 becomes 0 and 300 becomes 255.
        if (gain < 0) {
            gain = 0;
        }
        if (gain > 255) {
            gain = 255;
        }
        this.gain = gain;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void stop() {
        // Only changes the state, with no listener notice, unlike StopTask.
        this.state = SOUND_STOPPED;
    }
}
