package interpolator;

import android.animation.TimeInterpolator;

/** Smoothstep: slow at both ends, 0.5 at 0.5. */
public class EaseInOutInterpolator implements TimeInterpolator {

  @Override
  public float getInterpolation(float input) {
    return input * input * (3 - 2 * input);
  }
}
