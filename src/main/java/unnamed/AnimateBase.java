/*
 * Holds keyframe animation data parsed from string attributes and computes a value for a given
 * time. setAttribute turns the space-separated "values" and "keyTimes" into float arrays and maps
 * "calcMode" to an index. interpolate uses findKeyIndex to find the key segment around t, then
 * takes the preceding value or blends between the two neighbours. parseValues reads attributeName,
 * so that attribute must be set before "values". Both arrays must be filled, with matching
 * lengths, before interpolate runs.
 */
package unnamed;

import java.util.Vector;

public class AnimateBase extends XmlElement {

  /**
   * The index in this array is the calcMode code that interpolate switches on: 0 discrete, 1
   * linear, 2 paced, 3 spline.
   */
  private static String[] calcModes =
          {"discrete", "linear", "paced", "spline"};
  protected int calcMode;        // calculate mode, which include "discrete", "linear","paced" & "spline"
  /**
   * Matched by index with values; findKeyIndex scans them in order, so they are expected to
   * ascend.
   */
  protected float[] keyTimes;
  private float[] values;

  protected AnimateBase(MainController app) {
    this(app, "Animate");
  }

  protected AnimateBase(MainController app, String tag) {
    super(app, tag);
  }


  /**
   * Gives the final keyframe value, used to hold the end state; 0 if no values were parsed.
   */
  public final float getLastValue() {
    if (values != null) {
      return values[values.length - 1];
    } else {
      return 0;
    }
  }

  protected final void setValues(float[] _values) {
    this.values = _values;
  }


  /**
   * Splits on single spaces: "0 0.5 1" gives "0", "0.5", "1". Two spaces in a row give an empty
   * token, which later parses to 0.
   */
  protected static Vector splitValues(String value) {
    Vector v = new Vector(4);
    for (int offset = value.indexOf(' '); offset != -1; offset =
            value.indexOf(' ')) {
      v.addElement(value.substring(0, offset));
      value = value.substring(offset + 1);
    }
    v.addElement(value);

    return v;
  }

  public final void setAttribute(String n, String v) {
    super.setAttribute(n, v);

    if (n.equals("values")) {
      Vector valueV = AnimateBase.splitValues(v);
      this.parseValues(valueV);
      valueV.removeAllElements();
    } else if (n.equals("keyTimes")) {
      Vector keyV = AnimateBase.splitValues(v);
      int len = keyV.size();
      keyTimes = new float[len];

      for (int i = 0; i < len; i++) {
        try {
          keyTimes[i] =
                  Float.parseFloat((String) keyV.elementAt(i));
        } catch (NumberFormatException e) {
          // A malformed key time becomes 0 rather than stopping the parse.
          keyTimes[i] = 0f;
        }
      }
      keyV.removeAllElements();
    }

    else if (n.equals("calcMode")) {
      // A mode string that matches nothing falls back to 1, linear.
      int mode = 1;
      for (int i = 0; i < calcModes.length; i++) {
        if (calcModes[i].equals(v)) {
          mode = i;
          break;
        }
      }
      this.calcMode = mode;
    }

    else if (n.equals("curveCtrlPoints")) {
      this.parseCurvePoints(v);
    }
  }

  protected void parseCurvePoints(String v) {
  }        //dummy for other classes

  /**
   * Width values scale by screenWidth/contentWidth, so with content width 240 on a 480 screen,
   * "10" becomes 20. Height scales the same way by heights, and Scale is kept as is. For any other
   * name, and for any token that fails to parse, the entry stays 0.
   */
  protected void parseValues(Vector nvalues) {
    int len = nvalues.size();
    values = new float[len];
    for (int i = 0; i < len; i++) {
      try {
        if (this.getAttribute("attributeName").
                equals("Width")) {
          values[i] = Float.parseFloat((String)
                  nvalues.elementAt(i)) * controller.screenWidth /
                  controller.contentWidth;
        } else if (this.getAttribute("attributeName").
                equals("Height")) {
          values[i] = Float.parseFloat((String)
                  nvalues.elementAt(i)) * controller.screenHeight /
                  controller.contentHeight;
        } else if (this.getAttribute("attributeName").
                equals("Scale")) {
          values[i] = Float.parseFloat((String)
                  nvalues.elementAt(i));
        }

      } catch (Exception ex) {
        ex.printStackTrace();
        values[i] = 0f;
      }
    }

  }

  public final String getAdditive() {
    return getAttribute("additive");
  }

  public final String getAttributeName() {
    return getAttribute("attributeName");
  }

  public final String getFill() {
    return getAttribute("fill");
  }

  /**
   * With keyTimes {0, 0.5, 1}, values {10, 20, 40} and t = 0.75, keyIndex is 2. Discrete gives 20;
   * linear gives 0.25/0.5 * 20 + 20 = 30.
   */
  public final float interpolate(float t) {
    // find the time index in key times.
    float result = 0f;
    int keyIndex = this.findKeyIndex(t);
    switch (calcMode) {
      case 0: // discrete
        result = values[keyIndex - 1];
        break;
      case 1: // linear
      case 2: // paced
        result = this.linear(t, new float[]{
          keyTimes[keyIndex - 1], keyTimes[keyIndex]}, new
                float[]{
          values[keyIndex - 1], values[keyIndex]});
        break;
      case 3: // spline
        result = (float) 0;
        break;
    }

    return result;
  }

  protected final float linear(float t, float[] keyTimes, float[]
          values) {
    float startTime = keyTimes[0];
    float endTime = keyTimes[1];
    float startValue = values[0];
    float endValue = values[1];
    return ((t - startTime) / (endTime - startTime)) *
            (endValue - startValue) + startValue;
  }

  /**
   * Starting at 1 means the result always has a predecessor. It is the first index whose key time
   * is at or after t, or keyTimes.length when t passes every key.
   */
  public final int findKeyIndex(double t) {
    int i = 1;

    // advance to the first key time at or after t
    while ((i < keyTimes.length) && (t > keyTimes[i])) {
      i++;
    }
    return i;
  }

  public void dispose() {
    super.dispose();
    keyTimes = null;
    keyTimes = null;
  }
}
