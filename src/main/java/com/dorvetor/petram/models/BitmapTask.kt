package com.dorvetor.petram.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

// Renders an HTML page into a Bitmap of the given width with an off-screen WebView.
// The callback is called on the main thread.
class BitmapTask(
    private val context: Context,
    private val html: String,
    private val width: Int,
    private val callback: Callback
) {

    interface Callback {
        fun done(bitmap: Bitmap)
    }

    private val handler = Handler(Looper.getMainLooper())

    fun execute() {
        handler.post { load() }
    }

    private fun load() {
        val webView = WebView(context)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Give the page a moment to lay out before its height is measured
                handler.postDelayed({ draw(view) }, 100)
            }
        }
        // Lay the view out at the final width so the page is laid out for it
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        )
        webView.layout(0, 0, width, width)
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }

    private fun draw(webView: WebView) {
        webView.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val height = if (webView.measuredHeight > 0) webView.measuredHeight else width
        webView.layout(0, 0, width, height)

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        webView.draw(Canvas(bitmap))
        webView.destroy()

        callback.done(bitmap)
    }
}
