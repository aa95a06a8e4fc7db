package unnamed;

// pair of (int index, String label)
public final class IntStringPair {
	// integer index component
	protected int index;
	// string label component
	protected String label;

	// construct a new (int, string) pair
	IntStringPair(int index, String label) {
		this.index = index;
		this.label = label;
	}
}
