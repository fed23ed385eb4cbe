// Stand-in for the Kotlin Android Extensions views of layout page_fragment (kotlinx.android.synthetic), a
// compiler plugin Kotlin 2.x no longer has: the ids Petram reads, looked up in the Fragment's view.
package kotlinx.android.synthetic.main.page_fragment

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.R

val Fragment.listView: RecyclerView
    get() = requireView().findViewById(R.id.listView)
