// Stand-in for kotlinx.android.synthetic.main.component_email (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.component_email.view

import android.view.View
import android.widget.TextView
import com.dorvetor.petram.R
import com.google.android.material.card.MaterialCardView
import com.mikepenz.iconics.view.IconicsImageView

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

val View.tvRecipient: TextView
    get() = findViewById(R.id.tvRecipient)

val View.cardView: MaterialCardView
    get() = findViewById(R.id.cardView)

val View.icon: IconicsImageView
    get() = findViewById(R.id.icon)
