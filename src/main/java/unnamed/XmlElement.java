package unnamed;

import java.util.Vector;

// element that can read its attributes from another element
public class XmlElement extends BaseElement {
	// element whose attributes the delegating getters read; this element by default
	private XmlElement styleSource = this;

	// create an element with the given name
	protected XmlElement(MainController controller, String name) {
		super(controller, name);
	}

	// a fresh Element of the same name with the same attributes
	// and the same attribute source
	public final XmlElement copy() {
		XmlElement copy = new XmlElement(controller, name);

		// A copy that reads its own attributes must point at itself; otherwise it would keep
		// reading the original's attributes.
		if (styleSource == this)
			copy.styleSource = copy;
		else
			copy.styleSource = styleSource;

		// carry over the own attributes
		int attrCount = attributes.size();

		for (int idx = 0; idx < attrCount; idx++) {
			Attribute attr = (Attribute) attributes
					.getAt(idx);

			// Only attributes are copied; children stay with the original.
			copy.setAttribute(attr.name, attr.getValue());
		}

		// the copy shares this element's parent
		copy.parent = parent;
		return copy;
	}

	// parse a "name:value;name:value" style string into attributes
	protected void parseStyle(String text) {
		// split on ';' and add attributes on the ':'
		Vector elements = new Vector(4);
		// "color:red;width:10" yields two attributes; values are not trimmed, so "a: b" stores "
		// b".
		int pos = text.indexOf(';');

		while (pos != -1) {
			elements.addElement(text.substring(0, pos));
			text = text.substring(pos + 1);
			pos = text.indexOf(';');
		}

		elements.addElement(text);

		// expand the parsed pieces into attributes
		for (int elemIdx = 0; elemIdx < elements.size(); elemIdx++) {
			String atr = (String) elements.elementAt(elemIdx);
			pos = atr.indexOf(':');

			// Pieces without ':' are skipped, including the empty piece after a trailing ';'. Only
			// the first ':' splits, so "a:b:c" sets a to "b:c".
			if (pos != -1) {
				// adds attr = name, value = substring
				setAttribute(atr.substring(0, pos), atr.substring(pos + 1));
			}

		}
	}

	// resolve a {$variable} reference to a resource id, or parse a raw integer
	public final int resolveInt(String value, Focusable item) {
		int result = -1;

		if (value.indexOf("{$") != -1) {
			String var = resolveText(value, item, null);
			// The resolved text is looked up as a resource name; a raw number that fails to parse
			// gives -1.
			result = controller.findResourceId(var);
		} else {
			// try and parse as a raw integer
			try {
				result = Integer.parseInt(value);
			} catch (Exception ex) {
				result = -1;
			}
		}

		return result;
	}

	// set the element whose attributes are read
	protected final void setStyleSource(XmlElement styleSource) {
		this.styleSource = styleSource;
	}

	public final String getTextAttribute(String attr) {
		// Reads from styleSource, which is this element unless setStyleSource has changed it.
		return styleSource.getAttribute(attr);
	}

	public final int getHexValue(String attr) {
		return styleSource.getHexAttribute(attr);
	}

	public final int getIntValue(String attr) {
		return styleSource.getIntAttribute(attr);
	}
}
