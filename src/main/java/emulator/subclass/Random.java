/*
 * Random generator whose setSeed ignores the given seed in server or client mode and reseeds with
 * -1 instead.
 */
package emulator.subclass;

import emulator.GLEmulator;

public class Random extends java.util.Random {
public Random() {
super();
}

public Random(long seed) {
super(seed);
}

public void setSeed(long seed) {
if (GLEmulator.serverMode || GLEmulator.clientMode)
super.setSeed(-1L);
else
super.setSeed(seed);
}
}
