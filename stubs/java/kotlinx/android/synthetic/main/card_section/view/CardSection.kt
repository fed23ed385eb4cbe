// Stand-in for the Kotlin Android Extensions views of layout card_section (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.card_section.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R

val View.sectionTitleView: TextView
    get() = findViewById(R.id.sectionTitleView)

val View.listView: RecyclerView
    get() = findViewById(R.id.listView)
