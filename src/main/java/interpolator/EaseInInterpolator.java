package interpolator;

import android.animation.TimeInterpolator;

/** Quadratic ease-in: starts slow, below linear. */
public class EaseInInterpolator implements TimeInterpolator {

  @Override
  public float getInterpolation(float input) {
    return input * input;
  }
}
