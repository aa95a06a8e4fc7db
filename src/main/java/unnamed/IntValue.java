/*
 * Wraps a fixed int as an ItemSource whose text is its decimal form and whose kind is 1.
 */
package unnamed;

public final class IntValue implements ItemSource {

	private int value;

	protected IntValue(int value) {
		this.value = value;
	}

	public final int getIntValue() {
		return value;
	}

	public final String getText() {
		return String.valueOf(value);
	}

	public final int getKind() {
		return 1;
	}
}
