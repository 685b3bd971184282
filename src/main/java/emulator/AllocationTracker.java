package emulator;

/**
 * Memory holds one; nothing reads it.
 */
class AllocationTracker {
}
