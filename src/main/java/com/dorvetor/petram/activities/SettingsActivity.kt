/*
 * Builds the settings screen in one pass when the activity is created: it styles the toolbar, then
 * fills up to five vertical lists, each with its own Groupie adapter, linear layout manager and
 * horizontal divider. The account list, the communication-preferences row and the logout list are
 * added only when Petram reports a logged-in session and also holds a user object. The languages
 * section appears only when the config lists more than one locale. The screen ends with the
 * installed app's version label. Each `Petram.config!!` read throws if config is null, so config
 * must be loaded before this activity is created.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Color.parseColor throws IllegalArgumentException if the theme's color string is not in a
        // format it recognizes, which would stop onCreate here.
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)
        // supportActionBar is only non-null after setSupportActionBar has attached the toolbar;
        // the safe call skips the title if it is still null.
        this@SettingsActivity.supportActionBar?.title = getString(R.string.title_settings)

        // This branch only switches the user header and card to visible; when it is skipped
        // nothing here hides them, so the layout's own visibility applies.
        if(Petram.isLoggedIn() && Petram.user != null) {
            findViewById<TextView>(R.id.userTitle).visibility = View.VISIBLE
            findViewById<CardView>(R.id.userCardView).visibility = View.VISIBLE
            val userAdapter = GroupAdapter<GroupieViewHolder>()
            userAdapter.add(SettingsItem(SettingsItemType.UserDetail, applicationContext, this))
            userAdapter.add(SettingsItem(SettingsItemType.ChangePassword, applicationContext, this))
            // The let yields null when there is no user, and `== true` turns that null into false.
            // For example, with MFA enabled in config but the user's mfaDisabled set to true, no
            // MFA row is added.
            if (Petram.user?.let { Petram.config!!.mfa.enabled && !it.mfaDisabled } == true ) {
                userAdapter.add(SettingsItem(SettingsItemType.MFA, applicationContext, this))
            }
            val manager = LinearLayoutManager(applicationContext)
            manager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.userRecyclerView).layoutManager = manager
            findViewById<RecyclerView>(R.id.userRecyclerView).adapter = userAdapter
            findViewById<RecyclerView>(R.id.userRecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(applicationContext).build())
        }

        val applicationAdapter = GroupAdapter<GroupieViewHolder>()
        applicationAdapter.add(SettingsItem(SettingsItemType.TermsOfUse, applicationContext, this))
        applicationAdapter.add(SettingsItem(SettingsItemType.PrivacyPolicy, applicationContext, this))
        // This uses the same login check as the user section, so communication preferences follow
        // terms and privacy only for a signed-in user.
        if(Petram.isLoggedIn() && Petram.user != null) {
            applicationAdapter.add(SettingsItem(SettingsItemType.CommunicationPreferences, applicationContext, this))
        }
        val apManager = LinearLayoutManager(applicationContext)
        apManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.applicationRecyclerView).layoutManager = apManager
        findViewById<RecyclerView>(R.id.applicationRecyclerView).adapter = applicationAdapter
        findViewById<RecyclerView>(R.id.applicationRecyclerView).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(applicationContext).build())



        // With zero or one locale there is nothing to choose, so all three language views are
        // hidden. With two locales the section shows up to two rows.
        if(Petram.config!!.locales.size <= 1) {
            findViewById<CardView>(R.id.languagesCardView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.languageRecyclerView).visibility = View.GONE
            findViewById<TextView>(R.id.languagesTitle).visibility = View.GONE
        } else {
            findViewById<CardView>(R.id.languagesCardView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.languageRecyclerView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.languagesTitle).visibility = View.VISIBLE
            val languagesAdapter = GroupAdapter<GroupieViewHolder>()
            // Null entries are skipped, so the row count can be lower than the size that opened
            // this section. For example, a locales list of [a, null] passes the size check but
            // shows only one row.
            Petram.config?.locales?.forEach {
                if (it != null) {
                    languagesAdapter.add(LocaleItem(it, applicationContext, this))
                }
            }
            val langManager = LinearLayoutManager(applicationContext)
            langManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.languageRecyclerView).layoutManager = langManager
            findViewById<RecyclerView>(R.id.languageRecyclerView).adapter = languagesAdapter
            findViewById<RecyclerView>(R.id.languageRecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(applicationContext).build()
            )
        }

        // The legal list is built on every visit, whatever the login state.
        val legalAdapter = GroupAdapter<GroupieViewHolder>()
        legalAdapter.add(SettingsItem(SettingsItemType.Legal, applicationContext, this))
        val leManager = LinearLayoutManager(applicationContext)
        leManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.legalRecyclerView).layoutManager = leManager
        findViewById<RecyclerView>(R.id.legalRecyclerView).adapter = legalAdapter
        findViewById<RecyclerView>(R.id.legalRecyclerView).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(applicationContext).build()
        )

        // Logout is added only under the same login-and-user check used above.
        if(Petram.isLoggedIn() && Petram.user != null) {
            findViewById<CardView>(R.id.logoutCardView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.logoutRecyclerView).visibility = View.VISIBLE
            val logoutAdapter = GroupAdapter<GroupieViewHolder>()
            logoutAdapter.add(SettingsItem(SettingsItemType.Logout, applicationContext, this))
            val loManager = LinearLayoutManager(applicationContext)
            loManager.orientation = RecyclerView.VERTICAL
            findViewById<RecyclerView>(R.id.logoutRecyclerView).layoutManager = loManager
            findViewById<RecyclerView>(R.id.logoutRecyclerView).adapter = logoutAdapter
            findViewById<RecyclerView>(R.id.logoutRecyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(applicationContext).build()
            )
        }


        // Flags of 0 ask only for basic package info about this app itself. The label reads as the
        // version code followed by the version name in parentheses, for example "42 (1.2.0)".
        val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        findViewById<TextView>(R.id.versionLabel).text = "${packageInfo.versionCode} (${packageInfo.versionName})"
    }

}
