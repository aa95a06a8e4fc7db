/*
 * Base class for scenes that tracks a lifecycle in the int state: reset sets 0, activate 1, show
 * and tick 2, hide 3, pause 4, construction and detach 5, dispose and destroy 6. Attaching takes
 * the canvas style node from the view context. The apply and image hooks do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Scene implements Focusable, ImageListener {

	public static boolean enabled;
	public static String loadingText;
	protected ViewContext app;
	protected XmlElement node;
	protected int state;
	protected boolean pendingUpdate = false;

	public Scene(ViewContext app) {
		super();
		attach(app);
		state = 5;
	}

	public boolean isBlocking() {
		return false;
	}

	public void attach(ViewContext app) {
		this.app = app;
		node = app.getCanvasStyle();
	}

	public final ViewContext getContext() {
		return app;
	}

	public boolean isTransient() {
		return false;
	}

	public boolean isActive() {
		return (state == 1);
	}

	public boolean isFinished() {
		return false;
	}

	public void detach() {
		node = null;
		app = null;
		state = 5;
	}

	/**
	 * Same as destroy: passes null to the attribute hook and marks state 6.
	 */
	public final void dispose() {
		applyAttribute(null);
		state = 6;
	}

	public void activate() {
		state = 1;
	}

	/**
	 * True for states 1 and 2, that is, after activate, show or tick.
	 */
	protected final boolean isRunning() {
		return ((state == 1) || (state == 2));
	}

	public void pause() {
		state = 4;
	}

	public void tick(int timeElapsed, long now) {
		state = 2;
	}

	public void show() {
		state = 2;
	}

	public void hide() {
		state = 3;
	}

	public final void destroy() {
		applyAttribute(null);
		state = 6;
	}

	public void reset() {
		state = 0;
	}

	protected final void setState(int state) {
		this.state = state;
	}

	protected void applyAttribute(String attribute) {
		// Nothing
	}

	public boolean dataChanged() {
		return true;
	}

	/**
	 * Only sets the pendingUpdate flag; nothing in this class reads it.
	 */
	public final void refresh() {
		pendingUpdate = true;
	}

	public void onImageLoaded(Image image) {
		// Nothing
	}

	static {
		loadingText = "Loading...";
	}

	protected void applyValue(String key, String strValue, float value) {
		// Nothing
	}

	protected void applyValues(float[] values) {
		// Nothing
	}
}
