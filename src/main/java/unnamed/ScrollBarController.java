/*
 * Draws a one-pixel scroll track and thumb along the right or bottom edge of a layout item. When a
 * direction key arrives, it scrolls that item by its lineHeight. Each paint recomputes which
 * directions can still scroll and, while listening, adds or removes this object as a listener in
 * the canvas event map for the matching arrow and number key labels, so onKey receives those keys
 * only while there is room to move. detach and unregisterAll remove those registrations, and
 * unregisterAll also drops the target.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A scroll indicator for a layout item, which scrolls it
 * with the arrow and number keys.
 */
public final class ScrollBarController implements KeyHandler {

	/**
	 * Labels are the decimal strings of key and game-action codes, the form the canvas uses as
	 * event map keys.
	 */
	private static final String keyUpNum = String.valueOf(Canvas.KEY_NUM2);
	private static final String keyDownNum = String.valueOf(Canvas.KEY_NUM8);
	private static final String keyLeftNum = String.valueOf(Canvas.KEY_NUM4);
	private static final String keyRightNum = String.valueOf(Canvas.KEY_NUM6);
	private static final String keyUpAlt = String.valueOf(Canvas.UP);
	private static final String keyDownAlt = String.valueOf(Canvas.DOWN);
	private static final String keyLeftAlt = String.valueOf(Canvas.LEFT);
	private static final String keyRightAlt = String.valueOf(Canvas.RIGHT);

	private LayoutItem scrollTarget;

	/**
	 * Written by paintScrollBar and read by onKey, so they reflect the last paint; they start
	 * false, so no key scrolls before the first paint.
	 */
	private boolean canScrollDown = false;
	private boolean canScrollUp = false;
	private boolean canScrollRight = false;
	private boolean canScrollLeft = false;
	private boolean verticalEnabled = false;
	private boolean horizontalEnabled = false;

	/**
	 * Pixel shifts added to the thumb start: offsetX to the vertical bar's and offsetY to the
	 * horizontal bar's.
	 */
	protected int offsetX = 0;
	protected int offsetY = 0;
	private boolean listening;

	public ScrollBarController(LayoutItem scrollTarget) {
		this.scrollTarget = scrollTarget;
		listening = true;
	}

	/**
	 * Scrolls the target on arrow and number keys.
	 * @param keycode Input key event triggered by user.
	 * @return true if the key is not a scroll key.
	 */
	public final boolean onKey(int keycode) {
		boolean next = false;

		// Each case accepts either the game-action value or the number key code for the same
		// direction.
		switch (keycode) {
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				if (canScrollUp) {
					scrollTarget.scrollY -= scrollTarget.lineHeight;
					scrollTarget.invalidateRegion();
				}
				break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				if (canScrollDown) {
					scrollTarget.scrollY += scrollTarget.lineHeight;
					scrollTarget.invalidateRegion();
				}
				break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				if (canScrollLeft) {
					scrollTarget.scrollX -= scrollTarget.lineHeight;
					scrollTarget.invalidateRegion();
				}
				break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if (canScrollRight) {
					scrollTarget.scrollX += scrollTarget.lineHeight;
					scrollTarget.invalidateRegion();
				}
				break;
			default:
				// true tells the caller the key was not consumed.
				next = true;
		}
		return next;
	}

