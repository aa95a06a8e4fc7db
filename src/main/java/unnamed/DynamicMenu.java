/*
 * Keeps a list of objects to notify when the menu index changes. Parsing the style registers the
 * menu in the controller's formTable under its "name" attribute. onEvent adds each object at most
 * once. updateIndex stores the new index as the "index" attribute, then calls dataChanged on each
 * listed object and repaints the canvas.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named menu registered with its document. Registered items are refreshed
 * whenever the menu index changes.
 */
public final class DynamicMenu extends XmlElement {
	private Vector items;

	public DynamicMenu(final MainController controller) {
		super(controller, "DynamicMenu");
	}

	protected final void parseStyle(final String style) {
		super.parseStyle(style);
		if (controller.formTable == null) {
			controller.formTable = new Hashtable(1);
		}
		controller.formTable.put(getAttribute("name"), this);
	}

	public final void onEvent(final Object ref) {
		if (items == null) {
			items = new Vector(2);
		}
		// Listed objects are cast to Focusable in updateIndex, so a ref of any other type there
		// fails with a ClassCastException.
		if (! items.contains(ref)) {
			items.addElement(ref);
		}
	}

	public final void updateIndex(final int index) {
		setAttribute("index", String.valueOf(index));
		if (items == null) return;
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			final Focusable handle = (Focusable) items.elementAt(i);
			handle.dataChanged();
		}
		controller.canvas.repaint();
	}

	public final void dispose() {
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
	}
}
