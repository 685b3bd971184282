package emulator.performance;

import emulator.GLEmulator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Records events per thread for a set number of frames. All static state and every collector's
 * event list are guarded by the threadCollectors lock. The state moves from IDLE to
 * WAITING_FOR_FRAME to RECORDING_FRAME and back to IDLE.
 */
public class Collector {

    /*
     * A map of collectors, one per thread.
     */
    static Hashtable threadCollectors = new Hashtable();

    /*
     * Controls whether we are waiting for the next frame, actively listening, or not
     * listening.
     */
    static int state;

    static final int IDLE               = 0;
    static final int WAITING_FOR_FRAME  = 1;
    static final int RECORDING_FRAME    = 2;

    /*
     * Number of frames remaining to record.
     */
    static int remainingFrames;

    /*
     * If set, stops emulator after recording finishes
     */
    static boolean stopWhenDone;

    /*
     * Name of this thread/collector.
     */
    String threadName;

    /*
     * Total duration
     */
    long totalDuration;

    /*
     * Vector of performance Event events.
     */
    Vector events;


    /*
     * Get collector for current thread.
     */

    protected static Collector getCurrent() {
        // Callers such as beginEvent already hold this lock; Java monitors are reentrant, so
        // taking it again here does not block.
        synchronized (threadCollectors) {
            Thread thread = Thread.currentThread();
            Collector collector = (Collector)threadCollectors.get(thread);
            if (collector == null) {
                collector = new Collector();
                collector.threadName = thread.getName();
                collector.events = new Vector();
                threadCollectors.put(thread, collector);
            }
            return collector;
        }
    }

    /*
     * Wait for a new frame to start.
     */

    protected static void waitSync(int frames, boolean stopWhenDone) {
        // A request made while waiting or recording is ignored, so the first request's frame count
        // and stop flag stand.
        synchronized (threadCollectors) {
            // Can't call waitSync unless in IDLE state
            if (state != IDLE) {
                System.out.println("waitSync failed");
                return;
            }
            // A count of zero or less still records one frame, because endFrame stops at the first
            // frame end that leaves the count at or below zero.
            remainingFrames = frames;
            Collector.stopWhenDone = stopWhenDone;
            state = WAITING_FOR_FRAME;
        }
    }

    /*
     * Start recording frame.
     */

    public static void startFrame() {
        synchronized (threadCollectors) {
            // Only the first frame start after waitSync sets startTime. Later calls during
            // recording do nothing, so every timestamp is relative to that first frame.
            if (state == WAITING_FOR_FRAME) {
                Event.startTime = GLEmulator.getPerformanceTime();
                state = RECORDING_FRAME;
            }
        }
    }

    /*
     * End recording frame.
     */

    public static void endFrame() {
        synchronized (threadCollectors) {
            if (state == RECORDING_FRAME) {
                // For example, waitSync(3, ...) stops after the third endFrame seen while
                // recording.
                remainingFrames--;
                if (remainingFrames <= 0) {
                    stop();
                }
            }
        }
    }


    /*
     * Stop recording.
     */
    protected static void stop() {

        synchronized (threadCollectors) {

            // If stopWhenDone is set then stop emulator after recording is complete.

            if (stopWhenDone) {
                GLEmulator.nRemainingRunStepCount = 0;
                GLEmulator.mainFrame.updateMenus();
            }

            state = IDLE;
        }
    }

    /*
     * Returns true if we're listening for events.
     */

    public static boolean isRecording() {
        synchronized (threadCollectors) {
            return (state == RECORDING_FRAME);
        }
    }

    public static int getState() {
        synchronized (threadCollectors) {
            return state;
        }
    }

    /*
     * Begin recording an event
     */

    public static void beginEvent(Event event) {
        synchronized (threadCollectors) {
            if (state == RECORDING_FRAME) {
                Collector collector = Collector.getCurrent();
                collector.events.add(event);
            }
        }
    }

    /*
     * End event.
     */

    public static void endEvent() {
        synchronized (threadCollectors) {
            if (state == RECORDING_FRAME) {
                Collector.getCurrent().events.add(new EndEvent());
            }
        }
    }

    /*
     * Get all events in recording as a tree.
     */

    protected static DefaultMutableTreeNode[] getAllTreeEvents() {
        synchronized (threadCollectors) {

            // Build an array of root nodes, one per thread
            Object[] allCollectors = threadCollectors.values().toArray();
            // There is one root per collector, in Hashtable order rather than thread order. The
            // map is cleared at the end, so a second call with no new recording returns an empty
            // array. The roots still hold their collectors as user objects.
            DefaultMutableTreeNode[] rootNodes = new DefaultMutableTreeNode[allCollectors.length];

            // For each thread collector...
            for (int i = 0; i < allCollectors.length; i++) {

                // Get collector, add its tree node to array
                Collector collector = (Collector)allCollectors[i];
                rootNodes[i] = collector.getTreeEvents();

                // Compute total duration
                if (collector.events.size() > 0) {
                    Event firstEvent = (Event)collector.events.firstElement();
                    Event lastEvent = (Event)collector.events.lastElement();
                    collector.totalDuration = lastEvent.m_timestamp - firstEvent.m_timestamp;
                }
            }

            // Recording is finished -- clear out state
            threadCollectors.clear();

            // Return array of root nodes
            return rootNodes;
        }
    }

    /*
     * Get this collector's events as a tree
     */

    protected DefaultMutableTreeNode getTreeEvents() {
        synchronized (threadCollectors) {

            // Create root node
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(this);

            // Parent node starts as root
            DefaultMutableTreeNode parent = root;

            // For each collected event..
            for (Enumeration e = events.elements(); e.hasMoreElements(); ) {
                Event event = (Event)e.nextElement();

                // Handle end marker specially
                if (event instanceof EndEvent) {
                    // An EndEvent at root level sets no end time, and getParent() of the root is
                    // null, so parent falls back to root and extra ends are ignored. Events never
                    // closed keep m_timeend 0.
                    if (parent != root) {
                        Event pevent = ((Event)parent.getUserObject());
                        pevent.m_timeend = event.m_timestamp;
                    }
                    parent = (DefaultMutableTreeNode)parent.getParent();

                    if (parent == null)
                        parent = root;
                }

                // For all others, add child to current parent and descend into it
                else {
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(event);
                    parent.add(node);
                    parent = node;
                }
            }

            return root;
        }
    }

    /*
     * Return a string describing the thread.
     */

    public String toString() {
        return threadName;
    }
}