	/**
	 * Paints the scroll indicator and updates the scroll key listeners.
	 * @param thumbWidth The total content size along the axis.
	 * @param clipArea The visible area: x, y, width, height.
	 * @param painter Graphics to paint to.
	 * @param isVertical Widget alignment axis.
	 */
	protected final void paintScrollBar(int thumbWidth, int[] clipArea, Graphics painter, boolean isVertical) {
		int thumbStart, thumbSpan;
		DisplayCanvas canvas;

		canvas = scrollTarget.painter.getPanel();
		if (isVertical) {
			/* painting vertical form */
			if (thumbWidth > (thumbSpan = clipArea[3])) {
				painter.setColor(13421772);
				painter.drawRect(clipArea[0] + clipArea[2] - 1, clipArea[1], 1, thumbSpan);
				// With content 400, visible height 100, scrollY 150 and offsetX 0, thumbStart is
				// 150*100/400 = 37 and the thumb length is 100*100/400 = 25. canScrollDown holds
				// because 37 + 25 = 62 < 100, and integer division rounds down.
				thumbStart = scrollTarget.scrollY * thumbSpan / thumbWidth + offsetX;
				if (!(canScrollUp = thumbStart > 0)) {
					thumbStart = 0;
				}
				thumbWidth = (thumbSpan * thumbSpan) / thumbWidth;
				painter.setColor(-10079488);
				painter.drawRect(clipArea[0] + clipArea[2] - 1, clipArea[1] + thumbStart, 1, thumbWidth);
				canScrollDown = (thumbStart + thumbWidth) < thumbSpan;
				// Registration repeats on every paint; registerEvent skips duplicate listeners but
				// moves the event map to the top of the key consumers.
				if (listening) {
					if (canScrollDown) {
						canvas.registerEvent(keyDownNum, this);
						canvas.registerEvent(keyDownAlt, this);
					}
					else {
						canvas.unregisterEvent(keyDownNum, this);
						canvas.unregisterEvent(keyDownAlt, this);
					}
					if (thumbStart > 0) {
						canvas.registerEvent(keyUpNum, this);
						canvas.registerEvent(keyUpAlt, this);
					}
					else {
						canvas.unregisterEvent(keyUpNum, this);
						canvas.unregisterEvent(keyUpAlt, this);
					}
				}
			}
		}
		else {
			// Same computation along the width, using scrollX and setting canScrollLeft and
			// canScrollRight.
			if (thumbWidth > (thumbSpan = clipArea[2])) {
				painter.setColor(13421772);
				painter.drawRect(clipArea[0], clipArea[1] + clipArea[3] - 1, thumbSpan, 1);
				thumbStart = scrollTarget.scrollX * thumbSpan / thumbWidth + offsetY;
				if (!(canScrollLeft = thumbStart > 0)) {
					thumbStart = 0;
				}
				thumbWidth = (thumbSpan * thumbSpan) / thumbWidth;
				painter.setColor(-10079488);
				painter.drawRect(clipArea[0] + thumbStart, clipArea[1] + clipArea[3] - 1, thumbWidth, 1);
				canScrollRight = (thumbStart + thumbWidth) < thumbSpan;
				if (listening) {
					if (canScrollRight) {
						canvas.registerEvent(keyRightNum, this);
						canvas.registerEvent(keyRightAlt, this);
					}
					else {
						canvas.unregisterEvent(keyRightNum, this);
						canvas.unregisterEvent(keyRightAlt, this);
					}
					if (thumbStart > 0) {
						canvas.registerEvent(keyLeftNum, this);
						canvas.registerEvent(keyLeftAlt, this);
					}
					else {
						canvas.unregisterEvent(keyLeftNum, this);
						canvas.unregisterEvent(keyLeftAlt, this);
					}
				}
			}
		}
	}

	/**
	 * When false, paint still updates the flags but leaves the canvas registrations as they are.
	 */
	protected final void setListening(boolean listening) {
		this.listening = listening;
	}

	protected final boolean isListening() {
		return listening;
	}

	final void setVerticalEnabled(boolean enabled) {
		verticalEnabled = enabled;
	}

	final boolean isVerticalEnabled() {
		return verticalEnabled;
	}

	final void setHorizontalEnabled(boolean enabled) {
		horizontalEnabled = enabled;
	}

	final boolean isHorizontalEnabled() {
		return horizontalEnabled;
	}

	/**
	 * Unregisters the number key listeners that are currently active.
	 */
	protected final void detach() {
		DisplayCanvas canvas;

		canvas = scrollTarget.painter.getPanel();
		// Removes only the labels the last paint could have registered, judged by the flags and
		// the current scroll position.
		if (canScrollDown) {
			canvas.unregisterEvent(keyDownNum, this);
			canvas.unregisterEvent(keyDownAlt, this);
		}
		if (scrollTarget.scrollY > 0) {
			canvas.unregisterEvent(keyUpNum, this);
			canvas.unregisterEvent(keyUpAlt, this);
		}
		if (canScrollRight) {
			canvas.unregisterEvent(keyRightNum, this);
			canvas.unregisterEvent(keyRightAlt, this);
		}
		if (scrollTarget.scrollX  > 0) {
			canvas.unregisterEvent(keyLeftNum, this);
			canvas.unregisterEvent(keyLeftAlt, this);
		}
	}

	/**
	 * Removes all eight labels whatever the flags say; removing a label that was never added
	 * changes nothing. The target is cleared even when it had no painter.
	 */
	final void unregisterAll() {

		if (scrollTarget != null && scrollTarget.painter != null) {
			DisplayCanvas canvas;

			canvas = scrollTarget.painter.getPanel();
			canvas.unregisterEvent(keyDownNum, this);
			canvas.unregisterEvent(keyDownAlt, this);
			canvas.unregisterEvent(keyUpNum, this);
			canvas.unregisterEvent(keyUpAlt, this);
			canvas.unregisterEvent(keyRightNum, this);
			canvas.unregisterEvent(keyRightAlt, this);
			canvas.unregisterEvent(keyLeftNum, this);
			canvas.unregisterEvent(keyLeftAlt, this);
		}
		scrollTarget = null;
	}
}
