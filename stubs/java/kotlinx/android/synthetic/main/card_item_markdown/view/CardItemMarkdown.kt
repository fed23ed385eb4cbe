// Stand-in for the Kotlin Android Extensions views of layout card_item_markdown (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.card_item_markdown.view

import android.view.View
import com.dorvetor.petram.R
import com.m2mobi.markymarkandroid.MarkyMarkView

val View.markdownView: MarkyMarkView
    get() = findViewById(R.id.markdownView)
