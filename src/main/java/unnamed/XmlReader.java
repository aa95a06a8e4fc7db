package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

// the XML pull parser the document nodes read from: kXML's KXmlParser;
// getName() answers the namespace and getValue() the element name
public final class XmlReader {
	private final KXmlParser parser = new KXmlParser();

	public final void read(Reader reader) throws XmlPullParserException {
		parser.setInput(reader);
	}

	public final void require(int type, String namespace, String name)
			throws IOException, XmlPullParserException {
		parser.require(type, namespace, name);
	}

	public final void emit(int type, String namespace, String name)
			throws IOException, XmlPullParserException {
		parser.require(type, namespace, name);
	}

	public final int nextToken() throws IOException, XmlPullParserException {
		return parser.nextToken();
	}

	public final int nextTag() throws IOException, XmlPullParserException {
		return parser.nextToken();
	}

	public final int advance() throws IOException, XmlPullParserException {
		return parser.nextToken();
	}

	public final Object getProperty(String name) {
		return parser.getProperty(name);
	}

	public final int getEventType() throws XmlPullParserException {
		return parser.getEventType();
	}

	public final int getDepth() {
		return parser.getDepth();
	}

	public final int getOffset(int depth) throws XmlPullParserException {
		return parser.getNamespaceCount(depth);
	}

	public final String getKey(int i) throws XmlPullParserException {
		return parser.getNamespacePrefix(i);
	}

	public final String getValueAt(int i) throws XmlPullParserException {
		return parser.getNamespaceUri(i);
	}

	public final int getCount() {
		return parser.getAttributeCount();
	}

	public final String getAttrNs(int i) {
		return parser.getAttributeNamespace(i);
	}

	public final String getAttrName(int i) {
		return parser.getAttributeName(i);
	}

	public final String getAttrValue(int i) {
		return parser.getAttributeValue(i);
	}

	public final boolean isEmptyElement() throws XmlPullParserException {
		return parser.isEmptyElementTag();
	}

	public final String getText() {
		return parser.getText();
	}

	public final String getName() {
		return parser.getNamespace();
	}

	public final String getValue() {
		return parser.getName();
	}
}
