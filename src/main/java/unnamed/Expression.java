package unnamed;

/**
 * An expression split at its operator into operands. If it can't be parsed
 * and refers to an item, it is kept as a literal label instead.
 */
public final class Expression implements ItemSource {
	private ItemSource[] operands;
	private ExprNode operator;
	private String literal;

	protected Expression(final String expr, final boolean item) {
		try {
			// Logic is tried before comparison, and comparison before arithmetic. The
			// looser-binding operator therefore becomes the root and is evaluated last.
			if (ExpressionParser.hasLogicOperator(expr)) {
				operator = ExpressionParser.parseLogical(expr);
			} else if (ExpressionParser.hasComparisonOperator(expr)) {
				operator = ExpressionParser.parseComparison(expr);
			} else operator = null;
			if (operator == null) {
				operator = ExpressionParser.parseArithmetic(expr);
			}
			operands = operator.splitOperands(expr);
		} catch (final Exception e) {
			if (item) literal = expr;
		}
	}

	public final int getIntValue() {
		// A label counts as 1 when it is non-empty, and 0 when it is empty or absent.
		if (operator != null) return operator.evaluate(operands);
		else if (literal == null || literal.equals("")) return 0;
		else return 1;
	}

	public final String getText() {
		return literal;
	}

	public final int getKind() {
		// 2 marks a label
		if (literal == null) return 0;
		else return 2;
	}
}
