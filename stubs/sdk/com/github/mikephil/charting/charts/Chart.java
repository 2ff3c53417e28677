// Stand-in for MPAndroidChart's Chart and BarLineChartBase (v3.1.0 API subset): keeps the data, axes, limit lines,
// marker and highlights the code sets, and draws them simply: grid, axis labels through the value formatters,
// limit lines, the data (drawn by LineChart/BarChart) and the markers. A tap highlights the nearest entry (a second
// tap on it clears it) and calls the OnChartValueSelectedListener. No zoom, drag or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Keeps the state the setters fill in and turns it into drawing: calculate derives the x and y
 * ranges, axis labels and content rectangle, then onDraw paints the grid, axes, the subclass's
 * drawData, limit lines, labels and markers, and a tap picks the nearest entry as the single
 * highlight. Only the left y axis sets the range and is drawn; unlike the library, the right axis,
 * legend and description are stored but never drawn.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Highlight[] mIndicesToHighlight;
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ComponentBase mDescription = new ComponentBase();
    private final ComponentBase mLegend = new ComponentBase();
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mScaleEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mDrawBorders;
    private float mExtraBottomOffset;
    private String mNoDataText = "暂无数据";
    private float mXMin, mXMax, mYMin, mYMax;
    private float[] mXLabels = new float[0], mYLabels = new float[0];
    private float mDownX, mDownY;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, Math.max(defStyle, 0));
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public boolean isScaleEnabled() {
        return mScaleEnabled;
    }

    /**
     * Stored only: this stub has no pinch zoom, so the flag changes nothing, unlike the library,
     * where it turns zooming on and off.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public boolean isHighlightPerDragEnabled() {
        return mHighlightPerDragEnabled;
    }

    /**
     * Stored only; dragging never highlights here, unlike the library.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }

    public void setExtraBottomOffset(float offsetDp) {
        mExtraBottomOffset = Utils.convertDpToPixel(offsetDp);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * Fixed to true in this stub; the library returns a flag that setDrawMarkers sets.
     */
    public boolean isDrawMarkersEnabled() {
        return true;
    }

    public float getXChartMin() {
        calculate();
        return mXMin;
    }

    public float getXChartMax() {
        calculate();
        return mXMax;
    }

    public boolean valuesToHighlight() {
        return mIndicesToHighlight != null && mIndicesToHighlight.length > 0 && mIndicesToHighlight[0] != null;
    }

    /**
     * The axis argument is ignored and the left axis range is always used, whereas the library
     * maps through the transformer of the given axis.
     */
    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        calculate();
        return new MPPointD(pixelX(x), pixelY(y));
    }

    public float[] getMarkerPosition(Highlight high) {
        calculate();
        high.setDraw(pixelX(high.getX()), pixelY(high.getY()));
        return new float[]{high.getXPx(), high.getYPx()};
    }

    /** Extra room on each side of the data's x range (bars are centred on their x). */
    protected float xSpace() {
        return 0f;
    }

    protected abstract void drawData(Canvas canvas);

    protected float pixelX(float x) {
        RectF r = mViewPortHandler.getContentRect();
        return r.left + (x - mXMin) / (mXMax - mXMin) * r.width();
    }

    protected float pixelY(float y) {
        RectF r = mViewPortHandler.getContentRect();
        return r.bottom - (y - mYMin) / (mYMax - mYMin) * r.height();
    }

    protected boolean isHighlighted(int dataSetIndex, Entry e) {
        if (!valuesToHighlight()) return false;
        for (Highlight h : mIndicesToHighlight) {
            if (h.getDataSetIndex() == dataSetIndex && h.getX() == e.getX() && h.getY() == e.getY()) return true;
        }
        return false;
    }

    private void calculate() {
        float[] mm = mData == null ? null : mData.getMinMax();
        float space = mm == null ? 0f : xSpace();
        mXMin = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : (mm == null ? 0f : mm[0] - space);
        mXMax = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : (mm == null ? 1f : mm[1] + space);
        if (mXMax <= mXMin) {
            mXMax = mXMin + 1f;
            mXMin -= 1f;
        }
        float range = mm == null ? 1f : Math.abs(mm[3] - mm[2]);
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : (mm == null ? 0f : mm[2] - range / 10f);
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : (mm == null ? 1f : mm[3] + range / 10f);
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
            mYMin -= 1f;
        }
        mXLabels = mXAxis.computeLabels(mXMin, mXMax);
        mYLabels = mAxisLeft.computeLabels(mYMin, mYMax);

        float min = Utils.convertDpToPixel(15f), pad = Utils.convertDpToPixel(5f);
        float left = min, right = min, top = min, bottom = min;
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextSize(mAxisLeft.getTextSize());
            float w = 0;
            for (float v : mYLabels) w = Math.max(w, mPaint.measureText(mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft)));
            left = Math.max(min, w + 2 * pad);
        }
        if (mXAxis.isEnabled()) {
            mPaint.setTextSize(mXAxis.getTextSize());
            float h = mPaint.getFontSpacing() + pad;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top = Math.max(min, h);
            else bottom = Math.max(min, h);
        }
        mViewPortHandler.getContentRect().set(left, top, getWidth() - right, getHeight() - bottom - mExtraBottomOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            mPaint.setColor(0xFFF7BD33);
            mPaint.setTextSize(Utils.convertDpToPixel(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        calculate();
        RectF r = mViewPortHandler.getContentRect();
        mPaint.setStyle(Paint.Style.STROKE);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float v : mXLabels) drawGridLine(canvas, mXAxis, pixelX(v), r.top, pixelX(v), r.bottom);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
            for (float v : mYLabels) drawGridLine(canvas, mAxisLeft, r.left, pixelY(v), r.right, pixelY(v));
        }
        mPaint.setPathEffect(null);
        mPaint.setColor(0xFF808080);
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? r.top : r.bottom;
            canvas.drawLine(r.left, y, r.right, y, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) canvas.drawLine(r.left, r.top, r.left, r.bottom, mPaint);
        if (mDrawBorders) canvas.drawRect(r, mPaint);

        int save = canvas.save();
        canvas.clipRect(r.left, r.top - Utils.convertDpToPixel(10f), r.right, r.bottom);
        drawData(canvas);
        canvas.restoreToCount(save);

        for (LimitLine l : mAxisLeft.getLimitLines()) {
            float y = pixelY(l.getLimit());
            if (y < r.top || y > r.bottom) continue;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth());
            mPaint.setPathEffect(l.getDashPathEffect());
            canvas.drawLine(r.left, y, r.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (l.getLabel() != null && !l.getLabel().isEmpty()) {
                drawText(canvas, l.getLabel(), r.right, y - Utils.convertDpToPixel(2f), l, Paint.Align.RIGHT);
            }
        }
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextSize(mAxisLeft.getTextSize());
            float half = mPaint.getFontMetrics().ascent / -3f;
            for (float v : mYLabels) {
                drawText(canvas, mAxisLeft.getValueFormatter().getFormattedValue(v, mAxisLeft),
                        r.left - Utils.convertDpToPixel(5f), pixelY(v) + half, mAxisLeft, Paint.Align.RIGHT);
            }
        }
        if (mXAxis.isEnabled()) {
            boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
            mPaint.setTextSize(mXAxis.getTextSize());
            float y = top ? r.top - Utils.convertDpToPixel(5f) : r.bottom + Utils.convertDpToPixel(5f) - mPaint.getFontMetrics().ascent;
            for (float v : mXLabels) {
                float x = pixelX(v);
                if (x < r.left - 1 || x > r.right + 1) continue;
                drawText(canvas, mXAxis.getValueFormatter().getFormattedValue(v, mXAxis), x, y, mXAxis, Paint.Align.CENTER);
            }
        }
        drawMarkers(canvas);
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x1, float y1, float x2, float y2) {
        mPaint.setColor(axis.getGridColor());
        mPaint.setStrokeWidth(axis.getGridLineWidth());
        mPaint.setPathEffect(axis.getGridDashPathEffect());
        canvas.drawLine(x1, y1, x2, y2, mPaint);
    }

    private void drawText(Canvas canvas, String text, float x, float y, ComponentBase style, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(style.getTextColor());
        mPaint.setTextSize(style.getTextSize());
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
    }

    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !isDrawMarkersEnabled() || !valuesToHighlight()) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) continue;
            float[] pos = getMarkerPosition(h);
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    /**
     * Handles taps only; the library also drags and zooms the chart from touch input.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !isEnabled()) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
                highlightTouch(event.getX(), event.getY());
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void highlightTouch(float x, float y) {
        calculate();
        Highlight best = null;
        Entry bestEntry = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(pixelX(e.getX()) - x), dy = Math.abs(pixelY(e.getY()) - y);
                if (dx < bestDx - 0.5f || (dx <= bestDx + 0.5f && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestEntry = e;
                }
            }
        }
        if (best == null || (valuesToHighlight() && best.equalTo(mIndicesToHighlight[0]))) {
            mIndicesToHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            getMarkerPosition(best);
            mIndicesToHighlight = new Highlight[]{best};
            if (mSelectionListener != null) mSelectionListener.onValueSelected(bestEntry, best);
        }
        invalidate();
    }
}
