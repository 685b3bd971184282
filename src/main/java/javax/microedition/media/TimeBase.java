package javax.microedition.media;

public interface TimeBase {
    /** Microseconds. */
    public long getTime();
}
