package unnamed;

import java.util.Vector;

// tree node holding a child list, an attribute table and its owner
// controller; also resolves the variable, index() and XPath expressions
// found in attribute text
public class BaseElement extends Resource {
	// children of this node
	public ResourceList children;
	// owner controller
	public MainController controller;
	// parent node in the tree
	public BaseElement parent;
	// attributes of this node
	protected ResourceList attributes;

	// create a node owned by the given controller with the given element name
	public BaseElement(MainController controller, String name) {
		this.controller = controller;
		attributes = new ResourceList();

		this.name = name;
	}

	// release the node's subtree and all its references
	public void dispose() {
		// do recursion first
		if (children != null) {
			// Every child is cast to BaseElement, so only BaseElement nodes may be added as
			// children.
			int size = children.size();

			for (int idx = 0; idx < size; idx++) {
				BaseElement tmp = (BaseElement) children
						.getAt(idx);
				tmp.dispose();
			}

			// Children are disposed before the list is cleared, so the whole subtree is released
			// depth first.
			children.removeAllElements();
			children = null;
		}

		// release attributes
		if (attributes != null) {
			attributes.clearAll();
			attributes = null;
		}

		controller = null;
		parent = null;
		name = null;
	}

	// append a child node to this element
	public void addChild(BaseElement a) {
		if (children == null) {
			children = new ResourceList();
		}

		a.parent = this;
		children.moveToEnd(a);
	}

	// insert a child before the given sibling, or append it when
	// the sibling is missing
	public final void insertChildBefore(BaseElement a, BaseElement b) {
		if (children == null || b == null)
			addChild(a);

		else {
			a.parent = this;
			// If b is not a child of this node, a is appended instead.
			int i = children.indexOf(b);

			if (i != -1) {
				children.insertElementAt(a, i);
			} else {
				children.moveToEnd(a);
			}
		}
	}

	public void setAttribute(String name, String value) {
		Attribute p = (Attribute) attributes
				.findByName(name);

		// An existing attribute is reused, so each name appears at most once and the last value
		// set wins.
		if (p == null) {
			// add a new attribute
			p = new Attribute(name);

			attributes.addOrReplace(p);
		}

		p.value = value;
	}

	// get specified attribute, "" when it is missing
	public final String getAttribute(String nm) {
		String rc = "";
		Resource p = attributes.findByName(nm);

		if (p != null) {
			rc = p.getValue();
		}

		return rc;
	}

	public final int getIntAttribute(String nm) {
		// -1 for a missing attribute, Integer.MAX_VALUE for one that is not a number.
		int rc = -1;

		Attribute p = (Attribute) attributes.findByName(nm);

		if (p != null) {
			rc = p.getIntValue();
		}

		return rc;
	}

	// get the specified attribute as a hex number
	public final int getHexAttribute(String nm) {
		int rc = -1;

		Attribute p = (Attribute) attributes.findByName(nm);

		if (p != null) {
			// try and parse as a hex integer
			try {
				// "ff" gives 255; a "0x" prefix, or a value such as "ffffffff" that overflows int,
				// gives -1.
				rc = Integer.parseInt(p.value, 16);
			} catch (Exception ex) {
				rc = -1;
			}
		}

		return rc;
	}

	// tell if the element can contain other elements (false by default)
	public boolean isExpandable() {
		return false;
	}

	// return the next sibling (if none returns null)
	public final Resource getNextSibling() {
		// Needs a parent; on a root node this throws.
		ResourceList p = ((BaseElement) parent).children;
		Resource found = null;
		int index = p.indexOf(this);

		if (index < p.size() - 1) {
			found = p.getAt(index + 1);
		}

		return found;
	}

	// get the previous element (if none returns null)
	public final Resource getPreviousSibling() {
		ResourceList p = ((BaseElement) parent).children;
		Resource found = null;
		int index = p.indexOf(this) - 1;

		if (index >= 0) {
			found = p.getAt(index);
		}

		return found;
	}

	// search this subtree for the element whose ID attribute matches
	public final BaseElement findById(String id) {
		// A blank id matches nothing, even if an element has an empty ID attribute.
		if (id.trim().equals("")) {
			return null;
		} else if (id.equals(getAttribute("ID"))) {
			// Depth-first: this node is checked before its children, so the first match in
			// document order wins.
			return this;
		} else if (hasChildren()) {
			BaseElement p = null;
			int size = children.size();
			for (int idx = 0; idx < size; idx++) {
				BaseElement tmp = (BaseElement) children
						.getAt(idx);

				p = tmp.findById(id);
				if (p != null)
					return p;
			}

			return null;
		}

		return null;
	}

	public final boolean hasChildren() {
		return (children != null && children.size() > 0);
	}

