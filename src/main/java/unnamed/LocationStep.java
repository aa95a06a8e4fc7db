package unnamed;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Evaluates a single step of a location path expression.
 *
 * It does only partial evaluation of step predicates.
 */
public final class LocationStep {
	/** Location step generic fields */
	private String axis;
	private String nodeTest;
	private String namespace;

	/** Predicates */
	private String predicateExpr;
	private Vector predicates = new Vector();

	/**
	 * Parses the step definition to extract the axis, node test and predicate
	 * expression
	 */
	protected final void parseStep(final String fullStep) {
		String stepExpr;
		int n = 0;
		// One instance is reused for every segment of a path, so all state from the previous step
		// is reset first.
		predicateExpr = null;
		namespace = null;
		predicates.removeAllElements();

		// Split the step expression to the
		// - Action's part and the
		// - Predicate expression part

		if ((n = fullStep.indexOf("[")) != -1) {
			// The predicate text runs from the first '[' to the last ']', so "item[1][@id]" gives
			// "1][@id" here and "item" as the step.
			predicateExpr = fullStep.substring(n + 1, fullStep.lastIndexOf(']'));
			stepExpr = fullStep.substring(0, n);
			// collect each bracketed predicate
			int close = predicateExpr.indexOf("]");
			int open;
			// Each "][" boundary splits off one predicate; "1][@id" yields "1" in the loop and
			// "@id" after it.
			while (close != -1 && (open = predicateExpr.indexOf("[", close + 1)) != -1) {
				predicates.addElement(predicateExpr.substring(0, close));
				predicateExpr = predicateExpr.substring(open + 1);
				close = predicateExpr.indexOf("]");
			}
			predicates.addElement(predicateExpr);
		} else {
			stepExpr = fullStep;
		}

		// extract the axis and the node test
		// % .. parent::
		// % . <nodeTest>
		// % <nodeTest> child::
		// % @<nodeTest> attribute::

		axis = "";

		// Returns before the namespace split, so a "//ns:item" step keeps the prefix inside its
		// node test.
		if (stepExpr.startsWith("//")) {
			nodeTest = stepExpr.substring(2);
			axis = "descendant";
			return;
		} else if (stepExpr.equals("/")) {
			nodeTest = "/";
			return;
		} else if (stepExpr.startsWith("..")) {
			axis = "parent";
			nodeTest = "..";
		} else if (stepExpr.startsWith(".")) {
			nodeTest = ".";
		} else if (stepExpr.indexOf("::") == -1) {
			if (stepExpr.startsWith("@")) {
				axis = "attribute";
				stepExpr = stepExpr.substring(1);
			} else {
				axis = "child";
			}
		} else {
			int separator;
			// "axis::"
			if ((n = stepExpr.indexOf("::")) != -1) {
				separator = n;
				axis = stepExpr.substring(0, separator);
				stepExpr = stepExpr.substring(separator + 2);
			}
		}
		nodeTest = stepExpr;
		// handle namespaces
		if ((n = nodeTest.indexOf(":")) != -1) {
			namespace = nodeTest.substring(0, n);
			// The prefix is split only after any "axis::" was removed, so "child::ns:item" gives
			// axis "child", namespace "ns" and node test "item".
			nodeTest = nodeTest.substring(n + 1);
		}
	}

	/**
	 * Selects the nodes satisfying this location step
	 *
	 */
	protected final Vector select(final TextBuffer current) {
		AttributeNode context;
		AttributeNode child;
		Vector nodes = new Vector();
		String str;

		// child axis
		if ((this.axis.equals("child") || this.axis.equals("descendant")) && (current != null)) {
			final int n = current.size();
			for (int i = 0; i < n; i++) {
				// process only elements
				if (current.getKind(i) == XmlPullParser.START_TAG) {
					child = (AttributeNode) current.getElement(i);
					str = child.getName();
					// the parser keeps an element's prefix in its name ("ns:item")
					if (this.nodeTest.equals("*") || this.nodeTest.equals(str) || this.nodeTest.equals("node()")
							|| str.equals(this.namespace + ":" + this.nodeTest)) {
						// With a prefix, only prefixed names are kept, so "ns:*" does not match
						// unprefixed elements.
						if (this.namespace != null) {
							if (str.startsWith(this.namespace + ":")) {
								nodes.addElement(child);
							}
						} else {
							nodes.addElement(child);
						}
					} else if (this.nodeTest.equals("text()")) {
						nodes.addElement(child.getText(0));
					}
					if (axis.equals("descendant")) {
						collectDescendants(child, nodes);
					}
				} else if (current.getKind(i) == XmlPullParser.TEXT) {
					// text node
					if (nodeTest.equals("text()")) {
						nodes.addElement(current.getText(i));
					}
				}
			}
		}

		// parent axis
		if (axis.equals("parent") && (current instanceof AttributeNode)) {
			context = (AttributeNode) current;
			nodes.addElement((context.getParent()));
		}

		// attribute axis
		String value;
		if (axis.equals("attribute") && (current != null)) {
			context = (AttributeNode) current;
			// The lookup passes an empty namespace, so a parsed prefix plays no part in attribute
			// selection.
			if ((value = context.getAttributeValue("", nodeTest)) != null) {
				nodes.addElement(value);
			}

		}

		// ********** no axis
		if (axis.equals("")) {
			// slash node()
			if (nodeTest.equals("/")) {
				// A context that is not an element is returned as is, before any predicate is
				// applied.
				if (!(current instanceof AttributeNode)) {
					nodes.addElement(current);
					return nodes;
				} else {
					TextBuffer p;
					context = (AttributeNode) current;
					// Climbs to the first ancestor that is not an AttributeNode, or to the topmost
					// element when the chain ends in null.
					while ((p = context.getParent()) instanceof AttributeNode) {
						context = (AttributeNode) p;
					}
					nodes.addElement(p != null ? p : context);
				}
			} else if (nodeTest.equals(".")) {
				nodes.addElement(current);
			}
		} // end selection

		// tests predicates
		if (predicates.size() > 0) {
			final VectorFilter filter = new VectorFilter();
			// Predicates apply in order, each to the previous result.
			for (int i = 0; i < predicates.size(); i++) {
				nodes = filter.filter(nodes, (String) predicates.elementAt(i));
			}
		}

		return nodes;
	}

	/**
	 * Release resources
	 */
	protected final void clear() {
		axis = null;
		nodeTest = null;
		namespace = null;
		predicateExpr = null;
		predicates.removeAllElements();
		// After this the instance cannot parse another step.
		predicates = null;
	}

	/**
	 * Collects elements deeper in the tree hierarchy
	 */
	private void collectDescendants(final TextBuffer current, final Vector result) {
		TextBuffer child;
		String str;

		// element
		final int n = current.size();
		for (int i = 0; i < n; i++) {
			if (current.getKind(i) == XmlPullParser.START_TAG) {
				child = (TextBuffer) current.getElement(i);
				str = ((AttributeNode) child).getName();
				// Only "*", the exact name and the prefixed name are tested here, so "node()" and
				// "text()" select nothing below the first level.
				if (nodeTest.equals("*") || nodeTest.equals(str) || str.equals(namespace + ":" + nodeTest)) {
					result.addElement(child);
				}
				collectDescendants(child, result);
			}
		}
	}
}
