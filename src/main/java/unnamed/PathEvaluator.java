/*
 * Evaluates a slash-separated location path against a context node and returns the matching items.
 * The path is first split into step strings in the shared `segments` list. One `LocationStep` is
 * then reused for every step. Each step's selections from all current nodes replace the node list
 * for the next step.
 */
package unnamed;

import java.util.Vector;

/**
 * Evaluates location path expressions, that is, collections of <CODE>LocationStep</CODE>'s
 */
public final class PathEvaluator {
	private static final PathEvaluator instance = new PathEvaluator();
	/**
	 * Shared through the singleton across calls; emptied after each evaluation and on failure so
	 * the next call starts clean.
	 */
	private Vector segments;

	public final Vector evaluate(final TextBuffer context, final String expression) {
		Vector nodes = null;

		int count = -1;
		String path = expression;
		try {
			if (segments == null) {
				segments = new Vector();
			}
			// get the segment count
			int start = 0;
			// A single leading slash becomes its own "/" step that selects the document root,
			// while a leading "//" stays on the first step so it parses as the descendant axis.
			if (!path.startsWith("//") && path.startsWith("/")) {
				segments.addElement("/");
				path = path.substring(1);
			}

			int end = 0;
			while (end < path.length() && end != -1) {
				end = path.indexOf("/", start);
				// A double slash: for "a//b", after "a" start is 2 and end is 2, so start backs up
				// to 1 and the step becomes "//b".
				if (end == start) {
					if (start > 0) {
						start--;
					} else if (end == 0) {
						end++;
					}
					end = path.indexOf("/", end + 1);
					segments.addElement(path.substring(start, end != -1 ? end : path.length()));
				} else {
					segments.addElement(path.substring(start, end != -1 ? end : path.length()));
				}
				start = end + 1;
			}
			// evaluate segments
			nodes = new Vector();

			nodes.addElement(context);
			final LocationStep step = new LocationStep();
			Vector temp;
			count = segments.size();
			temp = new Vector();
			// Duplicates are kept, so a node reached from two parents appears twice.
			for (int i = 0; i < count; i++) {
				step.parseStep((String) segments.elementAt(i));

				for (int j = 0; j < nodes.size(); j++) {
					Vector r;
					if ((r = step.select((TextBuffer) nodes.elementAt(j))) != null) {
						for (int k = 0; k < r.size(); k++) {
							temp.addElement(r.elementAt(k));
						}
						r.removeAllElements();
					}
				}

				nodes.removeAllElements();

				for (int j = 0; j < temp.size(); j++) {
					nodes.addElement(temp.elementAt(j));
				}

				temp.removeAllElements();
			}

			segments.removeAllElements();
			step.clear();
		} catch (final Exception e) {
			// Null, not an empty Vector, tells callers the expression failed.
			nodes = null;
			segments.removeAllElements();
			System.out.println("ERROR: p_expression= " + path + " size=" + count);
			e.printStackTrace();
		}

		return nodes;
	}

	public static PathEvaluator getInstance() {
		return instance;
	}
}
