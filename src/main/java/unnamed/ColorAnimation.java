/*
 * Parses each vector element as a hexadecimal integer, so "ff0000" becomes 16711680, and hands the
 * resulting floats to setValues.
 */
package unnamed;

import java.util.Vector;

public final class ColorAnimation extends AnimateBase {

	protected ColorAnimation(MainController app) {
		super(app, "AnimateColor");
	}

	protected final void parseValues(Vector values) {
		float[] floatValues = new float[values.size()];
		for (int i = 0, n = floatValues.length; i < n; ++i) {
			try {
				floatValues[i] = Integer.parseInt(
						(String) values.elementAt(i), 16);
			} catch (Exception e) {
				// Any cast or parse failure stores 0 instead.
				floatValues[i] = 0;
			}
		}
		setValues(floatValues);
	}
}
