// Stand-in for cncoderx Wheel3DView: the same wheel with rows squeezed and faded toward the edges like a drum.
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class Wheel3DView extends WheelView {
    public Wheel3DView(Context context) {
        super(context);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Wheel3DView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawItem(Canvas canvas, String text, float x, float y, float distance) {
        // Rows are only squeezed and faded here; the library's Wheel3DView turns each row with an
        // android.graphics.Camera rotation.
        float scale = (float) Math.cos(Math.min(1f, Math.abs(distance)) * Math.PI / 2 * 0.8);
        int save = canvas.save();
        canvas.scale(1f, scale, x, y);
        mPaint.setAlpha((int) (255 * Math.max(0.3f, scale)));
        super.drawItem(canvas, text, x, y, distance);
        canvas.restoreToCount(save);
    }
}
