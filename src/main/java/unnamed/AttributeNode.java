/*
 * Reads one XML element from an XmlPullParser that sits on its start tag. It records the namespace
 * declarations made on this element and stores each attribute as a {namespace, name, value}
 * triple. It then lets the TextBuffer superclass parse the content and demands the matching end
 * tag. Once setParent has given a parent, element creation goes to that parent buffer.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AttributeNode extends TextBuffer {

	protected String namespace;
	protected String name;
	private Vector attributes;
	private TextBuffer parent;
	private Vector entries;

	public AttributeNode() {
		super();
	}

	/**
	 * The superclass factory is used only while no parent is set; after that, nested elements are
	 * built by the parent buffer.
	 */
	public final AttributeNode createElement(String namespace, String name) {
		if (parent == null) {
			return super.createElement(namespace, name);
		}
		return parent.createElement(namespace, name);
	}

	/**
	 * Linear scan over the stored triples. namespace must be non-null because equals is called on
	 * it, and attributes parsed without a namespace are stored under "", so pass "" for those.
	 * Returns null when nothing matches.
	 */
	public final String getAttributeValue(String namespace, String name) {
		for (int i = 0, n = attributes == null ? 0 : attributes.size(); i < n; ++i) {
			if (name
					.equals(((String[]) attributes.elementAt(i))[1])
					&& (namespace
							.equals(((String[]) attributes
									.elementAt(i))[0]))) {
				return ((String[]) attributes.elementAt(i))[2];
			}
		}
		return null;
	}

	public final String getName() {
		return name;
	}

	public final TextBuffer getParent() {
		return parent;
	}

	public final void parse(XmlPullParser parser) throws IOException,
	XmlPullParserException {
		// The counts at depth - 1 and at depth bracket the declarations made on this element
		// alone; e.g. counts 2 and 3 select only index 2.
		for (int i = parser.getNamespaceCount(parser.getDepth() - 1); i < parser
		.getNamespaceCount(parser.getDepth()); i++) {
			String prefix = parser.getNamespacePrefix(i);
			String uri = parser.getNamespaceUri(i);
			if(entries == null){
				entries = new Vector();
			}
			entries.addElement(new String[]{prefix,uri});
		}

		for (int i = 0; i < parser.getAttributeCount(); i++) {
			putAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i),
					parser.getAttributeValue(i));
		}

		// An empty tag such as <a/> is reported as a start tag and then an end tag, so one
		// nextToken reaches the END_TAG checked below.
		if (parser.isEmptyElementTag()) {
			parser.nextToken();
		} else {
			parser.nextToken();
			super.parse(parser);
			// If the content added nothing, one empty ignorable-whitespace entry is inserted, so
			// <a></a> still holds an entry.
			if (size() == 0) {
				insertAtEnd(XmlPullParser.IGNORABLE_WHITESPACE, "");
			}
		}
		parser.require(XmlPullParser.END_TAG, this.namespace, this.name);
		parser.nextToken();
	}

	private void putAttribute(String namespace, String name, String value) {
		if (attributes == null) {
			attributes = new Vector();
		}
		if (namespace == null) {
			namespace = "";
		}
		// A repeated namespace and name overwrites the earlier value, and a null value removes the
		// triple instead of adding one.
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
