// Stand-in for kotlinx.android.synthetic.main.component_html (Kotlin Android Extensions, gone
// from Kotlin 2.x): only the ids Petram reads, each found by id in the View read from.
package kotlinx.android.synthetic.main.component_html.view

import android.view.View
import android.webkit.WebView
import com.dorvetor.petram.R

val View.webView: WebView?
    get() = findViewById(R.id.webView)
