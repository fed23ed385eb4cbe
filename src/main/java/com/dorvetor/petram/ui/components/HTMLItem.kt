/*
 * Renders an HTMLComponent's raw markup in a WebView inside a Groupie list item. The layout is
 * component_html, and each bind reloads the markup.
 */
package com.dorvetor.petram.ui.components

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.dorvetor.petram.R
import com.dorvetor.petram.models.components.HTMLComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import kotlinx.android.synthetic.main.component_html.view.*

class HTMLItem(
    private val component: HTMLComponent,
    private var context: Context?,
    private var activity: FragmentActivity?) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_html

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)

        // The markup is loaded as UTF-8 text/html with no base URL and no history URL. The safe
        // call means a layout without webView skips loading.
        viewHolder.itemView.webView?.loadDataWithBaseURL(
            null, component.html, "text/html", "UTF-8", null)
    }
}
