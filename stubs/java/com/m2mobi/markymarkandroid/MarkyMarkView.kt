// Stand-in for MarkyMark-Android (com.m2mobi.markymarkandroid), which no registry here serves: only the
// members Petram calls.
package com.m2mobi.markymarkandroid

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.m2mobi.markymark.MarkyMark

/** A vertical stack of the Views a MarkyMark makes of the markdown it is given. */
class MarkyMarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var converter: MarkyMark<View>? = null

    init {
        orientation = VERTICAL
    }

    fun setMarkyMark(markyMark: MarkyMark<View>) {
        converter = markyMark
    }

    /** Shows [markdown]; null or empty clears the view. Needs setMarkyMark first. */
    fun setMarkdown(markdown: String?) {
        removeAllViews()
        if (markdown.isNullOrEmpty()) return
        val markyMark = checkNotNull(converter) { "MarkyMarkView.setMarkdown called before setMarkyMark" }
        markyMark.parseMarkdown(markdown).forEach { addView(it) }
    }
}
