// Stand-in for kotlinx.android.synthetic.main.card_section (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.card_section.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R

val View.sectionTitleView: TextView
    get() = findViewById(R.id.sectionTitleView)

val View.listView: RecyclerView
    get() = findViewById(R.id.listView)
