package unnamed;

// single generic name/value attribute of an element
// (attr = "value")
public final class Attribute extends Resource {
	// the textual value of this attribute
	protected String value = "";

	// create a new named attribute with an empty value
	public Attribute(String name) {
		this.name = name;
	}

	// resolve the attribute value as an int
	public final int getIntValue() {
		try {
			// A null or non-numeric value gives Integer.MAX_VALUE; BaseElement uses -1 for a
			// missing attribute, so the two cases stay apart.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	// the textual value of this attribute
	public final String getValue() {
		return value;
	}

	public final void dispose() {
		// After this the attribute is unusable; getIntValue then returns Integer.MAX_VALUE.
		value = null;
		name = null;
	}
}
