/*
 * Evaluates an integer expression. The constructor rewrites "mod" and "div" as % and / and parses
 * the text once with ExpressionParser; each evaluate call then reads the compiled result's integer
 * value.
 */
package unnamed;

public final class ExpressionEvaluator {
	private ItemSource compiled;

	public ExpressionEvaluator(String expr, boolean item) {
		expr = replaceAll("mod", '%', expr);
		expr = replaceAll("div", '/', expr);

		compiled = ExpressionParser.parse(expr, item);
	}

	public final int evaluate() {
		return compiled.getIntValue();
	}

	// replaces every occurrence of what in str by the given character
	private static String replaceAll(String what, char with,
			String str) {
		int len = what.length();

		int d;
		if ((d = str.indexOf(what)) != -1) {

			StringBuffer sb = new StringBuffer();

			do {
				sb.append(str.substring(0, d)).append(with);

				str = str.substring(d + len);
				d = str.indexOf(what);

			} while (d != -1);
			sb.append(str);
			str = sb.toString();
		}

		return str;
	}

}
