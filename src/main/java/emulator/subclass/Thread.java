/*
 * Wraps Thread.sleep and yield. While the collector is recording, each sleep is logged as a named
 * event, which is ended even when the sleep is interrupted.
 */
package emulator.subclass;

import emulator.performance.Collector;
import emulator.performance.NamedEvent;

public class Thread {
public static void sleep(long time) throws InterruptedException {
if (Collector.isRecording())
Collector.beginEvent(new NamedEvent("sleep " + time));
try {
java.lang.Thread.sleep(time);
} finally {
if (Collector.isRecording())
Collector.endEvent();
}
}

public static void yield() throws InterruptedException {
java.lang.Thread.yield();
}
}
