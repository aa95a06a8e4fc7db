/*
 * Filters a vector by a predicate written as text. A filter that parses as an integer keeps only
 * the element at that 1-based position. Otherwise the first operator found decides the test, its
 * two sides become Operand objects, and each element is kept when the test on the resolved strings
 * holds. Operand.resolve reads literals, attributes, text or a named child's text, and compare
 * orders numbers by value and other strings by characters. A null or empty filter returns the
 * input unchanged.
 */
package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

//filter out based on condition
public final class VectorFilter {

  /**
   * When a filter is applied, the input vector is emptied and a new vector is returned, so callers
   * must use the return value. A filter that matches no operator, or a contains( with no comma,
   * gives an empty result.
   */
  protected final Vector filter(Vector v, String filter) {
    // Extract the index value or a condition: !=, =, <, >, contains(

    if (filter != null && filter.length() > 0) {

      Vector result = new Vector();

      // look for index value 1,2,3
      int idx;
      try {
        // Positions are 1-based: "2" selects index 1. "0" becomes -1 and is then read as a
        // condition; it matches no operator, so the result is empty. An out-of-range position also
        // gives an empty result.
        idx = Integer.parseInt(filter.trim()) - 1;
      } catch (NumberFormatException e) {
        idx = -1;
      }

      if (idx != -1) {
        if (idx >= 0 && idx < v.size()) {        //extract out only the data at index idx
          result.addElement(v.elementAt(idx));
        }
      } else {
        //look for a condition

        String type = null;
        String leftStr = null;
        String rightStr = null;
        Operand leftOp = null;                      //left filter expression.
        Operand rightOp = null;
        filter = filter.trim();

        if (filter.startsWith("contains(")) {
          type = "contains(";
          int i;
          if ((i = filter.indexOf(',')) != -1) {
            leftStr =
                    filter.substring("contains(".length(), i).
                    trim();
            // The right side runs from after the first comma to the second-last character,
            // dropping the closing parenthesis: contains(name, 'ab') gives left "name" and right
            // "'ab'".
            rightStr =
                    filter.substring(i + 1, filter.length() -
                    1).trim();
          }
        } else {
          int opLength = 1;
          int i;
          // != is checked before = so that its = is not taken as equality. Order decides the rest:
          // a<=b is read as = with the left side "a<".
          if ((i = filter.indexOf("!=")) != -1) {
            type = "!=";
            opLength = 2;
          } else if ((i = filter.indexOf("=")) != -1) {
            type = "=";
          } else if ((i = filter.indexOf("<")) != -1) {
            type = "<";
          } else if ((i = filter.indexOf(">")) != -1) {
            type = ">";
          }
          if (i != -1) {
            leftStr = filter.substring(0, i).trim();
            rightStr = filter.substring(i + opLength).trim();
          }
        }

        if (leftStr != null && rightStr != null) {
          leftOp = new Operand(leftStr);
          rightOp = new Operand(rightStr);
        }

        if (leftOp != null && rightOp != null) {
          for (int i = 0, n = v.size(); i < n; i++) {
            boolean includeFlag = false;
            Object obj = v.elementAt(i);

            if (type.equals("!=")) {
              String left = leftOp.resolve(obj);
              String right = rightOp.resolve(obj);
              includeFlag = !(left.equals(right));
            } else if (type.equals("=")) {
              String left = leftOp.resolve(obj);
              String right = rightOp.resolve(obj);
              includeFlag = left.equals(right);
            } else if (type.equals(">")) {
              String left = leftOp.resolve(obj);
              String right = rightOp.resolve(obj);

              includeFlag = compare(left, right) > 0;
            } else if (type.equals("<")) {
              String left = leftOp.resolve(obj);
              String right = rightOp.resolve(obj);

              includeFlag = compare(left, right) < 0;
            } else if (type.equals("contains(")) {
              String s = rightOp.resolve(obj);
              // An empty right side, such as contains(x, ''), keeps every element.
              if (s.equals("")) {
                includeFlag = true;        // if empty parameter, always true
              } else {
                String left = leftOp.resolve(obj);
                includeFlag = left.indexOf(s) !=
                        -1;
              }
            }
            if (includeFlag) {        //test true, it is suitable condition.
              result.addElement(obj);
            }
          }
        }

      }
      v.removeAllElements();
      v = result;                    //release vector to let gc
    }

    return v;
  }

  // numbers compare by value, other text by its characters
  private static int compare(String left, String right) {
    try {
      double difference = Double.parseDouble(left) - Double.parseDouble(right);
      return difference > 0 ? 1 : difference < 0 ? -1 : 0;
    } catch (NumberFormatException e) {
      return left.compareTo(right);
    }
  }

  // the string value of one side of a predicate for a node: 'text' the
  // literal, @name the node's attribute, . or text() the node's text, a
  // child element's name that child's text, anything else itself
  private static final class Operand {
    private final String text;

    Operand(String text) {
      this.text = text;
    }

    final String resolve(Object node) {
      int len = text.length();
      // The quoted literal test comes first, so 'x' is a literal for every element. For elements
      // that are not TextBuffer, only . and text() read the element itself.
      if (len > 1 && text.charAt(0) == '\'' && text.charAt(len - 1) == '\'') {
        return text.substring(1, len - 1);
      }
      if (!(node instanceof TextBuffer)) {
        return (text.equals(".") || text.equals("text()")) ? String.valueOf(node) : text;
      }
      TextBuffer element = (TextBuffer) node;
      if (text.startsWith("@")) {
        String value = (element instanceof AttributeNode)
                ? ((AttributeNode) element).getAttributeValue("", text.substring(1)) : null;
        // A missing attribute, or @name on a TextBuffer that is not an AttributeNode, gives the
        // empty string.
        return value == null ? "" : value;
      }
      if (text.equals(".") || text.equals("text()")) {
        return element.toText();
      }
      // The first child element with a matching name supplies its text. If none matches, the
      // operand text is returned, so an unknown name compares as a literal.
      for (int i = 0, n = element.size(); i < n; i++) {
        if (element.getKind(i) == XmlPullParser.START_TAG
                && text.equals(((AttributeNode) element.getElement(i)).getName())) {
          return ((AttributeNode) element.getElement(i)).toText();
        }
      }
      return text;
    }
  }
}
