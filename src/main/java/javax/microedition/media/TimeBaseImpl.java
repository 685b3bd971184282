package javax.microedition.media;

/**
 * The system time base: the wall clock in microseconds.
 */
public class TimeBaseImpl implements TimeBase {
    public long getTime() {
        return System.currentTimeMillis() * 1000;
    }
}
