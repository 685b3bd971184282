/*
 * A Control with no members of its own.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public class ToneControlImpl implements Control {
}
