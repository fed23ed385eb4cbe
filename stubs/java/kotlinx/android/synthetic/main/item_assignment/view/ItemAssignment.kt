// Stand-in for kotlinx.android.synthetic.main.item_assignment (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.item_assignment.view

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

val View.tvTaskDescription: TextView
    get() = findViewById(R.id.tvTaskDescription)

val View.tvDueDate: TextView
    get() = findViewById(R.id.tvDueDate)

val View.assignmentCard: MaterialCardView
    get() = findViewById(R.id.assignmentCard)

val View.spacerView: View
    get() = findViewById(R.id.spacerView)

val View.icon: IconicsImageView
    get() = findViewById(R.id.icon)

val View.dueDateIcon: IconicsImageView
    get() = findViewById(R.id.dueDateIcon)

val View.taskDetailIcon: IconicsImageView
    get() = findViewById(R.id.taskDetailIcon)
