package unnamed;

/**
 * Implementation of comparison operators. Unlike an arithmetic operator, a
 * comparison operator can operate on non-numeric data as well.
 */
public final class ComparisonOperator extends ExprNode {

	protected ComparisonOperator(int splitIndex, int opType) {
		super(splitIndex, opType);
	}

	/**
	 * Splits the expression at the operator. Both sides are trimmed and
	 * recursively parsed into their own evaluation branches.
	 */
	public final ItemSource[] splitOperands(final String expr) {
		// The operator starts at splitIndex and is one or two characters long, so the right
		// operand starts after it. For "a<=b", splitIndex is 1 and len is 2, giving "a" and "b".
		int len = 1;
		// !=, <= and >= are two characters long
		if (type == 18 || type == 19
				|| type == 20) len = 2;
		return new ItemSource[] {
				ExpressionParser.parse(expr.substring(0, splitIndex), true),
				ExpressionParser.parse(
						expr.substring(splitIndex + len),
						true)
		};
	}

	/**
	 * Evaluates comparisons with respect to the following rules: If either
	 * side is a label, then make a case-sensitive comparison of the two
	 * labels; otherwise make a numeric comparison of the two values.
	 */
	public final int evaluate(final ItemSource[] operands) {
		boolean expr = false;
		// Any exception while comparing is printed, and the comparison then counts as false (0).
		try {
			// 2 marks a label
			if (operands[0].getKind() != 2
					&& operands[1].getKind() != 2) {
				switch (type) {
				case 15:
					expr = operands[0].getIntValue() < operands[1].getIntValue();
					break;
				case 16:
					expr = operands[0].getIntValue() > operands[1].getIntValue();
					break;
				case 17:
					expr = operands[0].getIntValue() == operands[1].getIntValue();
					break;
				case 18:
					expr = operands[0].getIntValue() != operands[1].getIntValue();
					break;
				case 19:
					expr = operands[0].getIntValue() <= operands[1].getIntValue();
					break;
				case 20:
					expr = operands[0].getIntValue() >= operands[1].getIntValue();
					break;
				default:
					throw new RuntimeException("Unknown type: " + type);
				}
			} else {
				// Labels are compared with String.compareTo, which orders by character code. This
				// is case-sensitive, so "B" < "a".
				switch (type) {
				case 15:
					expr = operands[0].getText().compareTo(
							operands[1].getText()) < 0;
					break;
				case 16:
					expr = operands[0].getText().compareTo(
							operands[1].getText()) > 0;
					break;
				case 17:
					expr = operands[0].getText().equals(operands[1].getText());
					break;
				case 18:
					expr = !operands[0].getText().equals(
							operands[1].getText());
					break;
				case 19:
					expr = operands[0].getText().compareTo(
							operands[1].getText()) <= 0;
					break;
				case 20:
					expr = operands[0].getText().compareTo(
							operands[1].getText()) >= 0;
					break;
				default:
					throw new RuntimeException("Unknown type: " + type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True becomes 1 and false becomes 0, like the numeric result of other nodes.
		return expr ? 1 : 0;
	}
}
