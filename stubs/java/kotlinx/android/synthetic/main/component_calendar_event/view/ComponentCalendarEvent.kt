// Stand-in for the Kotlin Android Extensions views of layout component_calendar_event (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.component_calendar_event.view

import android.view.View
import android.widget.TextView
import com.dorvetor.petram.R
import com.google.android.material.card.MaterialCardView

val View.cardView: MaterialCardView
    get() = findViewById(R.id.cardView)

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

val View.tvSubtitle: TextView
    get() = findViewById(R.id.tvSubtitle)
