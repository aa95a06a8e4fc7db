package unnamed;

import java.util.Vector;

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
	protected final void parseStep(final String __stepExpr) {
		String stepExpr;
		int n = 0;
		predicateExpr = null;
		namespace = null;
		predicates.removeAllElements();

		// Split the step expression to the
		// - Action's part and the
		// - Predicate expression part

		if ((n = __stepExpr.indexOf("[")) != -1) {
			predicateExpr = __stepExpr.substring(n + 1, __stepExpr.lastIndexOf(']'));
			stepExpr = __stepExpr.substring(0, n);
			// collect each bracketed predicate
			int close = predicateExpr.indexOf("]");
			int open;
			while (close != -1 && (open = predicateExpr.indexOf("[", close + 1)) != -1) {
				predicates.addElement(predicateExpr.substring(0, close));
				predicateExpr = predicateExpr.substring(open + 1);
				close = predicateExpr.indexOf("]");
			}
			predicates.addElement(predicateExpr);
		} else {
			stepExpr = __stepExpr;
		}

		// extract the axis and the node test
		// % .. parent::
		// % . <nodeTest>
		// % <nodeTest> child::
		// % @<nodeTest> attribute::

		axis = "";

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
			nodeTest = nodeTest.substring(n + 1);
		}
	}

	/**
	 * Selects the nodes satisfying this location step
	 *
	 */
	protected final Vector select(final TextBuffer __context) {
		AttributeNode context;
		AttributeNode child;
		Vector nodes = new Vector();
		String str;

		// child axis
		if ((this.axis.equals("child") || this.axis.equals("descendant")) && (__context != null)) {
			final int n = __context.size();
			for (int i = 0; i < n; i++) {
				// process only elements
				if (__context.getKind(i) == 2) {
					child = (AttributeNode) __context.getElement(i);
					str = child.getValue();
					// the parser keeps an element's prefix in its name ("ns:item")
					if (this.nodeTest.equals("*") || this.nodeTest.equals(str) || this.nodeTest.equals("node()")
							|| str.equals(this.namespace + ":" + this.nodeTest)) {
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
				} else if (__context.getKind(i) == 4) {
					// text node
					if (nodeTest.equals("text()")) {
						nodes.addElement(__context.getText(i));
					}
				}
			}
		}

		// parent axis
		if (axis.equals("parent") && (__context instanceof AttributeNode)) {
			context = (AttributeNode) __context;
			nodes.addElement((context.getParent()));
		}

		// attribute axis
		String str2;
		if (axis.equals("attribute") && (__context != null)) {
			context = (AttributeNode) __context;
			if ((str2 = context.getAttributeValue("", nodeTest)) != null) {
				nodes.addElement(str2);
			}

		}

		// ********** no axis
		if (axis.equals("")) {
			// slash node()
			if (nodeTest.equals("/")) {
				if (!(__context instanceof AttributeNode)) {
					nodes.addElement(__context);
					return nodes;
				} else {
					TextBuffer p;
					context = (AttributeNode) __context;
					while ((p = context.getParent()) instanceof AttributeNode) {
						context = (AttributeNode) p;
					}
					nodes.addElement(p != null ? p : context);
				}
			} else if (nodeTest.equals(".")) {
				nodes.addElement(__context);
			}
		} // end selection

		// tests predicates
		if (predicates.size() > 0) {
			final VectorFilter filter = new VectorFilter();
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
		predicates = null;
	}

	/**
	 * Collects elements deeper in the tree hierarchy
	 */
	private void collectDescendants(final TextBuffer __context, final Vector __nodes) {
		TextBuffer child;
		String str;

		// element
		final int n = __context.size();
		for (int i = 0; i < n; i++) {
			if (__context.getKind(i) == 2) {
				child = (TextBuffer) __context.getElement(i);
				str = ((AttributeNode) child).getValue();
				if (nodeTest.equals("*") || nodeTest.equals(str) || str.equals(namespace + ":" + nodeTest)) {
					__nodes.addElement(child);
				}
				collectDescendants(child, __nodes);
			}
		}
	}
}
