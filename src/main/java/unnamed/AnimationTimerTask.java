package unnamed;

import java.util.TimerTask;

// timer task that drives an animation element: it either steps it,
// reports the elapsed fraction of a duration, or triggers it
public final class AnimationTimerTask extends TimerTask {
	// animation element currently being driven
	private NavigableExecutionElem element = null;
	// 1 steps the element, 2 reports progress over the duration,
	// anything else triggers it
	private byte mode;
	// total duration of the animation in ms (used in mode 2)
	private int duration;
	// time (ms) when the animation started
	private long startTime = -1;

	// construct a timer task in the given mode
	public AnimationTimerTask(NavigableExecutionElem element, byte mode) {
		this.mode = mode;
		this.element = element;
	}

	AnimationTimerTask(NavigableExecutionElem element, byte mode, int duration) {
		// This constructor always uses mode 2, whatever mode the caller has in mind.
		this(element, (byte) 2);

		this.duration = duration;
	}

	public final void run() {
		int elapsed;

		switch (mode) {
		case 1:
			element.step();
			break;

		case 2:
			// The first run only records the start time and reports no progress.
			if (startTime == -1) {
				// first iteration: remember when the animation started
				startTime = System.currentTimeMillis();
			} else {
				// calculate the partial time
				elapsed = (int) (System.currentTimeMillis() - startTime);
				// Example: duration 2000 and elapsed 500 report 0.25.
				if (elapsed < duration) {
					element.notifyProgress((float) elapsed
							/ (float) duration);
				} else {
					// duration elapsed
					element.step();
				}
			}
			break;

		default:
			// start the element's behavior
			element.trigger();
		}
	}
}
