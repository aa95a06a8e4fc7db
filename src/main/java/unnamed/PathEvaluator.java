package unnamed;

import java.util.Vector;

/**
 * Evaluates location path expressions, that is, collections of <CODE>LocationStep</CODE>'s
 */
public final class PathEvaluator {
	private static final PathEvaluator instance = new PathEvaluator();
	private Vector segments;

	public final Vector evaluate(final TextBuffer context, final String expression) {
		Vector nodes = null;

		int count = -1;
		String p_expression;
		p_expression = expression;
		try {
			if (segments == null) {
				segments = new Vector();
			}
			// get the segment count
			int start = 0;
			if (!p_expression.startsWith("//") && p_expression.startsWith("/")) {
				segments.addElement("/");
				p_expression = p_expression.substring(1);
			}

			int end = 0;
			while (end < p_expression.length() && end != -1) {
				end = p_expression.indexOf("/", start);
				if (end == start) {
					if (start > 0) {
						start--;
					} else if (end == 0) {
						end++;
					}
					end = p_expression.indexOf("/", end + 1);
					segments.addElement(p_expression.substring(start, end != -1 ? end : p_expression.length()));
				} else {
					segments.addElement(p_expression.substring(start, end != -1 ? end : p_expression.length()));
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
			for (int i = 0; i < count; i++) {
				step.parseStep((String) segments.elementAt(i));

				for (int j = 0; j < nodes.size(); j++) {
					Vector r;
					if ((r = step.select((TextBuffer) nodes.elementAt(j))) != null) {
						for (int __j = 0; __j < r.size(); __j++) {
							temp.addElement(r.elementAt(__j));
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
			nodes = null;
			segments.removeAllElements();
			System.out.println("ERROR: p_expression= " + p_expression + " size=" + count);
			e.printStackTrace();
		}

		return nodes;
	}

	public static PathEvaluator getInstance() {
		return instance;
	}
}
