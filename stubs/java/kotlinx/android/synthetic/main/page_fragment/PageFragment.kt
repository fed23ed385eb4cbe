// Stand-in for kotlinx.android.synthetic.main.page_fragment (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the Fragment's view.
package kotlinx.android.synthetic.main.page_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R

/**
 * Throws when the Fragment has no view, where Kotlin Android Extensions' synthetic property gave
 * null and cached the view it found.
 */
val Fragment.listView: RecyclerView
    get() = requireView().findViewById(R.id.listView)
