/*
 * Shared static int counters with no locking; owners increment or assign them directly, and
 * nothing here bounds or checks their values.
 */
package emulator;

/**
 * Counters shown by the Profiler and Monitors windows, read by reflection. The call counters are
 * per frame: reset() clears them after every frame; the totals are kept up to date by their owners.
 */
public class Profiler {
    public static int createImageCallCount;
    public static int totalImageInstances;
    public static int totalImagePixelCount;
    public static int gcCallCount;
    public static int currentTimeMillisCallCount;
    public static int resourceStreamDecompressedBytes;
    public static int screenPercentDrawn;
    public static int cumulativeScreenPercentDrawn;

    /**
     * Clears only the four per-frame counters; the image totals and both screen-percentage values
     * keep their values across frames.
     */
    public static void reset() {
        createImageCallCount = 0;
        gcCallCount = 0;
        currentTimeMillisCallCount = 0;
        resourceStreamDecompressedBytes = 0;
    }
}
