/*
 * Parses a string of the form orientation:index:area, such as "vertical:2:rest", which gives
 * orientation 1, initial index 2 and "rest" for a HotArea. It also creates the LayoutStack.
 * getLayout is the only accessor that returns an object. dispose detaches the layout and drops the
 * area.
 */
package unnamed;

/**
 * Parses the specification of a split screen: orientation, initial index
 * and the area content.
 * @see SplitContainer SplitContainer
 * @see HotArea HotArea
 */
public final class SplitSpec implements ViewContext {
	protected LayoutStack layout;
	private HotArea content;

	public SplitSpec(final MainController controller, final String spec) {
		// The string needs two colons; without them, indexOf returns -1 and substring throws.
		// Unknown orientations map to 0, and an empty index such as "vertical::x" gives 0.
		String value = spec.substring(0, spec.indexOf(':'));
		final int orientation;
		if ("vertical".equals(value)) {
			orientation = 1;
		} else if ("horizontal".equals(value)) {
			orientation = 2;
		} else {
			orientation = 0;
		}
		value = spec.substring(spec.indexOf(':') + 1);
		String index = value.substring(0, value.indexOf(':'));
		int initialIndex = 0;
		if (index != null && ! index.equals("")) {
			initialIndex = Integer.parseInt(index);
		}
		content = new HotArea(
				controller,
				value.substring(value.indexOf(':') + 1));
		layout = new LayoutStack(this, orientation, initialIndex);
	}

	/**
	 * @{inheritDoc}
	 */
	public final Painter getScreen() {
		return null;
	}

	/**
	 * @{inheritDoc}
	 */
	public final HotArea getLayout() {
		return content;
	}

	/**
	 * @{inheritDoc}
	 */
	public final XmlElement getCanvasStyle() {
		return null;
	}

	public final Object getDisplayTarget() {
		return null;
	}

	protected final void dispose() {
		layout.detach();
		content.clear();
		// After this, getLayout returns null.
		content = null;
	}
}
