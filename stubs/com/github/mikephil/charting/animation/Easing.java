// Stand-in for MPAndroidChart's Easing: timing curves for chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    /** Speeds up in the first half and slows down in the second. */
    public static final EasingFunction EaseInOutQuad = input -> input < 0.5f
            ? 2 * input * input
            : 1 - 2 * (1 - input) * (1 - input);
}
