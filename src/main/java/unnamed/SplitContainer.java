package unnamed;

/**
 * A scene group laid out as a split screen.
 * @see SplitSpec SplitSpec
 */
public final class SplitContainer extends SceneGroup {
	protected SplitSpec spec;

	public SplitContainer(final MainController controller, final String type,
			final int[] timings, final String options, final String id) {
		super(controller, type, timings, id);
		// options take the form "orientation:index:content" and are parsed once, here.
		spec = new SplitSpec(controller, options);
	}

	/**
	 * @{inheritDoc}
	 */
	protected final boolean isRepeatable() {
		return true;
	}

	/**
	 * @{inheritDoc}
	 */
	protected final void begin() {
		// The split layout is attached to the event target only after the superclass has begun.
		super.begin();
		((NavigableExecutionElem) parent).findEventTarget(
				isReference, 0).attach(
						spec.layout, position);
	}

	protected final void clearAll() {
		super.clearAll();
		spec.layout.reset();
	}

	protected final void activate() {
		super.activate();
		// spec is assigned only after the superclass constructor returns, so calls made before
		// then see null.
		if (spec != null) spec.layout.select();
	}

	/**
	 * Disposes the split specification along with the actors.
	 */
	protected final void clearActors() {
		// Actors are cleared first, then the spec detaches its layout and clears its content.
		super.clearActors();
		spec.dispose();
	}
}
