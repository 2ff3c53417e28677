// Stand-in for MPAndroidChart's AxisBase: keeps range, labels, grid style, formatter and limit lines; the chart
// reads them to draw the axis.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the axis settings the chart reads on each draw, and in computeLabels it spaces the label
 * values on rounded intervals.
 */
public abstract class AxisBase extends ComponentBase {
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private Float mAxisMinimum;
    private Float mAxisMaximum;
    private IAxisValueFormatter mValueFormatter;
    private float mGranularity;
    private int mLabelCount = 6;
    private int mGridColor = 0xFFA0A0A0;
    private float mGridLineWidth = Utils.convertDpToPixel(1f);
    private DashPathEffect mGridDashPathEffect;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /**
     * Gives 0 when no custom minimum was set, while the library returns the computed axis minimum.
     */
    public float getAxisMinimum() {
        return mAxisMinimum == null ? 0f : mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public float getAxisMaximum() {
        return mAxisMaximum == null ? 0f : mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public boolean isAxisMinCustom() {
        return mAxisMinimum != null;
    }

    public boolean isAxisMaxCustom() {
        return mAxisMaximum != null;
    }

    /**
     * The default prints whole values bare and all others with one decimal; the library derives
     * the decimal count from the label spacing.
     */
    public IAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            mValueFormatter = (value, axis) -> value == Math.round(value)
                    ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
        }
        return mValueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setLabelCount(int count) {
        mLabelCount = Math.max(2, Math.min(25, count));
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setGridLineWidth(float widthDp) {
        mGridLineWidth = Utils.convertDpToPixel(widthDp);
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void addLimitLine(LimitLine l) {
        mLimitLines.add(l);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    /** Label positions between min and max, spaced the way the library does (one significant digit). */
    public float[] computeLabels(float min, float max) {
        double range = Math.abs(max - min);
        if (range <= 0 || Double.isInfinite(range)) return new float[0];
        double interval = roundToSignificant(range / mLabelCount);
        if (mGranularity > 0 && interval < mGranularity) interval = mGranularity;
        double magnitude = roundToSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5) interval = Math.floor(10 * magnitude);
        double first = Math.ceil(min / interval) * interval;
        List<Float> out = new ArrayList<>();
        for (double v = first; v <= max + interval * 1e-4 && out.size() < 50; v += interval) {
            out.add((float) v);
        }
        float[] result = new float[out.size()];
        for (int i = 0; i < result.length; i++) result[i] = out.get(i);
        return result;
    }

    private static double roundToSignificant(double number) {
        if (number <= 0 || Double.isInfinite(number) || Double.isNaN(number)) return 0;
        int pw = 1 - (int) Math.ceil(Math.log10(number));
        double magnitude = Math.pow(10, pw);
        return Math.round(number * magnitude) / magnitude;
    }
}
