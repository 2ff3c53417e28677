// Stand-in for MPAndroidChart's ChartAnimator: no animation, phaseX stays at 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }
}
