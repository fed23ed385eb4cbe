// Stand-in for the Kotlin Android Extensions views of layout component_html (kotlinx.android.synthetic), a compiler
// plugin Kotlin 2.x no longer has: the ids Petram reads, each looked up by id on the View it is read from.
package kotlinx.android.synthetic.main.component_html.view

import android.view.View
import android.webkit.WebView
import com.dorvetor.petram.R

val View.webView: WebView?
    get() = findViewById(R.id.webView)
