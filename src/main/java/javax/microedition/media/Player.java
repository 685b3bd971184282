/*
 * Playback interface: state constants from CLOSED through STARTED, life-cycle calls that move a
 * player between them, media time and loop count, a time base, listeners and controls. realize,
 * prefetch, start, stop, setMediaTime and setTimeBase can throw MediaException, while deallocate
 * and close declare no checked exception.
 */
package javax.microedition.media;

public interface Player {
    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    public void realize() throws MediaException;

    public void prefetch() throws MediaException;

    public void start() throws MediaException;

    public void stop() throws MediaException;

    public void deallocate();

    public void close();

    public int getState();

    public void setLoopCount(int count);

    public long getDuration();

    public long getMediaTime();

    public long setMediaTime(long now) throws MediaException;

    public void setTimeBase(TimeBase master) throws MediaException;

    public TimeBase getTimeBase();

    public String getContentType();

    public void addPlayerListener(PlayerListener playerListener);

    public void removePlayerListener(PlayerListener playerListener);

    public Control getControl(String controlType);

    public Control[] getControls();
}
