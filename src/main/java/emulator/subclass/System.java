package emulator.subclass;

import java.util.Hashtable;

public class System {
static Hashtable properties = new Hashtable();
static long lastTime = 0L;

public static void setProperty(String key, String value) {
properties.put(key, value);
}

public static void gc() {
emulator.Profiler.gcCallCount++;
}

public static long currentTimeMillis() {
emulator.Profiler.currentTimeMillisCallCount++;
long time = 0;

if (emulator.GLEmulator.serverMode)
time = emulator.GLEmulator.getFrameSync().updateServerTime();
else if (emulator.GLEmulator.clientMode)
time = emulator.GLEmulator.getFrameSync().getServerTime();
else
time = emulator.GLEmulator.getVirtualTime();
// A zero reading falls back to the last value returned, so a nonzero time is never followed by
// zero.
if (time == 0) time = lastTime;
lastTime = time;
return time; // synchronized in client mode
}

public static String getProperty(String key) {
// The prefix check ignores case; every other key reads the real system properties.
if (key.toLowerCase().startsWith("emu://"))
return emulator.GLEmulator.mainFrame.processCommand(key);
else
return java.lang.System.getProperty(key);
}
}
