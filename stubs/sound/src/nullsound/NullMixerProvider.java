/*
 * Stand-in for the sound card (test class path only): a Java Sound mixer with one kind of
 * SourceDataLine that accepts 8/16-bit PCM in any rate and channel count, blocks writes as a
 * real line of that byte rate would, discards the data, and offers a MASTER_GAIN control.
 * Registered through META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package nullsound;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NullMixerProvider extends MixerProvider {
    static final Mixer MIXER = new NullMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { MIXER.getMixerInfo() };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(MIXER.getMixerInfo())) {
            return MIXER;
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }
}

class NullMixer implements Mixer {
    static final int NS = AudioSystem.NOT_SPECIFIED;
    final Mixer.Info info = new Mixer.Info("Null mixer", "stubs/sound", "discards all sound", "1.0") {};
    final DataLine.Info lineInfo;
    final Vector lines = new Vector();

    NullMixer() {
        Vector formats = new Vector();
        for (int size = 8; size <= 16; size += 8) {
            for (int e = 0; e < 2; e++) {
                formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, size, NS, NS, NS, e == 1));
                formats.add(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, size, NS, NS, NS, e == 1));
            }
        }
        lineInfo = new DataLine.Info(SourceDataLine.class,
                (AudioFormat[]) formats.toArray(new AudioFormat[0]), 32, NS);
    }

    public Mixer.Info getMixerInfo() { return info; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] { lineInfo }; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : getTargetLineInfo(); }
    public Line.Info[] getTargetLineInfo(Line.Info i) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info i) { return i.matches(lineInfo); }

    public Line getLine(Line.Info i) throws LineUnavailableException {
        if (!isLineSupported(i)) {
            throw new IllegalArgumentException("not supported: " + i);
        }
        return new NullLine(this);
    }

    public int getMaxLines(Line.Info i) { return isLineSupported(i) ? NS : 0; }
    public Line[] getSourceLines() { return (Line[]) lines.toArray(new Line[0]); }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] l, boolean maintainSync) { throw new IllegalArgumentException(); }
    public void unsynchronize(Line[] l) { }
    public boolean isSynchronizationSupported(Line[] l, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() { }
    public void close() { }
    public boolean isOpen() { return true; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type t) { return false; }
    public Control getControl(Control.Type t) { throw new IllegalArgumentException("no control " + t); }
    public void addLineListener(LineListener l) { }
    public void removeLineListener(LineListener l) { }
}

/** Keeps time like a line of the open format's byte rate; the bytes go nowhere. */
class NullLine implements SourceDataLine {
    final NullMixer mixer;
    final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {};
    AudioFormat format;
    int bufferSize;
    boolean running;
    long written;        // bytes accepted since open or flush
    long played;         // bytes played up to playedAt
    long playedAt;       // nanoTime of the last update while running

    NullLine(NullMixer mixer) {
        this.mixer = mixer;
    }

    synchronized long played() {
        if (running) {
            long now = System.nanoTime();
            played = Math.min(written, played + (long) ((now - playedAt) * byteRate() / 1e9));
            playedAt = now;
        }
        return played;
    }

    double byteRate() {
        return format.getFrameRate() * format.getFrameSize();
    }

    public void open(AudioFormat f, int size) throws LineUnavailableException {
        format = f;
        bufferSize = size > 0 ? size - size % f.getFrameSize() : (int) (byteRate() / 2) / f.getFrameSize() * f.getFrameSize();
        written = played = 0;
        mixer.lines.add(this);
    }

    public void open(AudioFormat f) throws LineUnavailableException { open(f, NullMixer.NS); }
    public void open() throws LineUnavailableException { open(new AudioFormat(44100f, 16, 2, true, false)); }
    public synchronized void close() { running = false; format = null; mixer.lines.remove(this); }
    public boolean isOpen() { return format != null; }
    public synchronized void start() { played(); playedAt = System.nanoTime(); running = true; }
    public synchronized void stop() { played(); running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running && played() < written; }

    public int write(byte[] b, int off, int len) {
        synchronized (this) {
            written += len;
        }
        // Returns once the data left over fits in the buffer, like a real line does.
        while (isOpen() && written - played() > bufferSize) {
            if (!running) {
                return len;
            }
            sleep();
        }
        return len;
    }

    public void drain() {
        while (isOpen() && running && played() < written) {
            sleep();
        }
    }

    static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void flush() { played(); written = played; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public int available() { return (int) Math.max(0, bufferSize - (written - played())); }
    public int getFramePosition() { return (int) getLongFramePosition(); }
    public long getLongFramePosition() { return isOpen() ? played() / format.getFrameSize() : 0; }
    public long getMicrosecondPosition() { return isOpen() ? (long) (played() * 1e6 / byteRate()) : 0; }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return mixer.lineInfo; }
    public Control[] getControls() { return new Control[] { gain }; }
    public boolean isControlSupported(Control.Type t) { return t == FloatControl.Type.MASTER_GAIN; }

    public Control getControl(Control.Type t) {
        if (!isControlSupported(t)) {
            throw new IllegalArgumentException("no control " + t);
        }
        return gain;
    }

    public void addLineListener(LineListener l) { }
    public void removeLineListener(LineListener l) { }
}
