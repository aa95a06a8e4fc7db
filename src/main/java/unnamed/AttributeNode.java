package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public final class AttributeNode extends TextBuffer {

	protected String name;
	protected String value;
	private Vector attributes;
	private TextBuffer parent;
	private Vector entries;

	public AttributeNode() {
		super();
	}

	public final AttributeNode createElement(String namespace, String name) {
		if (parent == null) {
			return super.createElement(namespace, name);
		}
		return parent.createElement(namespace, name);
	}

	public final String getAttributeValue(String namespace, String name) {
		for (int i = 0, n = attributes == null ? 0 : attributes.size(); i < n; ++i) {
			if (name
					.equals((((String[]) ((String[]) attributes.elementAt(i)))[1]))
					&& (namespace
							.equals((((String[]) ((String[]) attributes
									.elementAt(i)))[0])))) {
				return (((String[]) ((String[]) attributes.elementAt(i)))[2]);
			}
		}
		return null;
	}

	public final String getValue() {
		return value;
	}

	public final TextBuffer getParent() {
		return parent;
	}

	public final void parse(XmlReader parser) throws IOException,
	XmlPullParserException {
		for (int i = parser.getOffset(parser.getDepth() - 1); i < parser
		.getOffset(parser.getDepth()); i++) {
			String v_parent = parser.getKey(i);
			String v_son = parser.getValueAt(i);
			String str_key = v_parent;
			if(entries == null){
				entries = new Vector();
			}
			entries.addElement(new String[]{str_key,v_son});
		}

		for (int i = 0; i < parser.getCount(); i++) {
			putAttribute(parser.getAttrNs(i), parser.getAttrName(i),
					parser.getAttrValue(i));
		}

		if (parser.isEmptyElement()) {
			parser.nextTag();
		} else {
			parser.nextTag();
			super.parse(parser);
			if (size() == 0) {
				insertAtEnd(7, "");
			}
		}
		parser.emit(3, this.name, this.value);
		parser.nextTag();
	}

	private void putAttribute(String namespace, String name, String value) {
		if (attributes == null) {
			attributes = new Vector();
		}
		if (namespace == null) {
			namespace = "";
		}
		for (int i = attributes.size() - 1; i >= 0; --i) {
			String[] attr= (String[]) attributes.elementAt(i);
			if ((attr[0].equals(namespace))
					&& (attr[1].equals(name))) {
				if (value == null) {
					attributes.removeElementAt(i);
				} else {
					attr[2] = value;
				}
				return;
			}
		}
		attributes
		.addElement(new String[] { namespace, name, value });
	}

	protected final void setParent(TextBuffer parent) {
		this.parent = parent;
	}
}
