/*
 * A Control created for a PlayerMIDI; its constructor takes the player but keeps no reference to
 * it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.PlayerMIDI;

public class MIDIControlImpl implements Control {
    public MIDIControlImpl(PlayerMIDI player) {
    }
}
