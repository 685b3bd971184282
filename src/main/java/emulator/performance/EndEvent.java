/*
 * Marker that closes the innermost open event when Collector builds its tree.
 */
package emulator.performance;

public class EndEvent extends Event {

    /*
     * Constructor
     */

    public EndEvent() {}
}
