package app.ralnovan.assistant.refreshlayout;

import android.view.animation.Interpolator;

/**
 * The "viscous fluid" curve of the platform Scroller: a quick start that slows down smoothly,
 * scaled so that 0 maps to 0 and 1 to 1.
 */
public class ViscousFluidInterpolator implements Interpolator {

    private static final float VISCOUS_FLUID_SCALE = 8.0f;
    private static final float VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);

    private static float viscousFluid(float t) {
        float x = t * VISCOUS_FLUID_SCALE;
        if (x < 1.0f) {
            return x - (1.0f - (float) Math.exp(-x));
        }
        float start = 0.36787944117f; // 1/e == exp(-1)
        return start + (1.0f - (float) Math.exp(1.0f - x)) * (1.0f - start);
    }

    @Override
    public float getInterpolation(float input) {
        return viscousFluid(input) * VISCOUS_FLUID_NORMALIZE;
    }
}
