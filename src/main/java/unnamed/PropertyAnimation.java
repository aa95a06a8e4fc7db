/*
 * Animates one attribute of several target actors by setting the "to" value on each target's
 * player at every tick. When fill is "remove", applyAttribute records each target's start value
 * and reset restores it. setTargets must be called before applyAttribute, tick and reset, because
 * they all read the targets list.
 */
package unnamed;

import java.util.Vector;

public final class PropertyAnimation extends Scene implements AnimationTarget {
	private AnimateBase action = (AnimateBase) node;
	private Vector targets;
	/**
	 * startX holds the single start value for Width, Height and paints; startY is filled only for
	 * Position.
	 */
	private int[] startX;
	private int[] startY;
	private int endX;
	private int endY;

	public PropertyAnimation(final ScriptActor actor) {
		super(actor);
	}

	public final boolean isTransient() {
		return true;
	}

	public final boolean isAdditive() {
		return false;
	}

	public final void setTargets(final Vector targets) {
		this.targets = targets;
	}

	protected final void applyAttribute(final String str) {
		final String property = action.getAttributeName();
		if (action.getFill().equals("remove")) {
			// the start values, one a target
			startX = new int[targets.size()];
			startY = new int[targets.size()];
			for (int i = 0; i < targets.size(); ++i) {
				final ScriptActor curr = (ScriptActor) targets.elementAt(i);
				final int[] crs = curr.getLayout().getCoords();
				if (property.equals("Width")) {
					startX[i] = crs[2];
				} else if (property.equals("Height")) {
					startX[i] = crs[3];
				} else if (property.equals("LinePaint") ||
						property.equals("FillPaint")) {
					startX[i] = curr.getCanvasStyle().getHexValue(property);
				} else if (property.equals("Position")) {
					startX[i] = crs[0];
					startY[i] = crs[1];
				}
			}
		}

		if (property.equals("Position")) {
			final String coord;
			final int index;
			if ((index = (coord =
				action.getAttribute("to")).indexOf(',')) != -1) {
				// The value is scaled from content coordinates to screen coordinates, multiplying
				// before dividing to keep integer precision. For "100,50", with screenWidth 240
				// and contentWidth 480, endX is 50. Without a comma, endX and endY keep their
				// earlier values.
				endX = Integer.parseInt(coord.substring(0, index)) *
				node.controller.screenWidth /
				node.controller.contentWidth;
				endY = Integer.parseInt(coord.substring(index + 1)) *
				node.controller.screenHeight /
				node.controller.contentHeight;
			}
		} else if (property.equals("Width")) {
			endX = action.getIntAttribute("to") * node.controller.screenWidth /
			node.controller.contentWidth;
		} else if (property.equals("Height")) {
			endX = action.getIntAttribute("to") * node.controller.screenHeight /
			node.controller.contentHeight;
		} else {
			// Paints and other properties are used unscaled.
			endX = action.getIntAttribute("to");
		}
	}

	public final void tick(final int style,
			final long pulse) {
		super.tick(style, pulse);
		final String property = action.getAttributeName();
		for (int i = 0; i < targets.size(); ++i) {
			final ScriptActor curr = (ScriptActor) targets.elementAt(i);
			final Scene player = curr.getPlayer();
			if (property.equals("Position")) {
				player.applyValues(new float[] {
						endX, endY
				});
			} else {
				// The end value is applied in full at every tick, and setProgress ignores
				// progress, so targets jump straight to it.
				player.applyValue(property, "replace", endX);
			}
		}
	}

	public final void reset() {
		// reset all player start values
		final String property = action.getAttributeName();
		if (action.getFill().equals("remove")) {
			for (int i = 0; i < targets.size(); ++i) {
				final ScriptActor curr = (ScriptActor) targets.elementAt(i);
				final Scene player = curr.getPlayer();
				if (property.equals("Position")) {
					player.applyValues(new float[] {
							startX[i], startY[i]});
				} else {
					// Restores the start value recorded in applyAttribute, so reset must not run
					// before it when fill is "remove".
					player.applyValue(property, "replace", startX[i]);
				}
			}
		}
		super.reset();
	}

	public final void setProgress(final float progress) {
	}
}
