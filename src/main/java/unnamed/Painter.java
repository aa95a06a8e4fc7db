/*
 * Declares what the engine needs from a drawing surface: mapping coordinates to the screen,
 * visibility checks, attaching items, scrolling, bounds, clipping and drawing scene regions.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// render target queried and driven by the engine
public interface Painter {
	int[] getVisibleArea();

	int toScreenY(int y);
	int toScreenX(int x);

	boolean isVisible();

	void attach(LayoutItem elem, int switchId);

	void scrollHorizontally(int dx);
	void scrollVertically(int dy);
	void setBounds(int x, int y, int w, int h);

	DisplayCanvas getPanel();

	boolean contains(Scene elem);

	void drawRegion(Scene elem, int dx, int dy, int w, int h);

	void clip(Graphics g, int[] clip);
}
