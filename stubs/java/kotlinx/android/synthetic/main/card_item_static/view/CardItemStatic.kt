// Stand-in for kotlinx.android.synthetic.main.card_item_static (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.card_item_static.view

import android.view.View
import android.widget.TextView
import com.dorvetor.petram.R

val View.labelView: TextView
    get() = findViewById(R.id.labelView)

val View.valueView: TextView
    get() = findViewById(R.id.valueView)
