/*
 * TextView that turns every occurrence of each literal pattern from the added modes into a
 * clickable, coloured span whenever text is set. Matching is a plain substring search, not a
 * regex. Each match becomes an AutoLinkItem holding the pattern and its range, which is handed to
 * the click callback.
 */
package com.torsavik.comment.autolink

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

/** A link mode: each occurrence of one of [patterns] in the text becomes a link. */
class MODE_CUSTOM(vararg val patterns: String)

data class AutoLinkItem(val originalText: String, val startPoint: Int, val endPoint: Int)

/** A TextView whose texts matching the added modes are coloured and clickable. */
class AutoLinkTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {
    private var modes: List<MODE_CUSTOM> = emptyList()
    private var customModeColor = Color.BLUE
    private var onClick: ((AutoLinkItem) -> Unit)? = null

    fun addAutoLinkMode(vararg modes: MODE_CUSTOM) {
        // Modes add up across calls and only affect text set afterwards, since spans are built in
        // setText.
        this.modes = this.modes + modes
    }

    fun setCustomModeColor(color: Int) {
        // Spans read this colour when drawn, so a change shows on existing links at the next
        // redraw.
        customModeColor = color
    }

    fun onAutoLinkClick(body: (AutoLinkItem) -> Unit) {
        onClick = body
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // The super constructor sets the text before this class's fields exist.
        @Suppress("SENSELESS_COMPARISON")
        if (modes == null || text.isNullOrEmpty() || modes.isEmpty()) return super.setText(text, type)
        val spannable = SpannableString(text)
        modes.flatMap { it.patterns.asList() }.forEach { pattern ->
            var start = text.indexOf(pattern)
            while (start >= 0) {
                val item = AutoLinkItem(pattern, start, start + pattern.length)
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        onClick?.invoke(item)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = customModeColor
                        ds.isUnderlineText = false
                    }
                }, item.startPoint, item.endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search resumes at the end of the match, so matches of one pattern never
                // overlap, e.g. "aa" in "aaaa" links 0..2 and 2..4.
                start = text.indexOf(pattern, item.endPoint)
            }
        }
        // ClickableSpans get touches only through LinkMovementMethod; the transparent highlight
        // hides the pressed-link background.
        movementMethod = LinkMovementMethod.getInstance()
        highlightColor = Color.TRANSPARENT
        super.setText(spannable, BufferType.SPANNABLE)
    }
}
