package unnamed;

import java.util.Vector;

public final class SetAnimation extends Scene implements AnimationTarget {

  private AnimateBase animate;                                // buffer class for interpolation.
  private Vector targets;                                        //Animation target elements
  private int[] additiveValue;                                //The replace value of the attribute
  // (or additive base value), one a target

  public SetAnimation(ScriptActor actor) {
    super(actor);
    // node must be an AnimateBase, or this cast throws.
    animate = (AnimateBase) node;
  }

  public final boolean isTransient() {
    return true;
  }

  public final void setTargets(Vector targets) {
    this.targets = targets;
  }

  /**
   * Records one base value per target; attr is unused. Scale has a base of 1, and attribute names
   * other than Width, Height and Scale leave 0.
   */
  protected final void applyAttribute(String attr) {
    additiveValue = new int[targets.size()];
    for (int i = 0; i < targets.size(); i++) {
      // for those "additive to original" attributes
      // record their original value
      ScriptActor s =
              (ScriptActor) targets.elementAt(i);
      int[] b = s.getLayout().getCoords();
      String attrName = animate.getAttributeName();
      if (attrName.equals("Width")) {
        additiveValue[i] = b[2];
      } else if (attrName.equals("Height")) {
        additiveValue[i] = b[3];
      } else if (attrName.equals("Scale")) {
        additiveValue[i] = 1;
      }
    }
  }

  public final void setProgress(float x) {
    // notify animate buffer that
    // the current animation time to be calculated
    // it'll interpolate the value accordingly
    float value;
    // Any failure is printed and the rest of this update is skipped.
    try {
      value = animate.interpolate(x);
      String attributeName = animate.getAttributeName();
      String additive = animate.getAdditive();
      for (int i = 0; i < targets.size(); i++) {
        Scene player = ((ScriptActor)
                targets.elementAt(i)).getPlayer();
        float targetValue = value;
        if (additive.equals("sum")) {    // re-calculate the value if "additive" feature is used.
          // Sum mode adds the base: a width base of 100 and a value of 20 give 120, which is then
          // applied with "replace".
          targetValue = additiveValue[i] + value;
        }
        player.applyValue(attributeName,
                "replace", targetValue);

      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final boolean isAdditive() {
    return true;
  }

  /**
   * Base values must be recorded before setProgress(0), which reads them in sum mode.
   */
  public final void tick(int delta, long now) {
    // record the base values of the targets
    applyAttribute(null);

    // set the initial value
    setProgress(0f);

    super.tick(delta, now);
  }

  public final void reset() {
    String attr = animate.getAttributeName();
    // Needs additiveValue from an earlier tick. "remove" restores the bases; any other fill value
    // keeps the last value.
    if (animate.getFill().equals("remove")) {
      for (int i = 0; i < targets.size(); i++) {
        Scene player =
                ((ScriptActor) targets.elementAt(i)).
                getPlayer();
        player.applyValue(attr, "replace",
                additiveValue[i]);    // restore the base value
      }
    } else {
      // keep the ending status of the attribute
      String additive = animate.getAdditive();
      for (int i = 0; i < targets.size(); i++) {
        Scene player =
                ((ScriptActor) targets.elementAt(i)).
                getPlayer();
        float value = animate.getLastValue();
        if (additive.equals("sum")) {     // re-calculate the value if "additive" is used.
          value += additiveValue[i];
        }
        player.applyValue(attr, "replace", value);     // just use the latest value as replace.
      }
    }
    super.reset();        // let super do the underlying job.
  }
}
