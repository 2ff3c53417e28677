package com.fenrarex.jjyl.weight

import android.content.Context

import com.github.mikephil.charting.components.MarkerView
import com.fenrarex.jjyl.R

/**
 * 标记点
 */
class PointMarkView(context: Context): MarkerView(context, R.layout.point_mark_view_layout) {
}
