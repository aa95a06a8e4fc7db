/*
 * Turns expression strings into ItemSource values using static methods only. parse cleans up the
 * string and returns a text value, an integer constant or an Expression. Expression calls
 * hasLogicOperator and hasComparisonOperator to choose which parse method finds the top-level
 * operator. That method returns a node holding the split index and a numeric type code.
 * ComparisonOperator.splitOperands calls parse again on each side, so nested expressions are built
 * by recursion.
 */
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
		// With item false, every space and tab is removed, so " 1 + 2 " becomes "1+2". With item
		// true the string is only trimmed, so spaces inside quoted text are kept.
		if (! item) expr = normalize(expr, ' ');
		else expr = expr.trim();

		// Parentheses are stripped after whitespace handling, so "(1+2)" becomes "1+2", while
		// "(1)+(2)" is left as it is because its '+' sits outside all parentheses.
		expr = normalize(expr);

		try {
			if (item) {
				final int len;
				if ((len = expr.length()) == 0) return new TextValue("");
				// The text counts as quoted only when its first quote after index 0 is the last
				// character. "'abc'" yields the text abc, while "'a'='b'" has a quote at index 2,
				// so it falls through and is parsed as a comparison.
				if (expr.charAt(0) == '\'' &&
						expr.charAt(len - 1) == '\'' &&
						expr.indexOf("'", 1) == len - 1) {
					return new TextValue(expr.substring(1, len - 1));
				}
			}

			// Integer.valueOf throws NumberFormatException for anything that is not a plain
			// integer. That is caught, and parsing falls through to the expression branch. "-5" is
			// still accepted here as a constant.
			final int quickLookup = Integer.valueOf(expr);
			return new IntValue(quickLookup);
		} catch (final NumberFormatException e) {}

		// A leading minus before a non-digit is turned into a multiplication, so "-x" becomes
		// "-1*x". "-5+3" is not rewritten, because parseArithmetic already ignores a minus at
		// index 0.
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
		// Returning early on empty input also protects the charAt(0) calls below.
		if (expr.length() == 0) return expr;
		// level counts open parentheses. Only characters met while it is zero count as operators.
		// level is updated before the check, so a ')' that closes back to depth zero is itself
		// checked, and it is not an operator.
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
		// At most one character is removed at each end, and only when both ends are parentheses.
		// "((7))" therefore becomes "(7)" in one call.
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
		// The loop drops every space and tab. The early return above copies nothing when neither
		// the replace character nor a tab occurs.
		final StringBuffer buffer = new StringBuffer(expr.length());
		for (int i = 0; i < expr.length(); ++i) {
			final char ch = expr.charAt(i);
			if (ch == ' ' || ch == '\t') continue;
			buffer.append(ch);
		}
		return buffer.toString();
	}

	/**
	 * Following methods to check whether any sub strings are found in input
	 * String.
	 */
	private static final String[] COMPARISON_OPS = {"!=", "=", "<", ">", "<=", ">="};
	private static final String[] LOGIC_OPS = {"and", "or", "not", "xor"};

	/**
	 * A plain substring search: "and", "or", "not" or "xor" found anywhere, inside parentheses or
	 * within a longer word, returns true.
	 */
	protected static boolean hasLogicOperator(String expr) {
		int length = LOGIC_OPS.length;
		for (int index = 0; index < length; index++) {
			if (expr.indexOf(LOGIC_OPS[index]) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Since "=" is in the list, it also matches inside "!=", "<=" and ">=".
	 */
	protected static boolean hasComparisonOperator(String expr) {
		int length = COMPARISON_OPS.length;
		for (int index = 0; index < length; index++) {
			if (expr.indexOf(COMPARISON_OPS[index]) != -1) {
				return true;
			}
		}
		return false;
	}

	protected static final ExprNode parseArithmetic(String expr) {
		/** Used to find the top level operator. */
		int plusIndex = -1;
		int minusIndex = -1;
		int multIndex = -1;
		int divIndex = -1;
		int modIndex = -1;
		int parenDepth = 0;
		int index;
		int length = expr.length();

		for (index = 0; index < length; index++) {
			if (expr.charAt(index) == '(') {
				parenDepth++;
			} else if (expr.charAt(index) == ')') {
				parenDepth--;
			} else if (parenDepth == 0) {
				if (expr.charAt(index) == '+') {
					plusIndex = index;
				} else if (expr.charAt(index) == '-') {
					// a minus first or directly after another operator is a sign
					if (index > 0 && "+-*/%".indexOf(expr.charAt(index - 1)) == -1) {
						minusIndex = index;
					}
				} else if (expr.charAt(index) == '*') {
					multIndex = index;
				} else if (expr.charAt(index) == '/') {
					divIndex = index;
				} else if (expr.charAt(index) == '%') {
					modIndex = index;
				}
			}
		}
		/**
		 * Return the last top level operator of the lowest precedence level
		 * found, so that each level evaluates from left to right.
		 */
		if (plusIndex > minusIndex) {
			return new ExprNode(plusIndex, 1);
		} else if (minusIndex > -1) {
			return new ExprNode(minusIndex, 2);
		} else if (multIndex > divIndex && multIndex > modIndex) {
			return new ExprNode(multIndex, 3);
		} else if (divIndex > modIndex) {
			return new ExprNode(divIndex, 4);
		} else if (modIndex > -1) {
			return new ExprNode(modIndex, 0);
		} else {
			throw new RuntimeException("Unable to parse expression: " + expr);
		}
	}

	/**
	 * Two-character operators are checked first and their second character is skipped. For "a<=b",
	 * index 1 becomes <= with type 19, and the '=' is never recorded on its own. The first
	 * occurrence of each operator is kept, and the result follows the fixed order < > = != <= >=
	 * rather than position. It returns null when nothing is found, and Expression then falls back
	 * to parseArithmetic.
	 */
	protected static final ExprNode parseComparison(String expr) {
		/** Used to find a top level Comparison operator. */
		int lThanIndex = -1;
		int gThanIndex = -1;
		int equalIndex = -1;
		int notEqualIndex = -1;
		int lThanEqualIndex = -1;
		int gThanEqualIndex = -1;
		int parenDepth = 0;
		int index;
		int length = expr.length();

		for (index = 0; index < length; index++) {
			if (expr.charAt(index) == '(') {
				parenDepth++;
			} else if (expr.charAt(index) == ')') {
				parenDepth--;
			} else if (parenDepth == 0) {
				if (expr.charAt(index) == '!' && expr.charAt(index + 1) == '=') {
					if (notEqualIndex == -1) {
						notEqualIndex = index;
					}
					index++;
				} else if (expr.charAt(index) == '<' && expr.charAt(index + 1) == '=') {
					if (lThanEqualIndex == -1) {
						lThanEqualIndex = index;
					}
					index++;
				} else if (expr.charAt(index) == '>' && expr.charAt(index + 1) == '=') {
					if (gThanEqualIndex == -1) {
						gThanEqualIndex = index;
					}
					index++;
				}
				else if (expr.charAt(index) == '<') {
					if (lThanIndex == -1) {
						lThanIndex = index;
					}
				} else if (expr.charAt(index) == '>') {
					if (gThanIndex == -1) {
						gThanIndex = index;
					}
				} else if (expr.charAt(index) == '=') {
					if (equalIndex == -1) {
						equalIndex = index;
					}
				}
			}
		}
		/**
		 * Return the first top level comparison operator found, in fixed
		 * priority order.
		 */
		if (lThanIndex > -1) {
			return new ComparisonOperator(lThanIndex, 15);
		} else if (gThanIndex > -1) {
			return new ComparisonOperator(gThanIndex, 16);
		} else if (equalIndex > -1) {
			return new ComparisonOperator(equalIndex, 17);
		} else if (notEqualIndex > -1) {
			return new ComparisonOperator(notEqualIndex, 18);
		} else if (lThanEqualIndex > -1) {
			return new ComparisonOperator(lThanEqualIndex, 19);
		} else if (gThanEqualIndex > -1) {
			return new ComparisonOperator(gThanEqualIndex, 20);
		}
		return null;
	}

	/**
	 * Keywords are matched letter by letter at depth zero, and the index jumps past the rest of
	 * each match. At the 'x' of "xor" the "or" test fails, so "xor" is taken whole and its "or" is
	 * skipped. The first occurrence of each keyword is kept.
	 */
	protected static final ExprNode parseLogical(String expr) {
		/** Used to find a top level logical operator. */
		int andIndex = -1;
		int orIndex = -1;
		int notIndex = -1;
		int xorIndex = -1;
		int parenDepth = 0;
		int index;
		int length = expr.length();

		for (index = 0; index < length; index++) {
			if (expr.charAt(index) == '(') {
				parenDepth++;
			} else if (expr.charAt(index) == ')') {
				parenDepth--;
			} else if (parenDepth == 0) {
				if (expr.charAt(index) == 'a' && index + 2 < length && expr.charAt(index + 1) == 'n' && expr.charAt(index+2) == 'd') {
					if (andIndex == -1) {
						andIndex = index;
					}
					index += 2;
				} else if (expr.charAt(index) == 'o' && index + 1 < length && expr.charAt(index + 1) == 'r') {
					if (orIndex == -1) {
						orIndex = index;
					}
					index++;
				} else if (expr.charAt(index) == 'n' && index + 2 < length && expr.charAt(index + 1) == 'o' && expr.charAt(index+2) == 't') {
					if (notIndex == -1) {
						notIndex = index;
					}
					index += 2;
				} else if (expr.charAt(index) == 'x' && index + 2 < length && expr.charAt(index + 1) == 'o' && expr.charAt(index+2) == 'r') {
					if (xorIndex == -1) {
						xorIndex = index;
					}
					index += 2;
				}
			}
		}

		// Among and, or and xor, the one that occurs furthest right wins; "not" is used only when
		// none of them is found. In "p and q or r", and is at 2 and or is at 8, so the split is at
		// 8 with type 31.
		if (andIndex > -1 && andIndex > orIndex && andIndex > xorIndex) {
			return new LogicOp(andIndex, 30);
		} else if (orIndex > -1 && orIndex > xorIndex && orIndex > andIndex) {
			return new LogicOp(orIndex, 31);
		} else if (xorIndex > -1 && xorIndex > orIndex && xorIndex > andIndex) {
			return new LogicOp(xorIndex, 33);
		} else if (notIndex > -1) {
			return new LogicOp(notIndex, 32);
		}

		return null;
	}
}
