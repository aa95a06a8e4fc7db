package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Children in document order. kinds holds each child's event type as a char at the same index as
 * in elements.
 */
public class TextBuffer {
  private Vector elements;  //Array of elements (String or AttributeNode)

  private StringBuffer kinds; //type of each element, a flexible array in fact

  // kind START_TAG holds an AttributeNode, every other kind holds a String
  public void insertElement(int index, int kind, Object element) {
    if (element == null) {
      throw new NullPointerException();
    }

    // Both lists are created together on the first insert, so size() is 0 until then.
    if (elements == null) {
      elements = new Vector();
      kinds = new StringBuffer();
    }

    //Verify the kind parameter
    if (kind == XmlPullParser.START_TAG) { //An element
      if (element instanceof AttributeNode) {
        AttributeNode elem = (AttributeNode) element;
        elem.setParent(this);
      } else {
        throw new RuntimeException("Element obj expected)");
      }
    } else { //text or a defined text kinds...
      if (!(element instanceof String)) {
        throw new RuntimeException("String expected");
      }
    }

    // elements is updated first, so a bad index throws before kinds changes and the two stay in
    // step.
    elements.insertElementAt(element, index);
    kinds.insert(index, (char) kind);
  }

  //Sets a Text node
  public final void appendText (String text)
  {
    //Search if exists text node
    int len = size();
    // Replaces the first text, whitespace or CDATA child, and adds a new text child only when
    // there is none.
    for (int i=0; i<len;i++)
    {
      if (isTextKind(i))
      {
        elements.setElementAt(text,i);
        return;
      }
    }

    this.insertAtEnd(XmlPullParser.TEXT,text); //New Text Node
  }

    
  //Append to the end
  public final void insertAtEnd(int kind, Object element) {
    insertElement(size(), kind, element);
  }

  public AttributeNode createElement(String namespace,String name)
  {
    AttributeNode e = new AttributeNode();
    // A null namespace is stored as "".
    e.namespace = namespace == null ? "" : namespace;    
    e.name = name;
    return e;
  }
  
  //Get the backend Element (Implementation defined)
  public final Object getElement(int i) {
    return elements.elementAt(i);
  }

  //The elements count
  public final int size() {
    if (elements == null) {
      return 0;
    } else {
      return elements.size();
    }
  }


  //The text of an element
  public final String getText(int i) {
    if (isTextKind(i)) {
      return (String) getElement(i);
    } else {
      return null;
    }
  }

  

  //Get the kind of an element (Element,Text)
  public final int getKind(int i) {
    return (int) kinds.charAt(i);
  }

  //Whether the element at the index holds text (TEXT, CDSECT and IGNORABLE_WHITESPACE)
  private boolean isTextKind(int k) {
    int kind = getKind(k);
    return (kind == XmlPullParser.TEXT || kind == XmlPullParser.IGNORABLE_WHITESPACE ||
        kind == XmlPullParser.CDSECT);
  }


  //Parse a Node object from the Parser
   public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
    // Stops at END_TAG or END_DOCUMENT without consuming it; only the default branch advances the
    // parser.
    boolean done = false;

     do {
      int event = parser.getEventType();
      switch (event) {
        case XmlPullParser.END_DOCUMENT: //end of the element or of the file
        case XmlPullParser.END_TAG:
          done = true;
          break;

        case XmlPullParser.START_TAG: //Inner element
         {

          AttributeNode inner = this.createElement(parser.getNamespace(), parser.getName());
          this.insertAtEnd(XmlPullParser.START_TAG, inner);
          inner.parse(parser);
         }
          break;

        default:
          if (parser.getText() != null) {
            // Resolved entity text is stored as TEXT so toText includes it. An unresolved entity
            // keeps its name as ENTITY_REF, which toText skips.
            int attkind = (event == XmlPullParser.ENTITY_REF) ?
                XmlPullParser.TEXT : event; //an entity reference with text is stored as plain text
            insertAtEnd(attkind, parser.getText());
          } else if (event == XmlPullParser.ENTITY_REF && parser.getName() != null) {
            insertAtEnd(XmlPullParser.ENTITY_REF, parser.getName());
          }
          parser.nextToken(); //Get next token our self
          break;
      }
    } while (!done);

  }

   /**
    * Joins only direct text children; text inside child elements is left out.
    */
   public final String toText()
   {
    int size = this.size();
     StringBuffer text = new StringBuffer();
    for (int i=0; i<size;i++)
    {
      if (isTextKind(i)) {
        text.append(this.getText(i)); //Should be Text object
      }
    }

    return text.toString();
   }

}
