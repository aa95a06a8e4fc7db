package unnamed;

public final class ExpressionParser {

	private ExpressionParser() {
	}

	/**
	 * Transforms an expression into an {@link ItemSource ItemSource}: a
	 * quoted or empty text (only when <code>item</code> is set), an integer
	 * constant, or an {@link Expression Expression}.
	 * @param expr The expression to parse.
	 * @param item <code>true</code> to only trim the expression and allow text
	 * values; <code>false</code> to remove all spaces and tabs first.
	 * @return The parsed value.
	 */
	protected static final ItemSource parse(String expr,
			final boolean item) {
		if (! item) expr = normalize(expr, ' ');
		else expr = expr.trim();

		expr = normalize(expr);

		try {
			if (item) {
				final int len;
				if ((len = expr.length()) == 0) return new TextValue("");
				if (expr.charAt(0) == '\'' &&
						expr.charAt(len - 1) == '\'' &&
						expr.indexOf("'", 1) == len - 1) {
					return new TextValue(expr.substring(1, len - 1));
				}
			}

			final int quickLookup = Integer.valueOf(expr);
			return new IntValue(quickLookup);
		} catch (final NumberFormatException e) {}

		if (expr.length() >= 2 &&
				expr.charAt(0) == '-' && ! Character.isDigit(expr.charAt(1))) {
			expr = "-1*" + expr.substring(1);
		}

		return new Expression(expr, item);
	}

	/**
	 * Strips one pair of enclosing parentheses, unless an operator is
	 * found outside of any parentheses.
	 */
	private static String normalize(final String expr) {
		if (expr.length() == 0) return expr;
		int level = 0;
		boolean operator = false;
		for (int i = 0; i < expr.length(); ++i) {
			if (expr.charAt(i) == '(') level++;
			else if (expr.charAt(i) == ')') level--;
			if (level == 0) {
				if (expr.charAt(i) == '+') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '-') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '*') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '/') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '^') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '%') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '=') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '>') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '<') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '>' && expr.charAt(i + 1) == '=') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '<' && expr.charAt(i + 1) == '=') {
					operator = true;
					break;
				} else if (expr.charAt(i) == '!' &&
						i + 1 < expr.length() &&
						expr.charAt(i + 1) == '=') {
					operator = true;
					break;
				} else if (expr.charAt(i) == 'a' &&
						i + 2 < expr.length() &&
						expr.charAt(i + 1) == 'n' &&
						expr.charAt(i + 2) == 'd') {
					operator = true;
					break;
				} else if (expr.charAt(i) == 'x' &&
						i + 2 < expr.length() &&
						expr.charAt(i + 1) == 'o' &&
						expr.charAt(i + 2) == 'r') {
					operator = true;
					break;
				} else if (expr.charAt(i) == 'o' &&
						i + 1 < expr.length() &&
						expr.charAt(i + 1) == 'r') {
					operator = true;
					break;
				}
			}
		}
		if (operator) return expr;
		int left = 0, right = 0;
		if (expr.charAt(0) == '(')
			left++;
		if (expr.charAt(expr.length() - 1) == ')')
			right++;
		if ((left = Math.min(left, right)) > 0) {
			return expr.substring(0, expr.length() - left)
					.substring(left);
		}
		return expr;
	}

	private static String normalize(final String expr, final char replace) {
		if (expr.indexOf(replace) == -1 &&
				expr.indexOf('\t') == -1) {
			return expr;
		}
		final StringBuffer buffer = new StringBuffer(expr.length());
		for (int i = 0; i < expr.length(); ++i) {
			final char ch = expr.charAt(i);
			if (ch == ' ' || ch == '\t') continue;
			buffer.append(ch);
		}
		return buffer.toString();
	}
}