	// hook notified with the item in use; does nothing by default
	public void onEvent(Object info) {
	}

	// substitute the {$...}, count(...) and sub-string(from,to,...)
	// expressions in the text; inside http(s) URLs the substituted
	// values are URL-encoded
	public final String resolveText(String value, Focusable item,
			TextBuffer xPathCtx) {

		// index() is resolved first so its results can feed the expressions handled below.
		if (value.indexOf("index(") != -1) {
			value = resolveIndexes(value, item);
		}

		if (value.indexOf("{$") != -1 || value.indexOf("count(") != -1
				|| value.indexOf("sub-string(") != -1) {

			// end of the current expression, positions of "count(" and
			// "sub-string(", and length of the expression's opening token
			int end = -1;
			int countPos = -1;
			int subPos = -1;
			int len = 2;
			StringBuffer buffer = new StringBuffer();
			int pos;

			// The value is searched again from the start after every substitution, so substituted
			// text is scanned as well; "{$" takes precedence over "count(", and "count(" over
			// "sub-string(".
			while ((pos = value.indexOf("{$")) != -1
					|| (countPos = value.indexOf("count(")) != -1
					|| (subPos = value.indexOf("sub-string(")) != -1) {
				if (pos != -1) {
					end = value.indexOf("}", pos + 2);
				} else {
					if (countPos != -1) {
						pos = countPos;
						len = "count(".length();
					} else {
						pos = subPos;
						len = "sub-string(".length();
					}

					// count the parentheses to find the closing one
					int scan = pos + len - 1;
					int depth = 1;
					// Nested parentheses are balanced: in "count(a(1))" the match ends at the last
					// ')'.
					while (scan < value.length() - 1 && depth > 0) {
						scan++;
						if (value.charAt(scan) == '(')
							depth++;
						else if (value.charAt(scan) == ')')
							depth--;
					}

					if (depth == 0)
						end = scan;
					else
						end = -1;
				}

				if (pos != -1 && end != -1) {
					String path = value.substring(pos + len, end);
					int from = -1;
					int to = -1;
					// len identifies the kind of expression: 2 for "{$", 6 for "count(", 11 for
					// "sub-string(".
					if (len == "sub-string(".length()) {
						// "from,to,expression"
						try {
							int comma = path.indexOf(',');
							// "sub-string(0,3,{$name})" resolves the inner expression recursively,
							// then keeps characters 0 to 3; the end is clipped to the resolved
							// length.
							from = Integer.parseInt(path.substring(0, comma));
							comma++;
							int secondComma = path.indexOf(',', comma);
							to = Integer.parseInt(path.substring(comma, secondComma));
							secondComma++;
							path = path.substring(secondComma);
							path = resolveText(path, item, xPathCtx);
							if (to > path.length())
								to = path.length();

						} catch (Exception e) {
							e.printStackTrace();
							// bounds that cannot be read select nothing
							from = to = 0;
						}
					}

					String replacement = "";

					if (len == "sub-string(".length()) {
						replacement = path.substring(from, to);
					} else if (!path.startsWith("XPath:") && len != 6) {
						replacement = controller.getVariableValue(path, item);
					} else {
						// Drops the 6-character "XPath:" prefix; count( paths carry no prefix.
						if (len != 6)
							path = path.substring(6);

						Vector nodes = selectNodes(path, item, xPathCtx);

						if (nodes != null && nodes.size() > 0) {
							if (len == 6) {
								replacement = String.valueOf(nodes.size());
							} else if (nodes.elementAt(0) instanceof TextBuffer) {
								replacement = ((TextBuffer) nodes.elementAt(0))
										.toText();
							} else {
								replacement = (String) nodes.elementAt(0);
							}

							nodes.removeAllElements();
						} else if (len == 6) {
							replacement = "0";
						}
					}

					// Only substitutions into a value that starts as an http or https URL are
					// encoded.
					if (value.startsWith("http://") || value.startsWith("https://")) {
						replacement = urlEncode(replacement);
					}

					buffer.append(value.substring(0, pos)).append(replacement);

					if (end + 1 < value.length()) {
						buffer.append(value.substring(end + 1));
					}

					value = buffer.toString();
					buffer.delete(0, buffer.length());
				} else {
					// an expression left open: the rest stays as it is
					break;
				}
			}

			return value;
		}

		return value;
	}

