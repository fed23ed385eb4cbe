/*
 * Displays an RSS feed whose URL comes from the launching intent under "rss_url". onCreate sets up
 * the toolbar and menu, then loadRSSFeed shows a loading dialog and observes the feed request. A
 * response with a channel puts a fragment built from that channel into the container, while a
 * response with only an error puts in an empty fragment and hands it the error.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.misc.RSSFeedFragment

class RSSFeedActivity : BaseActivity() {
    private var rssFragment: RSSFeedFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rss_feed)
        showBackButton = true

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))

        // The "!!" throws if the intent has no extras or no "rss_url" string.
        val rssURL = intent.extras?.getString("rss_url")!!
        this.setupMenu(savedInstanceState, toolbar)

        this.loadRSSFeed(rssURL)
    }

    private fun loadRSSFeed(rssURL: String) {

        val dialog: AlertDialog = showLoadingDialog(this, R.string.message_loading)
        Petram.api.rssFeed(rssURL).observe(this) { response ->
            dialog.dismiss()

            if (response.channel != null) {
                val fragment = RSSFeedFragment.newInstance(response.channel)
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
            } else if (response.error != null) {
                rssFragment = RSSFeedFragment()
                // commitNow runs the transaction synchronously, so the fragment is already
                // attached when handleError is called on the next line.
                supportFragmentManager.beginTransaction().replace(R.id.container, rssFragment!!).commitNow()
                rssFragment?.handleError(response.error)
            }


        }
    }
}
