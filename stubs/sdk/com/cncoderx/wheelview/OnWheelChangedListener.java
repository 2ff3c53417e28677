// Stand-in for cncoderx WheelView's OnWheelChangedListener: told the old and new index when the wheel's index changes.
package com.cncoderx.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView view, int oldIndex, int newIndex);
}
