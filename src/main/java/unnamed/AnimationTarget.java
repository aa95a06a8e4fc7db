/*
 * Contract for objects given a target Vector, an additive flag and a float progress.
 */
package unnamed;

import java.util.Vector;

public interface AnimationTarget {

  void setTargets(Vector targets);

  boolean isAdditive();

  void setProgress(float position);

}
