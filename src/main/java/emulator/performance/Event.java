package emulator.performance;

import emulator.GLEmulator;

public abstract class Event {

    /*
     * Time at which recording of the frame started
     */
     static long startTime;

    /*
     * The time at which event was recorded, relative to startTime.
     */
    public long m_timestamp;

    /*
     * The time at which event is ended.
     */
    public long m_timeend;

    public Event() {
        // Measured against the shared startTime set by Collector.startFrame. m_timeend stays 0
        // until a matching EndEvent is processed.
        m_timestamp = GLEmulator.getPerformanceTime() - Event.startTime;
        m_timeend = 0;
    }

    /*
     * Execute event, displaying its contents in context.
     */

    public void execute(Context context) {}
}
