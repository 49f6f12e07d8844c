/*
 * Maps animation progress through an exponential curve that is scaled so an input of 1 gives 1;
 * the two constants are computed once, when the class loads.
 */
package com.dalrirel.base.utils;

import android.view.animation.Interpolator;

/**
 * An ease-out curve with a fast start and a slow finish.
 */
public class ViscousFluidInterpolator implements Interpolator {
    private static final float VISCOUS_FLUID_SCALE = 8.0f;

    private static final float VISCOUS_FLUID_NORMALIZE;
    private static final float VISCOUS_FLUID_OFFSET;

    static {

        // scales viscousFluid(1.0) to 1.0
        VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
        // account for very small floating-point error
        VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
    }

    /**
     * Below a scaled x of 1 the curve is x - (1 - e^-x), which is 1/e at x = 1; the second branch
     * joins there and nears 1, giving about 0.9994 at x = 8.
     */
    private static float viscousFluid(float x) {
        x *= VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            x -= (1.0f - (float) Math.exp(-x));
        } else {
            float start = 0.36787944117f;   // 1/e == exp(-1)
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    @Override
    public float getInterpolation(float input) {
        final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
        // viscousFluid(0) is 0, and skipping the offset keeps an input of 0 at exactly 0.
        if (interpolated > 0) {
            return interpolated + VISCOUS_FLUID_OFFSET;
        }
        return interpolated;
    }
}
