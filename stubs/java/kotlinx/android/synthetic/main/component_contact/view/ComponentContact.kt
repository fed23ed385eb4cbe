// Stand-in for the Kotlin Android Extensions views of layout component_contact (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.component_contact.view

import android.view.View
import com.dorvetor.petram.R

val View.phoneButton: View?
    get() = findViewById(R.id.phoneButton)

val View.linkButton: View?
    get() = findViewById(R.id.linkButton)

val View.emailButton: View?
    get() = findViewById(R.id.emailButton)
