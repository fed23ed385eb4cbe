// Stand-in for kotlinx.android.synthetic.main.card_item_markdown (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.card_item_markdown.view

import android.view.View
import com.dorvetor.petram.R
import com.m2mobi.markymarkandroid.MarkyMarkView

val View.markdownView: MarkyMarkView
    get() = findViewById(R.id.markdownView)
