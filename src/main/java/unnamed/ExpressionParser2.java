package unnamed;

/**
 * Following methods to check whether any sub strings are found in input
 * String.
 */
public final class ExpressionParser2 {

	private static final String[] COMPARISON_OPS = {"!=", "=", "<", ">", "<=", ">="};
	private static final String[] LOGIC_OPS = {"and", "or", "not", "xor"};

	protected static boolean hasLogicOperator(String v_evalStr) {
		int m_length = LOGIC_OPS.length;
		for (int m_index = 0; m_index < m_length; m_index++) {
			if (v_evalStr.indexOf(LOGIC_OPS[m_index]) != -1) {
				return true;
			}
		}
		return false;
	}

	protected static boolean hasComparisonOperator(String v_evalStr) {
		int m_length = COMPARISON_OPS.length;
		for (int m_index = 0; m_index < m_length; m_index++) {
			if (v_evalStr.indexOf(COMPARISON_OPS[m_index]) != -1) {
				return true;
			}
		}
		return false;
	}

	private ExpressionParser2() {}

	protected static final ExprNode parseArithmetic(String v_evalStr) {
		/** Used to find the top level operator. */
		int m_plusIndex = -1;
		int m_minusIndex = -1;
		int m_multIndex = -1;
		int m_divIndex = -1;
		int m_modIndex = -1;
		int m_parenDepth = 0;
		int m_index;
		int m_length = v_evalStr.length();

		for (m_index = 0; m_index < m_length; m_index++) {
			if (v_evalStr.charAt(m_index) == '(') {
				m_parenDepth++;
			} else if (v_evalStr.charAt(m_index) == ')') {
				m_parenDepth--;
			} else if (m_parenDepth == 0) {
				if (v_evalStr.charAt(m_index) == '+') {
					m_plusIndex = m_index;
				} else if (v_evalStr.charAt(m_index) == '-') {
					// a minus first or directly after another operator is a sign
					if (m_index > 0 && "+-*/%".indexOf(v_evalStr.charAt(m_index - 1)) == -1) {
						m_minusIndex = m_index;
					}
				} else if (v_evalStr.charAt(m_index) == '*') {
					m_multIndex = m_index;
				} else if (v_evalStr.charAt(m_index) == '/') {
					m_divIndex = m_index;
				} else if (v_evalStr.charAt(m_index) == '%') {
					m_modIndex = m_index;
				}
			}
		}
		/**
		 * Return the last top level operator of the lowest precedence level
		 * found, so that each level evaluates from left to right.
		 */
		if (m_plusIndex > m_minusIndex) {
			return new ExprNode(m_plusIndex, 1);
		} else if (m_minusIndex > -1) {
			return new ExprNode(m_minusIndex, 2);
		} else if (m_multIndex > m_divIndex && m_multIndex > m_modIndex) {
			return new ExprNode(m_multIndex, 3);
		} else if (m_divIndex > m_modIndex) {
			return new ExprNode(m_divIndex, 4);
		} else if (m_modIndex > -1) {
			return new ExprNode(m_modIndex, 0);
		} else {
			throw new RuntimeException("Unable to parse expression: " + v_evalStr);
		}
	}

