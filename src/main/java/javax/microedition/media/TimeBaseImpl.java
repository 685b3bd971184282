package javax.microedition.media;

/**
 * The system time base that Manager.getSystemTimeBase hands out.
 */
public class TimeBaseImpl implements TimeBase {
}
