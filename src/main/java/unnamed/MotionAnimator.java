/*
 * Moves a list of target actors along the path described by an animate-motion element, which the
 * constructor takes from the inherited node. tick first records each target's current coordinates,
 * then applies the start of the path. setProgress maps a progress value to a point and pushes it
 * to every target's scene. reset either restores the recorded start or pins the path's last point.
 * setTargets must be called before tick, setProgress or reset, since each of them walks the target
 * list.
 */
package unnamed;

import java.util.Vector;

public final class MotionAnimator extends Scene implements AnimationTarget {

  private AnimateMotionElement motionSpec;

  private Vector targets;

  // the starting x, y of each target, one pair a target
  private float[] offset;

  public MotionAnimator(ScriptActor actor) {
    super(actor);
    motionSpec = (AnimateMotionElement)node;
    offset = new float[2];
  }

  public final boolean isTransient() {
    return true;
  }

  public final void setTargets(Vector targets) {
    this.targets = targets;
  }

  protected final void applyAttribute(String attribute) {
    ScriptActor target;
    int coords[];
    // Resized to two floats per target, so target i's starting x and y sit at indexes 2i and 2i+1.
    offset = new float[targets.size() * 2];
    for (int i = 0; i < targets.size(); i++) {
      coords = (target = (ScriptActor)targets.elementAt(i)).getLayout().getCoords();
      offset[i * 2] = coords[0];
      offset[i * 2 + 1] = coords[1];
    }
  }

  public final void setProgress(float position) {
    try {
      float[] newPos = motionSpec.positionAt(position);
      String additive = motionSpec.getAdditive();
      // Now animate all of the targets.
      for (int i = 0; i < targets.size(); i++) {
        // Fetch the target and execute the transform.
        Scene target = ((ScriptActor)targets.elementAt(i)).getPlayer();
        float[] targetPos = newPos;
        // Offset the value by the target values.
        if (additive.equals("sum")) {
          // With additive "sum" the path point is relative: a target starting at (10, 20) with a
          // path point of (5, 5) is placed at (15, 25). Otherwise every target gets the same
          // absolute point.
          targetPos = new float[] { offset[i * 2] + newPos[0], offset[i * 2 + 1] + newPos[1] };
        }
        target.applyValues(targetPos);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void tick(int difference, long ticker) {
    // Capture the starting offsets of the targets.
    applyAttribute(null);
    setProgress(0);
    super.tick(difference, ticker);
  }

  public final void reset() {
    if (motionSpec.getFill().equals("remove")) {
      for (int i = 0; i < targets.size(); i++) {
        ScriptActor actor = (ScriptActor)targets.elementAt(i);
        Scene target = actor.getPlayer();
        // Remove any scene transformations that have been applied.
        target.applyValues(new float[] { offset[i * 2], offset[i * 2 + 1] });
      }
    }
    else {
      String additive = motionSpec.getAdditive();
      float[] from = motionSpec.getLastPoint();
      // Apply the final value.
      for (int i = 0; i < targets.size(); i++) {
        float[] newPos = new float[] { from[0], from[1] };
        if (additive.equals("sum")) {
          newPos[0] = offset[i * 2] + newPos[0];
          newPos[1] = offset[i * 2 + 1] + newPos[1];
        }
        ScriptActor actor = (ScriptActor)targets.elementAt(i);
        Scene target = actor.getPlayer();
        target.applyValues(newPos);
      }

    }
    super.reset();
  }

  public final boolean isAdditive() {
    return true;
  }

}
