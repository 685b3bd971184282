/*
 * An empty interface, so any class, such as TimeBaseImpl, can serve as a time base.
 */
package javax.microedition.media;

public interface TimeBase {
}
