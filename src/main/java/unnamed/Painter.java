package unnamed;

import javax.microedition.lcdui.Graphics;

// render target queried and driven by the engine
public interface Painter {
	int[] getPixels();

	int getOffset(int axis);
	int getSpan(int axis);

	boolean isVisible();

	void attach(LayoutItem elem, int switchId);

	void setAlpha(int alpha);
	void setMode(int mode);
	void setBounds(int x, int y, int w, int h);

	DisplayCanvas getPanel();

	boolean contains(Scene elem);

	void drawRegion(Scene elem, int dx, int dy, int w, int h);

	void paint2(Graphics g, int[] clip);
}
