// Stand-in for MPAndroidChart's ViewPortHandler: the chart's content rectangle and its bounds checks.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public boolean isInBounds(float x, float y) {
        return x + 1 >= mContentRect.left && x - 1 <= mContentRect.right
                && y + 1 >= mContentRect.top && y - 1 <= mContentRect.bottom;
    }
}
