/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the UI: one thread runs the queued runnables, in order.
 */
public class MicroUI {

	private static final BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();

	private static Thread thread;

	private MicroUI() {
		// static only
	}

	/**
	 * Queues a runnable to run later on the UI thread, after the runnables queued before it. The UI
	 * thread, a daemon, is started on first use.
	 *
	 * @param run
	 *            the runnable.
	 */
	public static synchronized void callSerially(Runnable run) {
		if (thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					runQueue();
				}
			}, "UI");
			thread.setDaemon(true);
			thread.start();
		}
		QUEUE.add(run);
	}

	private static void runQueue() {
		while (true) {
			Runnable run;
			try {
				run = QUEUE.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				run.run();
			} catch (RuntimeException | Error e) {
				// a failing runnable does not stop the UI
				e.printStackTrace();
			}
		}
	}
}
