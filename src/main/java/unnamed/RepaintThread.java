package unnamed;

final class RepaintThread implements Runnable {

	private Thread worker;
	private boolean running;
	private boolean pending;
	private final MainController owner;

	RepaintThread(MainController v_timer) {
		owner = v_timer;
		running = true;
	}

	public final void run() {
		while (running) {
			owner.canvas.repaint();

			synchronized (this) {
				try {
					while (!pending) {
						wait(); // Wait until woken for the next repaint
					}
					pending = false;
				}
				catch (InterruptedException v_err) {
					v_err.printStackTrace();
				}
			}
		}
	}

	static boolean clearRunning(RepaintThread v_timerTask, boolean v_running) {
		v_timerTask.running = false;
		return false;
	}

	static void wake(RepaintThread v_timerTask) {
		if (v_timerTask.worker != null) {
			synchronized (v_timerTask) {
				v_timerTask.pending = true;
				v_timerTask.notifyAll();
			}
		}
		else {
			v_timerTask.worker = new Thread(v_timerTask);
			v_timerTask.worker.start();
		}
	}

}
