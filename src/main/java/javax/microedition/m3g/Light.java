/*
 * A Node holding a light mode, DIRECTIONAL by default; setMode rejects values outside the mode
 * range and then keeps the old mode.
 */
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;
    public static final int SPOT = 131;

    int mode = DIRECTIONAL;

    public void setMode(int mode) {
        // The four modes are the consecutive values 128 to 131.
        if (mode < AMBIENT || mode > SPOT)
            throw new IllegalArgumentException();
        this.mode = mode;
    }
}
