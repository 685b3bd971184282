/*
 * Callback that a Player calls with one of the event names below and data specific to that event.
 */
package javax.microedition.media;

public interface PlayerListener {
    public static final String STARTED = "started";
    public static final String STOPPED = "stopped";
    public static final String END_OF_MEDIA = "endOfMedia";
    public static final String CLOSED = "closed";
    public static final String VOLUME_CHANGED = "volumeChanged";

    public void playerUpdate(Player player, String event, Object eventData);
}
