package unnamed;

/**
 * A logical operator: 30 and, 31 or, 33 xor on both sides, 32 not on the
 * right side. A side holds when its value is not 0.
 */
public final class LogicOp extends ExprNode {

	protected LogicOp(int splitIndex, int type) {
		super(splitIndex, type);
	}

	/**
	 * Skips the whole keyword after splitIndex: "or" is two characters, and "and", "xor" and "not"
	 * are three.
	 */
	public final ItemSource[] splitOperands(final String expr) {
		// "or" is two characters long, the others three
		int len = (type == 31) ? 2 : 3;
		return new ItemSource[] {
				ExpressionParser.parse(expr.substring(0, splitIndex), true),
				ExpressionParser.parse(expr.substring(splitIndex + len), true)
		};
	}

	public final int evaluate(final ItemSource[] operands) {
		// Both sides are always evaluated; there is no short-circuit.
		boolean left = operands[0].getIntValue() != 0;
		boolean right = operands[1].getIntValue() != 0;
		boolean expr;
		switch (type) {
		case 30:
			expr = left && right;
			break;
		case 31:
			expr = left || right;
			break;
		case 33:
			expr = left != right;
			break;
		// Type 32 ignores the left side. Any unknown type also ends up here.
		default:
			expr = !right;
		}
		return expr ? 1 : 0;
	}
}
