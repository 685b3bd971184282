/*
 * Creates Player objects for this media package, choosing the implementation from a content type.
 * The stream factory reads every byte into memory and replaces the type "unknown" with a detected
 * type. It then sends wave types to PlayerPCM and MIDI types to PlayerMIDI. The URL factory opens
 * a resource through the emulator and hands it to the stream factory. The DataSource factory
 * routes by the source's declared type to the streaming players. One TimeBase is created on first
 * request and shared by every PlayerImpl built afterwards.
 */
package javax.microedition.media;

import emulator.GLEmulator;
import emulator.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.protocol.DataSource;

public class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    public static final String CONTENT_TYPE_UNKNOWN = "unknown";
    public static final String CONTENT_TYPE_MIDI = "audio/midi";
    public static final String CONTENT_TYPE_XMIDI = "audio/x-midi";
    public static final String CONTENT_TYPE_XWAVE = "audio/x-wav";
    public static final String CONTENT_TYPE_WAVE = "audio/wav";
    public static final String PROTOCOL_FILE = "file";
    public static final String PROTOCOL_HTTP = "http";
    static TimeBase systemTimeBase;

    /**
     * Copies until the end of the stream. Any exception yields null instead of propagating.
     */
    public static byte[] readFully(InputStream in) {
        return ResourceManager.readFully(in);
    }

    /**
     * The bytes are not inspected: every call reports MIDI, so a stream opened with type "unknown"
     * goes to PlayerMIDI whatever it holds.
     */
    protected static String getContentType(byte[] data) {
        return CONTENT_TYPE_MIDI;
    }

    public static Player createPlayer(InputStream in, String type) throws MediaException, IOException {
        if (in == null) {
            throw new IllegalArgumentException();
        } else {
            // The whole stream is buffered before the type is checked, so it is consumed even when
            // the type turns out to be unsupported.
            byte[] data = readFully(in);
            if (data == null) {
                throw new IOException("Can not read the stream");
            }
            if ("unknown".equals(type)) {
                type = getContentType(data);
            }

            // Matching is exact and case-sensitive, so "audio/WAV" reaches the MediaException. A
            // null type throws NullPointerException here.
            if (!type.equals("audio/x-wav") && !type.equals("audio/wav")) {
                if (!type.equals("audio/x-midi") && !type.equals("audio/midi")) {
                    throw new MediaException("Unsuported format: " + type);
                } else {
                    return new PlayerMIDI(data, type);
                }
            } else {
                return new PlayerPCM(data, type);
            }
        }
    }

    public static Player createPlayer(String url) throws IOException, MediaException {
        // A null stream for a missing resource reaches the stream factory, which throws
        // IllegalArgumentException.
        InputStream in = GLEmulator.getResourceAsStream(url);
        try {
            return createPlayer(in, "unknown");
        } finally {
            // Closing is safe for playback because the player already holds its own byte copy of
            // the stream.
            if (in != null) in.close();
        }
    }

    public static Player createPlayer(DataSource source) throws IOException, MediaException {
        String type = source.getContentType();
        if (!type.equals("audio/x-wav") && !type.equals("audio/wav")) {
            if (!type.equals("audio/x-midi") && !type.equals("audio/midi")) {
                throw new MediaException("Unsuported format: " + type);
            } else {
                return new PlayerMIDIDataSource(source);
            }
        } else {
            return new PlayerDataSource(source);
        }
    }

    public static String[] getSupportedContentTypes(String s) {
        if (s == null) {
            return new String[]{CONTENT_TYPE_MIDI};
        } else {
             /* XXX unimplemented */
            return new String[]{};
        }
    }

    public static String[] getSupportedProtocols(String s) {
        if (s == null) {
            return new String[]{PROTOCOL_FILE, PROTOCOL_HTTP};
        } else {
             /* XXX unimplemented */
            return new String[]{};
        }
    }

    public static void playTone(int note, int duration, int volume) {
        System.out.println("** javax.microedition.media.playTone(int note, int duration, int volume) not implemented yet **");
    }

    /**
     * Created on the first call and reused after that, so all players share this single TimeBase.
     */
    public static TimeBase getSystemTimeBase() {
        if (systemTimeBase == null) {
            systemTimeBase = new TimeBaseImpl();
        }

        return systemTimeBase;
    }
}
