// Stand-in for kotlinx.android.synthetic.main.component_calendar_event (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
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
