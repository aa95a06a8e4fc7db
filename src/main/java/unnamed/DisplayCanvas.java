package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An extension of the MIDP Canvas class allowing managing user input and custom look.
 */
public final class DisplayCanvas extends Canvas implements Painter {

	public MainController app;

	/**
	 * A list of widgets on scene.
	 */
	private Vector widgets;
	/**
	 * Key consumers: registered items and the key and event maps, the last one on top.
	 */
	private Vector items;
	/**
	 * Elements cycled through by focus navigation.
	 */
	private Vector focusables;
	/**
	 * Key label to the owners registered for it.
	 */
	private Hashtable actionMap;
	/**
	 * Key label to the listeners registered for it.
	 */
	private Hashtable eventMap;
	/**
	 * -1 means no element has the focus; otherwise this is an index into focusables.
	 */
	private int focusIndex;
	/**
	 * Horizontal pixel by which the scene should be translated, either right (positive) or left (negative).
	 */
	protected int offsetX;
	/**
	 * Vertical pixel by which the scene should be translated, either down (positive) or up (negative).
	 */
	protected int offsetY;
	/**
	 * The root layout item.
	 */
	protected LayoutItem root;
	/**
	 * A background image resource.
	 */
	private Image background;
	private int tileWidth;
	private int tileHeight;

	/**
	 * Static, so every canvas shares it. It guards the widget list while painting and during
	 * drawRegion's removal.
	 */
	private static final Object lock = new Object();
	private KeyDispatcher keyDispatcher = new KeyDispatcher(this);

	public DisplayCanvas(MainController controller) {
		app = controller;
	}

