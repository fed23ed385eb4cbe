/*
 * Displays a remote page whose ID comes from the intent under "page_id". On a fresh start a
 * RemotePageFragment goes into the container, and after recreation the existing one is looked up
 * instead. loadRemotePage shows a loading dialog and observes getPage. A loaded page is tracked as
 * a page-viewed event, including any "attribution" from the intent, and replaced by a
 * PageFragment. An error is passed to the remote fragment.
 */
package com.dorvetor.petram.activities

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.ui.page.PageFragment
import com.dorvetor.petram.ui.page.RemotePageFragment

class RemotePageActivity : BaseActivity() {
    private var remotePageFragment: RemotePageFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_page)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))

        val pageID = intent.extras?.getString("page_id")!!
        if (savedInstanceState == null) {
            remotePageFragment = RemotePageFragment.newInstance(pageID)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, remotePageFragment!!).commitNow()
        } else {
            // The safe cast gives null when the container holds another fragment type, such as a
            // PageFragment from an earlier load, and error handling is then skipped.
            remotePageFragment = supportFragmentManager.findFragmentById(R.id.container) as? RemotePageFragment
        }

        this.setupMenu(savedInstanceState, toolbar)
        // This runs on every creation, so the page is requested again after recreation.
        this.loadRemotePage(pageID)
    }

    private fun loadRemotePage(pageID: String) {

        val dialog: AlertDialog = showLoadingDialog(this, R.string.message_loading)
        Petram.api.getPage(applicationContext, pageID).observe(this) { response ->
            dialog.dismiss()

            if (response.page != null) {
                val fragment = PageFragment.newInstance(pageID)
                val attribution = intent.extras?.getSerializable("attribution") as? Attribution
                val event = AnalyticEvent.pageViewed(applicationContext, response.page, attribution)
                Petram.analytics.track(event)
                supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitNow()
                // Cleared because the remote fragment has just been replaced.
                remotePageFragment = null
            } else if (response.error != null) {
                remotePageFragment?.handleError(response.error)
            }
        }
    }
}