	// URL-encode the given text:
	//   alphanumeric characters pass through,
	//   everything else becomes "%" + hex code
	private static String urlEncode(String value) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);

			// A space becomes "%20" and 'é' becomes "%e9"; the hex digits are lowercase.
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= 'a' && ch <= 'z')) {

				encoded.append(ch);
			} else {
				encoded.append("%").append(
						Integer.toHexString(value.charAt(i)));
			}
		}

		return encoded.toString();
	}

	/**
	 * Path is either "document(name)path", which uses a stored document, or a plain path on the
	 * default document; a non-null txtBuf overrides both. Returns null when there is no document
	 * or resolving fails.
	 */
	public final Vector selectNodes(String path, Focusable item,
			TextBuffer txtBuf) {
		Vector rc = null;
		XmlData data = null;
		TextBuffer xml = null;
		String newPath = "";

		try {
			// string -> document(x) and/or path
			if (path.startsWith("document(")) {
				// extract the document name to load
				int pos = path.indexOf(")");

				if (pos != -1) {
					String docName = path.substring("document(".length(), pos);
					newPath = path.substring(pos + 1);

					// get the document
					if (txtBuf == null
							&& controller.documents.get(docName) != null) {
						data = (XmlData) controller.documents
								.get(docName);
						xml = data.getDocument(item);
					}
				}
			} else {
				newPath = path;
				// use the default document
				if (txtBuf == null && controller.documents.size() > 0
						&& controller.defaultDocument != null) {
					data = controller.defaultDocument;
					xml = data.getDocument(item);
				}
			}

			// resolve variables and indexes in the path
			newPath = resolveVariables(newPath, item);
			newPath = resolveIndexes(newPath, item);

			if (txtBuf != null) {
				xml = txtBuf;
			}
		} catch (Exception e) {
			xml = null;
		}

		if (xml != null) {
			if (data != null) {
				// Only a document taken from the controller is told about the item; a supplied
				// txtBuf is not.
				data.onEvent(item);
			}

			PathEvaluator eval = PathEvaluator.getInstance();
			rc = eval.evaluate(xml, newPath);
		}

		return rc;
	}

	// replace each index(name) with the "index" attribute of the
	// named form element
	protected final String resolveIndexes(String value, Focusable foc) {
		int start = -1;
		int end = 0;
		String replacement = "";
		StringBuffer buffer = new StringBuffer("");

		// "index(menu)" becomes the "index" attribute of form element menu, or "" when there is
		// none; an unclosed "index(" stops the loop and keeps the rest as is.
		while ((start = value.indexOf("index(")) != -1) {
			if ((end = value.indexOf(")", start + "index(".length())) != -1
					&& start + 1 < value.length()) {
				String param = value.substring(start + "index(".length(), end);
				replacement = "";
				param = resolveVariables(param, foc);
				BaseElement ctx = null;
				if (controller.formTable != null) {
					ctx = (BaseElement) controller.formTable.get(param);
				}

				if (ctx != null) {
					replacement = ctx.getAttribute("index");
					if (foc != null)
						ctx.onEvent(foc);
				} else {
					System.out.println(" ******* BaseElem.resoluteXIndex ATTENTION var name = "
							+ param + " not exsite");
				}

				buffer.append(value.substring(0, start)).append(replacement);

				if (end < value.length()) {
					value = value.substring(end + 1);
				} else {
					value = "";
				}
			} else {
				break;
			}
		}

		buffer.append(value);
		return buffer.toString();
	}

	// replace each $name with the variable's value; the screen size
	// names are answered by the renderer
	public final String resolveVariables(String value, Focusable foc) {
		// initial parse, searching for $
		int start = -1;
		String character = "$";
		String replacement = "";
		StringBuffer buffer = new StringBuffer("");

		while ((start = value.indexOf(character)) != -1) {
			if (start + 1 < value.length()) {
				// "$w+1" reads the name "w", which ends at the '+'; a '$' directly followed by a
				// delimiter reads an empty name.
				int end = findTokenEnd(value, start + 1);

				String val = value.substring(start + 1, end);
				replacement = "";
				boolean screenSize = "#SysScreenWidth#SysScreenHeight#"
						.indexOf("#" + val + "#") != -1;

				if (screenSize) {
					replacement = controller.getRenderer()
							.resolveValue(val);
				} else {
					replacement = controller.getVariableValue(val, foc);
				}

				buffer.append(value.substring(0, start)).append(replacement);

				if (end < value.length()) {
					value = value.substring(end);
				} else {
					value = "";
				}
			} else {
				// A lone trailing '$' is kept as text.
				break;
			}
		}

		buffer.append(value);
		return buffer.toString();
	}

	// return the index of the character ending an expression token starting at start
	private static int findTokenEnd(String text, int start) {
		final String delims = "+-*/)([]=! ><'{}";
		int end = start;
		for (end = start; end < text.length()
				&& delims.indexOf(text.charAt(end)) == -1; end++)
			;
		// Returns text.length() when no delimiter follows.
		return end;
	}

}
