/*
 * Toggle view drawn as a pill track with a white knob. Clicks go through performClick to
 * setChecked, which redraws and notifies the listener only when the state really changes.
 */
package com.fenrarex.jjyl.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：开为绿色轨道、滑块在右，关为灰色轨道、滑块在左；点击切换。
 * 状态改变时（点击或 setChecked）回调 OnCheckedChangeListener。
 * Java 写成，Kotlin 调用方既用 isChecked 属性，也直接调用 isChecked()/setChecked()。
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private OnCheckedChangeListener listener;
    /**
     * Guards against re-entry: a listener that calls setChecked inside its callback changes the
     * state without being called again.
     */
    private boolean notifying;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener == null || notifying) return;
        notifying = true;
        listener.onCheckedChanged(checked);
        notifying = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so an OnClickListener on this view already
        // sees the new value.
        setChecked(!checked);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Corner radius h/2 makes the pill; the knob radius h/2 - h/12 leaves a margin, e.g. h =
        // 48 gives a 20 px knob with 4 px to spare.
        float w = getWidth(), h = getHeight(), r = h / 2;
        paint.setColor(checked ? 0xFF05BE00 : 0xFFDDDDDD);
        canvas.drawRoundRect(0, 0, w, h, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(checked ? w - r : r, r, r - h / 12, paint);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }
}
