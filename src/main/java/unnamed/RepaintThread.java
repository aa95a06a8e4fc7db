/*
 * Runs a loop that repaints the controller's canvas, then blocks until the next wake request. The
 * first wake call creates and starts the worker thread; later calls flag a pending repaint and
 * notify the waiting loop.
 */
package unnamed;

final class RepaintThread implements Runnable {

	private Thread worker;
	private boolean running;
	private boolean pending;
	private final MainController owner;

	RepaintThread(MainController owner) {
		this.owner = owner;
		running = true;
	}

	public final void run() {
		while (running) {
			owner.canvas.repaint();

			synchronized (this) {
				try {
					// The loop re-checks pending, so a wake that arrives before the wait begins is
					// not lost.
					while (!pending) {
						wait(); // Wait until woken for the next repaint
					}
					pending = false;
				}
				catch (InterruptedException err) {
					err.printStackTrace();
				}
			}
		}
	}

	/**
	 * The argument is ignored. The loop only sees the cleared flag after the next wake releases
	 * its wait.
	 */
	static boolean clearRunning(RepaintThread task, boolean running) {
		task.running = false;
		return false;
	}

	static void wake(RepaintThread task) {
		if (task.worker != null) {
			synchronized (task) {
				task.pending = true;
				task.notifyAll();
			}
		}
		else {
			task.worker = new Thread(task);
			task.worker.start();
		}
	}

}
