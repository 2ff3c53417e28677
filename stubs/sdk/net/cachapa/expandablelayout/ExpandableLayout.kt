// Stand-in for cachapa ExpandableLayout (net.cachapa.expandablelayout): a FrameLayout that shows
// its children when expanded and hides them when collapsed (app:el_expanded, default collapsed).
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isVisible

class ExpandableLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var isExpanded = attrs?.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "el_expanded", false) ?: false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        children.forEach { it.isVisible = isExpanded }
    }

    fun toggle(animate: Boolean = true) {
        isExpanded = !isExpanded
        children.forEach { it.isVisible = isExpanded }
    }
}
