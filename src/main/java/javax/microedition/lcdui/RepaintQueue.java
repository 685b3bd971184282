/*
 * Runs canvas frame rendering and deferred tasks on one background thread that is started on first
 * use. Canvases are queued in order, while the task slot holds a single Runnable, so a newer
 * runLater replaces a task not yet run. Each loop renders at most one canvas and runs the pending
 * task while holding the queue lock, then sleeps 5 ms.
 */
package javax.microedition.lcdui;

import java.util.Vector;

class RepaintQueue implements Runnable 
{
	static RepaintQueue instance;
	static Vector canvases = new Vector();
	static Runnable pendingTask = null;
	
	static synchronized void ensureStarted() {
		if (instance == null) {
			instance = new RepaintQueue();
			new Thread(instance, "QueueRepaintThread").start();
		}
	}
	
	static void enqueueCanvas(Canvas canvas) 
	{
		ensureStarted();
		synchronized(instance) {
			canvases.add(canvas);
		}
	}
	
	/**
	 * Busy-waits, yielding, until the render thread has taken every queued canvas.
	 */
	static void waitUntilEmpty(Canvas canvas) 
	{
		try {
			while (true) {
				synchronized(instance) {
					if (canvases.isEmpty())
						break;
				}
				Thread.yield();
			}
		} catch(Exception e){}
	}
	
	static void runLater(Runnable run) {
		ensureStarted();
		synchronized(instance) {
		   pendingTask = run;
		}
	}

	public void run() 
	{
		while (true) {
			synchronized (instance) {
				try {
					if (canvases.size() > 0)
						((Canvas)canvases.remove(0)).renderFrame();
					if (pendingTask != null) {
						Runnable toRun = pendingTask;
						pendingTask = null;
						toRun.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(5);
			} catch (Exception e) {}
		}
	}
}
