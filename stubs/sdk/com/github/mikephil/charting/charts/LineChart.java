// Stand-in for MPAndroidChart's LineChart: draws each LineDataSet as a straight or smoothed line with optional fill,
// circles, values and highlight lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Builds one pixel-space path per line data set and draws its fill, stroke, circles, values and
 * highlight lines over it, in that order.
 */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet iSet = mData.getDataSetByIndex(i);
            if (!(iSet instanceof LineDataSet)) continue;
            LineDataSet set = (LineDataSet) iSet;
            int count = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            if (count == 0) continue;
            Path line = new Path();
            float px = 0, py = 0;
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = pixelX(e.getX()), y = pixelY(e.getY());
                if (j == 0) line.moveTo(x, y);
                else if (set.getMode() == LineDataSet.Mode.LINEAR) line.lineTo(x, y);
                else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    line.lineTo(x, py);
                    line.lineTo(x, y);
                } else line.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                px = x;
                py = y;
            }
            float firstX = pixelX(set.getEntryForIndex(0).getX());
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px, r.bottom);
                fill.lineTo(firstX, r.bottom);
                fill.close();
                Drawable d = set.getFillDrawable();
                if (d != null) {
                    int save = canvas.save();
                    canvas.clipPath(fill);
                    d.setBounds((int) firstX, (int) r.top, (int) Math.ceil(px), (int) r.bottom);
                    d.draw(canvas);
                    canvas.restoreToCount(save);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor((set.getColor() & 0x00FFFFFF) | 0x55000000);
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(line, mPaint);
            // A fixed radius with a hole of half of it, where the library reads the data set's
            // circle radius and hole radius.
            float radius = Utils.convertDpToPixel(4f);
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                float x = pixelX(e.getX()), y = pixelY(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(0xFFFFFFFF);
                        canvas.drawCircle(x, y, radius / 2, mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor());
                    mPaint.setTextSize(set.getValueTextSize());
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler),
                            x, y - radius - Utils.convertDpToPixel(2f), mPaint);
                }
                if (isHighlighted(i, e)) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setColor(set.getHighLightColor());
                    mPaint.setStrokeWidth(Utils.convertDpToPixel(0.5f));
                    // The vertical line is drawn for every highlight; the library draws it only
                    // when the vertical highlight indicator is enabled.
                    canvas.drawLine(x, r.top, x, r.bottom, mPaint);
                    if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(r.left, y, r.right, y, mPaint);
                }
            }
        }
    }
}
