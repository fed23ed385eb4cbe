// Stand-in for the Kotlin Android Extensions views of layout card_item_static (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.card_item_static.view

import android.view.View
import android.widget.TextView
import com.dorvetor.petram.R

val View.labelView: TextView
    get() = findViewById(R.id.labelView)

val View.valueView: TextView
    get() = findViewById(R.id.valueView)
