package unnamed;

// one real number, worked on in place by the shape painter to find
// the corners of thick lines
public final class Geometry {
	private double value;

	public final void setValue(int n) {
		value = n;
	}

	public final void copyFrom(Geometry other) {
		value = other.value;
	}

	public final void add(int n) {
		value += n;
	}

	public final void multiply(int n) {
		value *= n;
	}

	// value / n
	public final void divide(int n) {
		value /= n;
	}

	// n / value
	public final void divideInto(int n) {
		value = n / value;
	}

	public final void sine() {
		value = Math.sin(value);
	}

	public final void cosine() {
		value = Math.cos(value);
	}

	// CLDC has no Math.atan: halve the angle twice, then sum the series
	public final void arcTangent() {
		double x = value / (1 + Math.sqrt(1 + value * value));
		x = x / (1 + Math.sqrt(1 + x * x));
		double x2 = x * x;
		value = 4 * x * (1 - x2 / 3 + x2 * x2 / 5 - x2 * x2 * x2 / 7);
	}

	public final int toInt() {
		return (int) value;
	}
}
