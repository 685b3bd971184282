package javax.microedition.media;

/**
 * Marker for the objects a Player hands out through getControl.
 */
public interface Control {
}
