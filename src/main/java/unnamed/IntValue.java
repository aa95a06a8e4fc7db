package unnamed;

public final class IntValue implements ItemSource {

	private int m_value;

	protected IntValue(int value) {
		m_value = value;
	}

	public final int getCount() {
		return m_value;
	}

	public final String getLabel() {
		return String.valueOf(m_value);
	}

	public final int getIndex() {
		return 1;
	}
}
