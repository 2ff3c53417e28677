package com.torsavik.comment.ext.view

import android.os.SystemClock
import android.view.View

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun visible(vararg views: View?) = views.forEach { it?.visible() }

fun gone(vararg views: View?) = views.forEach { it?.gone() }

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Click handler that drops a second click coming within [interval] ms of the last one handled. */
fun View.clickNoRepeat(interval: Long = 500, onClick: (View) -> Unit) {
    var last = -interval
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= interval) {
            last = now
            onClick(it)
        }
    }
}
