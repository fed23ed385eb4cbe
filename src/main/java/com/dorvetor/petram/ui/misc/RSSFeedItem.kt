/*
 * Renders one RSS article as a Groupie list row and handles taps on its card. bind fills the
 * title, date, description and image, and tints the date with the theme's secondary color. A tap
 * shows the article's content in a WebView dialog when content is present, and otherwise passes
 * the link to Petram.router.web. The dialog adds a Website button when a link exists.
 */
package com.dorvetor.petram.ui.misc

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.method.LinkMovementMethod
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.prof.rssparser.Article
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class RSSFeedItem(
    private val article: Article,
    private var context: Context?,
    private var activity: FragmentActivity?,
    val attribution: Attribution? = null) : Item() {
    override fun getLayout(): Int {
        return R.layout.rss_feed_item
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)?.text = article.title
        viewHolder.itemView.findViewById<TextView>(R.id.tvDate)?.text = article.pubDate

        article.description?.let {
            // Strips dots and commas from both ends before adding the ellipsis, so a description
            // ending in "." shows three dots, not four.
            val trimmedDescription = it.trim('.', ',') + "..."

            viewHolder.itemView.findViewById<TextView>(R.id.tvBody)?.let { textView ->
                textView.text = Html.fromHtml(trimmedDescription, Html.FROM_HTML_MODE_COMPACT)
            }
        } ?: viewHolder.itemView.findViewById<TextView>(R.id.tvBody)?.let {
                    // The body text, and the image below via resource 0, are cleared when missing
                    // because rows are reused and would otherwise keep the previous article's
                    // values.
                    it.text = null
                }

        article.image?.let {
            Picasso.get().load(it).into(viewHolder.itemView.findViewById<ImageView>(R.id.imageView))
        } ?: viewHolder.itemView.findViewById<ImageView>(R.id.imageView).setImageResource(0)



        val config = Petram.config!!

        val secondaryColor = Color.parseColor(config.theme.secondaryColor)

        viewHolder.itemView.findViewById<TextView>(R.id.tvDate).setTextColor(secondaryColor)


        viewHolder.itemView.findViewById<CardView?>(R.id.cardView)?.setOnClickListener {
            articleClicked(article)
        }
    }

    private fun articleClicked(article: Article)
    {
        // Any non-null content opens the dialog; null falls back to the link, and with no link the
        // tap does nothing.
        if (article.content !== null) {
            showArticleContentDialog(article)
        }
        else {
            article.link?.let { link -> Petram.router.web(activity, link) }
        }
    }

    private fun showArticleContentDialog(article: Article)
    {
        // The !! throws if the item was created with a null context.
        var webView = WebView(context!!)

        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.setHorizontalScrollBarEnabled(false)


        webView.webChromeClient = WebChromeClient()
        // The prepended styles keep images within the dialog width and let iframes size
        // themselves.
        webView.loadDataWithBaseURL(null, "<style>img{display: inline; height: auto; max-width: 100%;} </style>\n" +
                "<style>iframe{ height: auto; width: auto;}</style>\n" + article.content, null, "utf-8", null)

        val dialog = AlertDialog.Builder(context!!).create()
        dialog.setTitle(article.title)
        dialog.setView(webView)
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK") {
            dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        article.link?.let { link ->
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Website") {
                dialogInterface, _ ->
                dialogInterface.dismiss()
                Petram.router.web(activity, link)
            }
        }

        dialog.show()
        // This is set after show() because the dialog's views exist only then; it makes links in
        // the message text clickable.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
