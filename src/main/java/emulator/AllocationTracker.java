package emulator;

/**
 * Created by Memory; records nothing yet.
 */
class AllocationTracker {
}
