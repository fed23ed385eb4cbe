// Stand-in for kotlinx.android.synthetic.main.component_contact (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.component_contact.view

import android.view.View
import com.dorvetor.petram.R

val View.phoneButton: View?
    get() = findViewById(R.id.phoneButton)

val View.linkButton: View?
    get() = findViewById(R.id.linkButton)

val View.emailButton: View?
    get() = findViewById(R.id.emailButton)
