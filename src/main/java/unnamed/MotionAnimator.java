package unnamed;

import java.util.Vector;

public final class MotionAnimator extends Scene implements AnimationTarget {

  private AnimateMotionElement motionSpec;

  private Vector targets;

  private float[] offset;

  public MotionAnimator(ScriptActor actor) {
    super(actor);
    motionSpec = (AnimateMotionElement)renderer;
    offset = new float[2];
  }

  public final boolean isTransient() {
    return true;
  }

  public final void setTargets(Vector targets) {
    this.targets = targets;
  }

  protected final void setTitle(String title) {
    ScriptActor target;
    int coords[];
    for (int i = 0; i < targets.size(); i++) {
      coords = (target = (ScriptActor)targets.elementAt(i)).getLayout().getCoords();
      offset[0] = coords[0];
      offset[1] = coords[1];
    }
  }

  public final void setProgress(float position) {
    try {
      float[] newPos = motionSpec.interpolate2(position);
      String additive = motionSpec.getAdditive();
      // Now animate all of the targets.
      for (int i = 0; i < targets.size(); i++) {
        // Fetch the target and execute the transform.
        Scene target = ((ScriptActor)targets.elementAt(i)).getPlayer();
        // Offset the value by the target values.
        if (additive.equals("sum")) {
          newPos[0] = offset[0] + newPos[0];
          newPos[1] = offset[1] + newPos[1];
        }
        target.applyValues(newPos);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void tick(int difference, long ticker) {
    // Capture the starting offsets of the targets.
    setTitle(null);
    setProgress(0);
    super.tick(difference, ticker);
  }

  public final void reset() {
    if (motionSpec.getFill().equals("remove")) {
      for (int i = 0; i < targets.size(); i++) {
        ScriptActor actor = (ScriptActor)targets.elementAt(i);
        Scene target = actor.getPlayer();
        // Remove any scene transformations that have been applied.
        target.applyValues(offset);
      }
    }
    else {
      String additive = motionSpec.getAdditive();
      float[] from = motionSpec.getLastPoint();
      float[] newPos = new float[] { from[0], from[1] };
      if (additive.equals("sum")) {
        newPos[0] = offset[0] + newPos[0];
        newPos[1] = offset[1] + newPos[1];
      }
      // Apply the final value.
      for (int i = 0; i < targets.size(); i++) {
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
