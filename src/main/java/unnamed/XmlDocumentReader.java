package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// document node that keeps track of where its root element sits
// among its children
public final class XmlDocumentReader extends TextBuffer {
    // index of the root element among the children, -1 while there is none
    private int rootIndex = -1;

    /**
     * Tracks the root as nodes arrive: with the root at 2, inserting at 1 moves it to 3, while
     * inserting at 3 leaves it alone.
     */
    public final void insertElement(int index, int tag, Object payload) {
        // a START_TAG node becomes the root; any other node inserted
        // at or before the root pushes it one place on
        if (tag == XmlPullParser.START_TAG)
            rootIndex = index;
        else if (rootIndex >= index)
            rootIndex++;

        super.insertElement(index, tag, payload);
    }

    // read the whole document from the parser
    public final void parse(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        // the parser must be at the start of the document
        parser.require(XmlPullParser.START_DOCUMENT, null, null);

        // Moves past START_DOCUMENT so the base parse starts at the first token of the content.
        parser.nextToken();

        // The result is not used.
        parser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");

        // The base parse must consume everything through the end of the document, or the check
        // below throws.
        super.parse(parser);

        // the parser must have reached the end of the document
        if (parser.getEventType() != XmlPullParser.END_DOCUMENT)
            throw new RuntimeException("Document end expected!");
    }
}
