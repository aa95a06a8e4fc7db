/*
 * Holds mutable style defaults: sizes, indent, decimal separator, an enabled flag and an offset.
 */
package unnamed;

public final class StyleSettings {
	public int defaultWidth = 10;
	public int defaultHeight = 30;

	public int fontSize = 16;
	public int indent = 0;

	public char decimalSeparator = '.';
	public boolean enabled = true;
	public char nullChar = 0;
	public int offset = 0;
}