	protected static final ExprNode parseComparison(String v_evalStr) {
		/** Used to find a top level Comparison operator. */
		int m_lThanIndex = -1;
		int m_gThanIndex = -1;
		int m_equalIndex = -1;
		int m_notEqualIndex = -1;
		int m_lThanEqualIndex = -1;
		int m_gThanEqualIndex = -1;
		int m_parenDepth = 0;
		int m_index;
		int m_length = v_evalStr.length();

		for (m_index = 0; m_index < m_length; m_index++) {
			if (v_evalStr.charAt(m_index) == '(') {
				m_parenDepth++;
			} else if (v_evalStr.charAt(m_index) == ')') {
				m_parenDepth--;
			} else if (m_parenDepth == 0) {
				if (v_evalStr.charAt(m_index) == '!' && v_evalStr.charAt(m_index + 1) == '=') {
					if (m_notEqualIndex == -1) {
						m_notEqualIndex = m_index;
					}
					m_index++;
				} else if (v_evalStr.charAt(m_index) == '<' && v_evalStr.charAt(m_index + 1) == '=') {
					if (m_lThanEqualIndex == -1) {
						m_lThanEqualIndex = m_index;
					}
					m_index++;
				} else if (v_evalStr.charAt(m_index) == '>' && v_evalStr.charAt(m_index + 1) == '=') {
					if (m_gThanEqualIndex == -1) {
						m_gThanEqualIndex = m_index;
					}
					m_index++;
				}
				else if (v_evalStr.charAt(m_index) == '<') {
					if (m_lThanIndex == -1) {
						m_lThanIndex = m_index;
					}
				} else if (v_evalStr.charAt(m_index) == '>') {
					if (m_gThanIndex == -1) {
						m_gThanIndex = m_index;
					}
				} else if (v_evalStr.charAt(m_index) == '=') {
					if (m_equalIndex == -1) {
						m_equalIndex = m_index;
					}
				}
			}
		}
		/**
		 * Return the first top level comparison operator found, in fixed
		 * priority order.
		 */
		if (m_lThanIndex > -1) {
			return new ComparisonOperator(m_lThanIndex, 15);
		} else if (m_gThanIndex > -1) {
			return new ComparisonOperator(m_gThanIndex, 16);
		} else if (m_equalIndex > -1) {
			return new ComparisonOperator(m_equalIndex, 17);
		} else if (m_notEqualIndex > -1) {
			return new ComparisonOperator(m_notEqualIndex, 18);
		} else if (m_lThanEqualIndex > -1) {
			return new ComparisonOperator(m_lThanEqualIndex, 19);
		} else if (m_gThanEqualIndex > -1) {
			return new ComparisonOperator(m_gThanEqualIndex, 20);
		}
		return null;
	}

	protected static final ExprNode parseLogical(String v_evalStr) {
		/** Used to find a top level logical operator. */
		int m_andIndex = -1;
		int m_orIndex = -1;
		int m_notIndex = -1;
		int m_xorIndex = -1;
		int m_parenDepth = 0;
		int m_index;
		int m_length = v_evalStr.length();

		for (m_index = 0; m_index < m_length; m_index++) {
			if (v_evalStr.charAt(m_index) == '(') {
				m_parenDepth++;
			} else if (v_evalStr.charAt(m_index) == ')') {
				m_parenDepth--;
			} else if (m_parenDepth == 0) {
				if (v_evalStr.charAt(m_index) == 'a' && m_index + 2 < m_length && v_evalStr.charAt(m_index + 1) == 'n' && v_evalStr.charAt(m_index+2) == 'd') {
					if (m_andIndex == -1) {
						m_andIndex = m_index;
					}
					m_index += 2;
				} else if (v_evalStr.charAt(m_index) == 'o' && m_index + 1 < m_length && v_evalStr.charAt(m_index + 1) == 'r') {
					if (m_orIndex == -1) {
						m_orIndex = m_index;
					}
					m_index++;
				} else if (v_evalStr.charAt(m_index) == 'n' && m_index + 2 < m_length && v_evalStr.charAt(m_index + 1) == 'o' && v_evalStr.charAt(m_index+2) == 't') {
					if (m_notIndex == -1) {
						m_notIndex = m_index;
					}
					m_index += 2;
				} else if (v_evalStr.charAt(m_index) == 'x' && m_index + 2 < m_length && v_evalStr.charAt(m_index + 1) == 'o' && v_evalStr.charAt(m_index+2) == 'r') {
					if (m_xorIndex == -1) {
						m_xorIndex = m_index;
					}
					m_index += 2;
				}
			}
		}

		if (m_andIndex > -1 && m_andIndex > m_orIndex && m_andIndex > m_xorIndex) {
			return new LogicOp(m_andIndex, 30);
		} else if (m_orIndex > -1 && m_orIndex > m_xorIndex && m_orIndex > m_andIndex) {
			return new LogicOp(m_orIndex, 31);
		} else if (m_xorIndex > -1 && m_xorIndex > m_orIndex && m_xorIndex > m_andIndex) {
			return new LogicOp(m_xorIndex, 33);
		} else if (m_notIndex > -1) {
			return new LogicOp(m_notIndex, 32);
		}

		return null;
	}
}
