// Stand-in for kotlinx.android.synthetic.main.item_assignment_detail (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.item_assignment_detail.view

import android.view.View
import android.widget.TextView
import com.dorvetor.petram.R
import com.google.android.material.card.MaterialCardView
import com.m2mobi.markymarkandroid.MarkyMarkView
import com.mikepenz.iconics.view.IconicsImageView

val View.tvTitle: TextView
    get() = findViewById(R.id.tvTitle)

val View.markdownDescription: MarkyMarkView?
    get() = findViewById(R.id.markdownDescription)

val View.tvNumber: TextView
    get() = findViewById(R.id.tvNumber)

val View.assignmentCard: MaterialCardView
    get() = findViewById(R.id.assignmentCard)

val View.tvRequired: TextView
    get() = findViewById(R.id.tvRequired)

val View.icon: IconicsImageView
    get() = findViewById(R.id.icon)
