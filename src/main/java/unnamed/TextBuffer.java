package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParserException;

public class TextBuffer {
  private Vector elements;  //Array of elements (String or AttributeNode)

  private StringBuffer kinds; //type of each element, a flexible array in fact

  // kind 2 holds an AttributeNode, every other kind holds a String
  public void insertElement(int index, int kind, Object element) {
    if (element == null) {
      throw new NullPointerException();
    }

    if (elements == null) {
      elements = new Vector();
      kinds = new StringBuffer();
    }

    //Verify the kind parameter
    if (kind == 2) { //An element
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

    elements.insertElementAt(element, index);
    kinds.insert(index, (char) kind);
  }

  //Sets a Text node
  public final void appendText (String text)
  {
    //Search if exists text node
    int len = size();
    for (int i=0; i<len;i++)
    {
      if (isTextKind(i))
      {
        elements.setElementAt(text,i);
        return;
      }
    }

    this.insertAtEnd(4,text); //New Text Node
  }

    
  //Append to the end
  public final void insertAtEnd(int kind, Object element) {
    insertElement(size(), kind, element);
  }

  public AttributeNode createElement(String name,String val)
  {
    AttributeNode e = new AttributeNode();
    e.name = name == null ? "" : name;    
    e.value = val;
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

  //Whether the element at the index holds text (kinds 4, 5 and 7)
  private boolean isTextKind(int k) {
    int kind = getKind(k);
    return (kind == 4 || kind == 7 ||
        kind == 5);
  }


  //Parse a Node object from the Parser
   public void parse(XmlReader ffxx) throws IOException, XmlPullParserException {
    boolean r = false;

     do {
      int event = ffxx.getEventType();
      switch (event) {
        case 1: //end of the element or of the file
        case 3:
          r = true;
          break;

        case 2: //Inner element
         {

          AttributeNode inner = this.createElement(ffxx.getName(), ffxx.getValue());
          this.insertAtEnd(2, inner);
          inner.parse(ffxx);
         }
          break;

        default:
          if (ffxx.getText() != null) {
            int attkind = (event == 6) ?
                4 : event; //token 6 with text is stored as plain text
            insertAtEnd(attkind, ffxx.getText());
          } else if (event == 6 && ffxx.getValue() != null) {
            insertAtEnd(6, ffxx.getValue());
          }
          ffxx.advance(); //Get next token our self
          break;
      }
    } while (!r);

  }

   public final String toText()
   {
    int size = this.size();
     StringBuffer m = new StringBuffer();
    for (int i=0; i<size;i++)
    {
      if (isTextKind(i)) {
        m.append(this.getText(i)); //Should be Text object
      }
    }

    return m.toString();
   }

}
