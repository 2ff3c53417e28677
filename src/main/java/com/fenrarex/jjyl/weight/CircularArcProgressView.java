/*
 * Custom view drawing a 270° grey track with a coloured progress arc over it, both starting at
 * 135° so the gap sits at the bottom. The setters store the value and invalidate, and onDraw
 * derives the stroke width and arc bounds from the current size on every pass.
 */
package com.fenrarex.jjyl.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenrarex.jjyl.R;

/**
 * 圆弧进度：270° 灰色底弧上按 setPercent（0~1，超出按满弧画）画进度弧。
 * Java 写成，Kotlin 调用方既用 progressColor 属性，也直接调用 setProgressColor()。
 */
public class CircularArcProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progressColor;
    private float percent;

    public CircularArcProgressView(Context context) {
        this(context, null);
    }

    public CircularArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressColor = ContextCompat.getColor(context, R.color.colorPrimary);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke is one twelfth of the shorter side, and the oval is inset by a whole stroke so
        // the round caps stay inside the view; a 120×120 view gives a 10 px stroke and an oval
        // from 10 to 110.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0xFFE0E9F0);
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, 135, 270 * Math.max(0f, Math.min(percent, 1f)), false, paint);
    }
}
