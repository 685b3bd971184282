/*
 * Static native calls: playSound hands over a whole byte buffer at once, and stopSound takes no
 * argument.
 */
package javax.microedition.media;

/**
 * Native playback of sampled data from glemu.dll. Nothing loads the library here, so every call
 * throws UnsatisfiedLinkError, which PlayerPCM catches.
 */
public class PlayerSampled {
    public static native void playSound(byte[] data);

    public static native void stopSound();
}
