// Stand-in for android-maps-extensions (com.androidmapsextensions.AnimationSettings), not served by any registry.
package com.androidmapsextensions;

import android.view.animation.Interpolator;

public class AnimationSettings {
    public static final long DEFAULT_DURATION = 500L;

    private long duration = DEFAULT_DURATION;
    private Interpolator interpolator;

    public AnimationSettings duration(long duration) {
        if (duration <= 0) {
            throw new IllegalArgumentException();
        }
        this.duration = duration;
        return this;
    }

    public AnimationSettings interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }
}
