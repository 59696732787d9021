package interpolator;

import android.animation.TimeInterpolator;

/** Quadratic ease-out: starts fast, above linear. */
public class EaseOutInterpolator implements TimeInterpolator {

  @Override
  public float getInterpolation(float input) {
    return input * (2 - input);
  }
}
