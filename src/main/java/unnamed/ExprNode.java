package unnamed;

/**
 * An arithmetic operator found at <code>splitIndex</code> of its expression:
 * type 1 +, 2 -, 3 *, 4 /, 0 %.
 */
public class ExprNode {
	protected int splitIndex;
	protected int type;

	protected ExprNode(int splitIndex, int type) {
		this.splitIndex = splitIndex;
		this.type = type;
	}

	/**
	 * Splits the expression at the operator; both sides are parsed into
	 * their own evaluation branches.
	 */
	public ItemSource[] splitOperands(final String expr) {
		// The operator is one character wide, so the right side starts at splitIndex + 1.
		return new ItemSource[] {
				ExpressionParser.parse(expr.substring(0, splitIndex), true),
				ExpressionParser.parse(expr.substring(splitIndex + 1), true)
		};
	}

	/**
	 * Operands are the left and right parsed sides in that order. Types 4 and 0 use integer
	 * division, so a zero right side throws ArithmeticException; any type other than 1 to 4 falls
	 * through to %.
	 */
	public int evaluate(final ItemSource[] operands) {
		int left = operands[0].getIntValue();
		int right = operands[1].getIntValue();
		switch (type) {
		case 1:
			return left + right;
		case 2:
			return left - right;
		case 3:
			return left * right;
		case 4:
			return left / right;
		default:
			return left % right;
		}
	}
}
