// Stand-in for zzhoujay RichText (com.zzhoujay.richtext): renders the HTML into the TextView with
// HtmlCompat; no image loading, so there is no cache to set up or clear.
package com.zzhoujay.richtext

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.text.HtmlCompat

class RichText private constructor(private val html: String?) {
    fun bind(tag: Any) = this
    fun showBorder(show: Boolean) = this
    fun size(width: Int, height: Int) = this

    fun into(textView: TextView) {
        textView.text = HtmlCompat.fromHtml(html.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun initCacheDir(context: Context) {}
        fun fromHtml(html: String?) = RichText(html)
        fun clear(tag: Any) {}
        fun recycle() {}
    }
}
