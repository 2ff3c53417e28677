// Stand-in for cncoderx WheelView: keeps its entries and the current index, draws the visible rows with the current
// one between two lines, changes the index by drag, fling or a tap above/below the middle, and reports each change.
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;
    private final List<CharSequence> mEntries = new ArrayList<>();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float mItemHeight;
    private int mCurrentIndex;
    private float mOffset;
    private float mLastY;
    private float mDownY;
    private VelocityTracker mVelocityTracker;
    private OnWheelChangedListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The wheel's own XML attributes, such as entries, item count and height, text size, colours
     * and cyclic mode, are not read in this stub: every wheel shows five 40 dp rows with 18 dp
     * text and stops at its ends, whereas the library's WheelView sets these from its attributes.
     */
    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mPaint.setTextSize(18 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public List<? extends CharSequence> getEntries() {
        return mEntries;
    }

    public void setEntries(List<? extends CharSequence> entries) {
        mEntries.clear();
        if (entries != null) mEntries.addAll(entries);
        mOffset = 0;
        mCurrentIndex = Math.max(0, Math.min(mCurrentIndex, mEntries.size() - 1));
        invalidate();
    }

    public int getItemCount() {
        return mEntries.size();
    }

    public CharSequence getItem(int index) {
        return index < 0 || index >= mEntries.size() ? null : mEntries.get(index);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public void setCurrentIndex(int index) {
        int newIndex = Math.max(0, Math.min(index, mEntries.size() - 1));
        mOffset = 0;
        if (newIndex != mCurrentIndex) {
            int old = mCurrentIndex;
            mCurrentIndex = newIndex;
            if (mListener != null) mListener.onChanged(this, old, newIndex);
        }
        invalidate();
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f, centerX = getWidth() / 2f;
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        int half = (int) (getHeight() / mItemHeight / 2) + 1;
        for (int i = -half; i <= half; i++) {
            CharSequence item = getItem(mCurrentIndex + i);
            if (item == null) continue;
            float y = centerY + i * mItemHeight + mOffset;
            mPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            drawItem(canvas, item.toString(), centerX, y, (y - centerY) / (getHeight() / 2f));
        }
    }

    /** Draws one row centred at (x, y); distance runs from -1 (top edge) to 1 (bottom edge). */
    protected void drawItem(Canvas canvas, String text, float x, float y, float distance) {
        canvas.drawText(text, x, y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mEntries.isEmpty()) return false;
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - mLastY);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps;
                if (Math.abs(event.getY() - mDownY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    steps = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
                } else {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    steps = -Math.round((mOffset + mVelocityTracker.getYVelocity() * 0.15f) / mItemHeight);
                }
                setCurrentIndex(mCurrentIndex + steps);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (steps != 0) performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void scrollBy(float dy) {
        mOffset += dy;
        while (mOffset > mItemHeight / 2 && mCurrentIndex > 0) {
            mOffset -= mItemHeight;
            setIndexKeepingOffset(mCurrentIndex - 1);
        }
        while (mOffset < -mItemHeight / 2 && mCurrentIndex < mEntries.size() - 1) {
            mOffset += mItemHeight;
            setIndexKeepingOffset(mCurrentIndex + 1);
        }
        mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
        invalidate();
    }

    private void setIndexKeepingOffset(int index) {
        float offset = mOffset;
        setCurrentIndex(index);
        mOffset = offset;
    }
}
