// Stand-in for MPAndroidChart's BarChart: draws each BarDataSet's bars (barWidth in x units) from zero to the value,
// filled with its gradient Fill or colour, with optional values and a highlight tint.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Fill;
import com.github.mikephil.charting.utils.Utils;

/**
 * Draws each bar data set's entries as rectangles from the zero line to the value, widening the x
 * range by half a bar width so the end bars stay inside.
 */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty body here, so no shadow is ever drawn; the library draws a grey shadow behind each bar
     * when this is enabled.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    @Override
    protected float xSpace() {
        return mData.getBarWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        float half = mData.getBarWidth() / 2f;
        float zero = Math.max(r.top, Math.min(r.bottom, pixelY(0f)));
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet iSet = mData.getDataSetByIndex(i);
            if (!(iSet instanceof BarDataSet)) continue;
            BarDataSet set = (BarDataSet) iSet;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float left = pixelX(e.getX() - half), right = pixelX(e.getX() + half);
                float y = pixelY(e.getY());
                float top = Math.min(y, zero), bottom = Math.max(y, zero);
                mPaint.setStyle(Paint.Style.FILL);
                if (set.getFills().isEmpty()) {
                    mPaint.setColor(set.getColor());
                } else {
                    Fill f = set.getFills().get(j % set.getFills().size());
                    mPaint.setColor(0xFFFFFFFF);
                    mPaint.setShader(new LinearGradient(left, bottom, left, top, f.getStartColor(), f.getEndColor(), Shader.TileMode.CLAMP));
                }
                canvas.drawRect(left, top, right, bottom, mPaint);
                mPaint.setShader(null);
                if (isHighlighted(i, e)) {
                    mPaint.setColor((set.getHighLightColor() & 0x00FFFFFF) | 0x78000000);
                    canvas.drawRect(left, top, right, bottom, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setColor(0xFF404040);
                    mPaint.setTextSize(set.getValueTextSize());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler),
                            (left + right) / 2, top - Utils.convertDpToPixel(3f), mPaint);
                }
            }
        }
    }
}
