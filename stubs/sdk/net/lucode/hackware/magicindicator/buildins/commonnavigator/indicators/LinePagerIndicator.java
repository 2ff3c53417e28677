// Stand-in for MagicIndicator's LinePagerIndicator: a rounded line at the bottom under the selected title, as wide as
// the title (MODE_MATCH_EDGE), its text (MODE_WRAP_CONTENT) or lineWidth (MODE_EXACTLY).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private int[] mColors = {0xFF000000};
    private ViewGroup mTitles;
    private int mSelected;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mLineHeight = 3 * density;
        mLineWidth = 10 * density;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public float getLineHeight() {
        return mLineHeight;
    }

    public void setLineHeight(float lineHeight) {
        mLineHeight = lineHeight;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getRoundRadius() {
        return mRoundRadius;
    }

    public void setRoundRadius(float roundRadius) {
        mRoundRadius = roundRadius;
    }

    public void setColors(int... colors) {
        mColors = colors;
    }

    @Override
    public void onPositionDataProvide(ViewGroup titleContainer) {
        mTitles = titleContainer;
    }

    @Override
    public void onPageSelected(int position) {
        mSelected = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTitles == null || mSelected < 0 || mSelected >= mTitles.getChildCount()) return;
        View title = mTitles.getChildAt(mSelected);
        // The line jumps to the selected title on each selection. The library slides and stretches
        // it with the pager's scroll offset.
        float left = title.getLeft(), right = title.getRight(), center = (left + right) / 2;
        if (mMode == MODE_EXACTLY) {
            left = center - mLineWidth / 2;
            right = center + mLineWidth / 2;
        } else if (mMode == MODE_WRAP_CONTENT) {
            View inner = title instanceof ViewGroup && ((ViewGroup) title).getChildCount() > 0 ? ((ViewGroup) title).getChildAt(0) : title;
            if (inner instanceof TextView) {
                TextView tv = (TextView) inner;
                float width = Math.min(tv.getPaint().measureText(tv.getText().toString()), right - left);
                left = center - width / 2;
                right = center + width / 2;
            }
        }
        // Only the first colour is drawn. The library blends from one colour to the next across
        // pages as the pager scrolls.
        if (mColors.length > 0) mPaint.setColor(mColors[0]);
        canvas.drawRoundRect(new RectF(left, getHeight() - mLineHeight, right, getHeight()), mRoundRadius, mRoundRadius, mPaint);
    }
}
