/*
 * Builds an empty-state view from empty_data_layout_for_custom for an Activity or a Fragment. It
 * fills in the description, can load an icon with Glide, and can show a button that calls a click
 * callback. The two extensions have the same body and differ only in the lifecycle owner passed to
 * Glide. The view is inflated with attachToRoot false, so the caller adds it to a parent; root
 * only supplies layout params.
 */
package com.fenrarex.jjyl.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.torsavik.comment.ext.util.setOnclickNoRepeat
import com.torsavik.comment.ext.view.visible
import com.fenrarex.jjyl.R

fun Activity.createEmptyView(
    root: ViewGroup?,
    emptyDes: String = "暂无数据",
    emptyRes: Int? = null,
    btnDes: String? = null,
    click: (() -> Unit)? = null
): View {
    val view = layoutInflater.inflate(
        R.layout.empty_data_layout_for_custom, root, false
    )
    val emptyDesView = view.findViewById<TextView>(R.id.empty_view_des)
    emptyDesView.text = emptyDes
    // Glide.with(activity) ties the image load to the activity's lifecycle. With emptyRes null the
    // icon keeps whatever the layout defines.
    emptyRes?.apply {
        Glide.with(this@createEmptyView)
            .load(emptyRes)
            .into(view.findViewById<ImageView>(R.id.empty_view_icon))
    }

    // The button is shown only when btnDes is given; otherwise it keeps its visibility from the
    // layout. When click is null, a tap does nothing.
    btnDes?.apply {
        view.findViewById<Button>(R.id.empty_view_btn).visible()
        view.findViewById<Button>(R.id.empty_view_btn).text = btnDes
        setOnclickNoRepeat(view.findViewById<Button>(R.id.empty_view_btn)) {
            when (it.id) {
                R.id.empty_view_btn -> click?.invoke()
            }
        }
    }
    return view
}

fun Fragment.createEmptyView(
    root: ViewGroup?,
    emptyDes: String = "暂无数据",
    emptyRes: Int? = null,
    btnDes: String? = null,
    click: (() -> Unit)? = null
): View {
    val view = layoutInflater.inflate(
        R.layout.empty_data_layout_for_custom, root, false
    )
    val emptyDesView = view.findViewById<TextView>(R.id.empty_view_des)
    emptyDesView.text = emptyDes
    emptyRes?.apply {
        // Here Glide is bound to the fragment's lifecycle, so a load is dropped when the fragment
        // is destroyed.
        Glide.with(this@createEmptyView)
            .load(emptyRes)
            .into(view.findViewById<ImageView>(R.id.empty_view_icon))
    }

    btnDes?.apply {
        view.findViewById<Button>(R.id.empty_view_btn).visible()
        view.findViewById<Button>(R.id.empty_view_btn).text = btnDes
        setOnclickNoRepeat(view.findViewById<Button>(R.id.empty_view_btn)) {
            when (it.id) {
                R.id.empty_view_btn -> click?.invoke()
            }
        }
    }
    return view
}

/**
 * Offers the Activity version under its own JVM name, with every argument required.
 */
@JvmName("createEmptyViewOf") fun createEmptyView(activity: Activity, root: ViewGroup?, emptyDes: String, emptyRes: Int?, btnDes: String?, click: (() -> Unit)?) =
    activity.createEmptyView(root, emptyDes, emptyRes, btnDes, click)
