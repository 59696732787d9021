package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import interpolator.EaseInInterpolator;
import interpolator.EaseInOutInterpolator;
import interpolator.EaseOutInterpolator;

public abstract class Easing {

  public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

  public static final TimeInterpolator EASE_IN_OUT_INTERPOLATOR = new EaseInOutInterpolator();

  public static final TimeInterpolator EASE_IN_INTERPOLATOR = new EaseInInterpolator();

  public static final TimeInterpolator EASE_OUT_INTERPOLATOR = new EaseOutInterpolator();

  public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

  /**
   * Not clamped: value 0 gives min, 1 gives max, and values outside 0..1 extrapolate, so lerp(10,
   * 20, 0.25) is 12.5.
   */
  public static float lerp(float min, float max, float value) {
    return min + (value * (max - min));
  }

  /**
   * Maps v from the range [a, b] onto [v1, v2], returning v1 below a and v2 above b.
   *
   * @param v1 value for the start of the range
   * @param v2 value for the end of the range
   * @param a start of the input range
   * @param b end of the input range
   * @param v the input value
   * @return the interpolated float based on the given value and bounds
   */
  public static float remapClamped(float v1, float v2, float a, float b, float v) {
    if (v < a) return v1;
    if (v > b) return v2;
    // Here a <= v <= b, so remapClamped(0, 100, 2, 4, 3) yields 50.
    return lerp(v1, v2, (v - a) / (b - a));
  }
}