	/**
	 * Resets all internal data.
	 */
	protected final void initState() {
		widgets = new Vector(10);
		items = new Vector(4);
		focusables = new Vector(4);
		actionMap = new Hashtable(4);
		eventMap = new Hashtable(2);
		focusIndex = -1;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Translates a horizontal coordinate by the scene offset.
	 * @param x element's horizontal pixel.
	 * @return The coordinate plus the horizontal offset.
	 */
	public final int toScreenX(int x) {
		return x + offsetX;
	}

	/**
	 * Translates a vertical coordinate by the scene offset.
	 * @param y element's vertical pixel.
	 * @return The coordinate plus the vertical offset.
	 */
	public final int toScreenY(int y) {
		return y + offsetY;
	}

	protected final void paint(Graphics device) {
		int width, height;
		int x, y;

		width = getWidth();
		height = getHeight();
		device.setColor(app.backgroundColor);
		device.fillRect(0, 0, width + 1, height + 1);

		if (background != null) {
			// The background tiles from the top-left corner in steps of its own size, as set by
			// loadBackground.
			for (x = 0; x < width; x+=tileWidth) {
				for (y = 0; y < height; y+=tileHeight) {
					device.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// While the controller is showing its own screen, that screen is painted instead of the
		// widgets.
		if (app.showing) {
			app.paintScreen(device);
		}
		else {
			if (offsetX != 0 || offsetY != 0) {
				// Only the widgets are offset. Translating back leaves the command bar at screen
				// coordinates.
				device.translate(offsetX, offsetY);
			}
			synchronized (lock) {
				int count = widgets.size();
				for (int i = 0; i < count; i++) {
					((LayoutItem)widgets.elementAt(i)).paint(device);
				}
			}
			if (offsetX != 0 || offsetY != 0) {
				device.translate(-offsetX, -offsetY);
			}
		}
		app.commands.paint(device);
	}

	/**
	 * Repeats the key press while the same key is held.
	 * @param keycode The code of key triggering event.
	 */
	public final void keyRepeated(int keycode) {
		// A repeat counts only for the key the dispatcher last saw pressed; keyReleased sets that
		// to 0.
		if (KeyDispatcher.getKeyCode(keyDispatcher) == keycode) {
			keyPressed(keycode);
		}
	}

	public final void keyReleased(int keycode) {
		KeyDispatcher.resetKeyCode(keyDispatcher, 0);
	}
	public final void keyPressed(int keycode) {
		// Handler exceptions stop here instead of reaching the platform's event thread.
		try {
			KeyDispatcher.dispatch(keyDispatcher, keycode);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final int getGameAction(int keycode) {
		int gameCode;

		try {
			// Canvas.getGameAction throws IllegalArgumentException for a code that is not a valid
			// key. That case is reported as 0, meaning no game action.
			gameCode = super.getGameAction(keycode);
		}
		catch (Exception exception) {
			gameCode = 0;
		}
		return gameCode;
	}

	/**
	 * Removes a widget from the scene and repaints the region it covered.
	 * @param scene The widget to remove.
	 * @param originX The horizontal origin of the region.
	 * @param originY The vertical origin of the region.
	 * @param repaintWidth The width of the region.
	 * @param repaintHeight The height of the region.
	 */
	public final void drawRegion(Scene scene, int originX, int originY, int repaintWidth, int repaintHeight) {

		synchronized (lock) {
			widgets.removeElement(scene);
			// One extra pixel each way, because drawRect covers width + 1 by height + 1 pixels.
			repaint(offsetX + originX, offsetY + originY, repaintWidth + 1, repaintHeight + 1);			
		}
	}
	/**
	 * Repaints the given region, translated by the scene offset.
	 * @param originX The horizontal origin of the region.
	 * @param originY The vertical origin of the region.
	 * @param width The width of the region.
	 * @param height The height of the region.
	 */
	public final void setBounds(int originX, int originY, int width, int height) {
		repaint(offsetX + originX, offsetY + originY, width, height);
	}

	/**
	 * Clips the graphics to the given bounds, limited to the layout size.
	 */
	public final void clip(Graphics device, int[] bounds) {
		// bounds holds x, y, width, height in drawRect terms, hence the +1. Example: bounds {10,
		// 20, 99, 49} with a layout 80 wide gives a clip at x 10 with width 70 and height 50.
		int clipX, clipY;
		int clipWidth, clipHeight;

		if ((clipX = bounds[0]) < 0) {
			clipX = 0;
		}
		if ((clipY = bounds[1]) < 0) {
			clipY = 0;
		}
		clipWidth = bounds[2] + 1;
		clipHeight = bounds[3] + 1;

		if (app.layoutWidth < clipX + clipWidth) {
			clipWidth -= (clipX + clipWidth) - app.layoutWidth;
		}
		if (app.layoutHeight < clipY + clipHeight) {
			clipHeight -= (clipY + clipHeight) - app.layoutHeight;
		}
		device.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final boolean contains(Scene item) {
		return widgets.contains(item);
	}

	/**
	 * Attaches a widget to scene, ordered by its depth value.
	 * @param item The widget that has to be rendered on viewport.
	 * @param flags Passed on to the widget's attach.
	 */
	public final void attach(LayoutItem item, int flags) {

		// Widgets stay sorted by the depth in coords[4], lowest first, so higher depths paint
		// later and on top. An equal depth goes after the existing ones. Example: depths [1, 3, 3]
		// plus a new 3 gives [1, 3, 3, 3], and a new 0 goes first.
		if (item != null) {
			int count, z;

			if ((count = widgets.size()) != 0) {
				z = item.getContext().getLayout().getCoords()[4];
				for (int i = count - 1; i >= 0; i--) {
					if (z >= ((Scene)widgets.elementAt(i)).getContext().getLayout().getCoords()[4]) {
						widgets.insertElementAt(item, i + 1);
						break;
					}
					else if (i == 0) {
						widgets.insertElementAt(item, 0);
						break;
					}
				}
			}
			else {
				widgets.addElement(item);
			}
			item.attach(this, flags);
		}
	}

	/**
	 * Moves a registered item on top of the key consumers when flag is set and passes the flag on to it.
	 * @param item The registered item.
	 * @param flag The value passed on to the item.
	 */
	protected final void selectItem(SelectGroup item, boolean flag) {

		// Unregistered items are ignored entirely. With flag set, the item becomes the last
		// consumer, the one on top.
		if (items.contains(item)) {
			int count;

			if ((count = items.size()) > 1 && flag) {
				if (items.elementAt(count - 1) != item) {
					items.removeElement(item);
					items.addElement(item);
				}
			}
			item.setNavigating(flag);
		}
	}

	protected final void registerItem(SelectGroup item) {

		if (!items.contains(item)) {
			items.addElement(item);
		}
	}

	protected final void unregisterItem(SelectGroup item) {
		items.removeElement(item);
	}

	/**
	 * Adds an element to the focus cycle.
	 * @param item The element to add.
	 */
	protected final void addFocusable(NavigableExecutionElem item) {
		focusables.addElement(item);
	}

	/**
	 * Removes an element from the focus cycle.
	 * If the element has the focus, the focus is lost.
	 * @param item The element to remove.
	 */
	protected final void removeFocusable(NavigableExecutionElem item) {
		int owner;

		// Keeps focusIndex on the same element when an earlier one is removed: with focus at 3,
		// removing index 1 leaves it at 2.
		if (focusIndex != -1) {
			if ((owner = focusables.indexOf(item)) == focusIndex) {
				focusIndex = -1;
			}
			else if (owner != -1 && owner < focusIndex) {
				focusIndex--;
			}
		}
		focusables.removeElement(item);
		if (focusables.isEmpty()) {
			focusIndex = -1;
		}
	}

	private void moveFocus(boolean forward) {

		// The cycle includes a no-focus position. Forward from the last element, or backward from
		// the first, gives -1, and backward from -1 goes to the last. With no elements the index
		// stays -1.
		if (focusIndex != -1) {
			((NavigableExecutionElem)focusables.elementAt(focusIndex)).deactivate();
		}
		if (forward) {
			focusIndex++;
		}
		else if (focusIndex == -1) {
			focusIndex = focusables.size() - 1;
		}
		else {
			focusIndex--;
		}
		if (focusIndex >= focusables.size()) {
			focusIndex = -1;
		}
		else if (focusIndex >= 0) {
			((NavigableExecutionElem)focusables.elementAt(focusIndex)).activate();
		}
	}

	protected final void clearAll() {
		Enumeration data;

		widgets.removeAllElements();
		items.removeAllElements();
		focusables.removeAllElements();
		eventMap.clear();
		// Owner vectors are emptied before the map is cleared, so any other holder of them sees
		// them empty too.
		for (data = actionMap.elements(); data.hasMoreElements();) {
			((Vector)data.nextElement()).removeAllElements();
		}
		actionMap.clear();
		KeyDispatcher.stop(keyDispatcher);
	}

	protected final void unregisterKeys(Vector keys, Object owner) {
		int count;
		String label;
		Vector elems;

		count = keys.size();
		for (int i = 0; i < count; i++) {
			label = (String)keys.elementAt(i);
			if ((elems = (Vector)actionMap.get(label)) != null && elems.contains(owner)) {
				elems.removeElement(owner);
			}
			// Once no owner is left for a soft key label, the command bar gets the keys back.
			if ((label.equals("-6") || label.equals("-7")) && (elems == null || elems.size() == 0)) {
				app.setCommandsActive(true);
			}
		}
	}

	public final void unregisterEvent(String label, Object listener) {
		Vector listeners;

		if ((listeners = (Vector)eventMap.get(label)) != null && listeners.contains(listener)) {
			listeners.removeElement(listener);
		}
	}

	public final void registerEvent(String label, Object listener) {
		Vector listeners;

		if ((listeners = (Vector)eventMap.get(label)) == null) {
			listeners = new Vector();
			eventMap.put(label, listeners);
		}
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
		// Every registration moves the event map to the end of items, placing it on top of the key
		// consumers.
		if (!items.contains(eventMap)) {
			items.addElement(eventMap);
		}
		else if (items.lastElement() != eventMap) {
			items.removeElement(eventMap);
			items.addElement(eventMap);
		}
	}

	protected final void registerKeys(Vector keys, NavigableExecutionElem owner) {
		int count;
		String label;
		Vector elems;

		count = keys.size();
		for (int i = 0; i < count; i++) {
			label = (String)keys.elementAt(i);
			if ((elems = (Vector)actionMap.get(label)) == null) {
				elems = new Vector();
				actionMap.put(label, elems);
			}
			if (!elems.contains(owner)) {
				elems.addElement(owner);
			}
			// A soft key registered here is taken from the command bar until unregisterKeys
			// releases it.
			if (label.equals("-6") || label.equals("-7")) {
				app.setCommandsActive(false);
			}
		}
		if (!items.contains(actionMap)) {
			items.addElement(actionMap);
		}
		else if (items.lastElement() != actionMap) {
			items.removeElement(actionMap);
			items.addElement(actionMap);
		}
	}

	final void loadBackground(String resourceId) {

		// Cleared first, so a null, empty or failing id leaves no background.
		background = null;
		if (resourceId != null && !(resourceId.equals(""))) {
			// When Scene.enabled is set, the id must be a number for app.loadResource; otherwise
			// the NumberFormatException is caught and printed. When it is not set, the id goes to
			// ImageCache as is.
			if (Scene.enabled) {
				try {
					int assetId;
					byte[] data;
					ByteArrayInputStream resource;

					assetId = Integer.parseInt(resourceId);
					if ((data = app.loadResource(assetId, false)) != null) {
						resource = new ByteArrayInputStream(data);
						background = Image.createImage(resource);
						resource.close();
					}
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			else {
				background = ImageCache.loadImage(resourceId);
			}
			// Tile size changes only when an image was loaded.
			if (background != null) {
				tileWidth = background.getWidth();
				tileHeight = background.getHeight();
			}
		}
	}

	/* interface implementation */

	public final DisplayCanvas getPanel() {
		return this;
	}
	public final boolean isVisible() {
		return true;
	}
	public final int[] getVisibleArea() {
		return null;
	}
	public final void scrollHorizontally(int dx) {}
	public final void scrollVertically(int dy) {}

	/**
	 * Moves the focus on game actions and fires the focused element.
	 * @param keycode Game action of the key pressed by user.
	 * @return true if the key was not handled.
	 */
	static boolean handleKey(DisplayCanvas canvas, int keycode) {
		boolean noScroll;

		noScroll = false;
		// Arrow directions always count as handled, even with no focusables. FIRE is handled only
		// while an element has the focus.
		if (Canvas.DOWN == keycode || keycode == Canvas.RIGHT) {
			canvas.moveFocus(true);
		}
		else if (Canvas.UP == keycode || keycode == Canvas.LEFT) {
			canvas.moveFocus(false);
		}
		else {
			if (canvas.focusIndex > -1 && Canvas.FIRE == keycode) {
				((NavigableExecutionElem)canvas.focusables.elementAt(canvas.focusIndex)).performAction(4);
			}
			else {
				noScroll = true;
			}
		}
		return noScroll;
	}

	static Vector getFocusables(DisplayCanvas canvas) {
		return canvas.focusables;
	}

	static Vector getItems(DisplayCanvas canvas) {
		return canvas.items;
	}

	static Hashtable getActionMap(DisplayCanvas canvas) {
		return canvas.actionMap;
	}

	static Hashtable getEventMap(DisplayCanvas canvas) {
		return canvas.eventMap;
	}

	/**
	 * Maps the alternative soft key codes to -6 and -7.
	 */
	static String keyCodeToString(DisplayCanvas canvas, int keycode, int gameCode) {
		String button;

		button = null;
		// Alternative codes are mapped only when the key has no game action. For example, -21
		// gives "-6", and any other code gives its own decimal string.
		if (gameCode == 0) {
			if (keycode == -6 || keycode == -21) {
				button = String.valueOf(-6);
			}
			else if (keycode == -7 || keycode == -22) {
				button = String.valueOf(-7);
			}
		}
		if (button == null) {
			button = String.valueOf(keycode);
		}
		return button;
	}
}
