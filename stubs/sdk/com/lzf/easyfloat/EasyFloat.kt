// Stand-in for EasyFloat (com.lzf.easyfloat): inflates the float's layout, hands the view to the
// caller and shows it over the activity's content, keyed by tag; dismissAppFloat removes it.
package com.lzf.easyfloat

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.enums.SidePattern
import java.lang.ref.WeakReference

class EasyFloat {
    class Builder(private val activity: Activity) {
        private var tag = "default"
        private var x = 0
        private var y = 0
        private var layoutId = 0
        private var invokeView: ((View) -> Unit)? = null

        fun setTag(tag: String?) = apply { this.tag = tag ?: "default" }
        /**
         * Show and side patterns are ignored in this stub, unlike EasyFloat, which uses them to
         * decide when the float is shown and which edge it snaps to.
         */
        fun setShowPattern(pattern: ShowPattern) = this
        fun setSidePattern(pattern: SidePattern) = this
        fun setLocation(x: Int, y: Int) = apply { this.x = x; this.y = y }
        fun setLayout(layoutId: Int, invokeView: ((View) -> Unit)? = null) = apply {
            this.layoutId = layoutId
            this.invokeView = invokeView
        }

        fun show() {
            dismissAppFloat(tag)
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            val view = LayoutInflater.from(activity).inflate(layoutId, content, false)
            invokeView?.invoke(view)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START)
            params.leftMargin = x
            params.topMargin = y
            content.addView(view, params)
            floats[tag] = WeakReference(view)
        }
    }

    companion object {
        private val floats = HashMap<String, WeakReference<View>>()

        fun with(activity: Activity) = Builder(activity)

        fun dismissAppFloat(tag: String? = null) {
            floats.remove(tag ?: "default")?.get()?.let { (it.parent as? ViewGroup)?.removeView(it) }
        }
    }
}
