/*
 * Provides a base activity that themes the status bar and toolbar from the shared Petram
 * configuration and builds a navigation drawer with fixed entries, server-defined menus and a
 * login/logout entry. onCreate sets up Petram and the toolbar and reads whether the screen acts as
 * a back-navigating child. Subclasses then call setupStatusAndToolbar and setupMenu, which stores
 * the drawer in `result`. The back key, the toolbar navigation button and options-item handling
 * all consult `result` and `showBackButton` to choose between closing or opening the drawer and
 * going back. Drawer clicks are routed by item identifier in handleDrawerNavigation, and
 * showLoadingDialog builds a blocking progress dialog in code.
 */
package com.dorvetor.petram.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Binder
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.ui.misc.CustomExpandableDrawerItem
import com.dorvetor.petram.ui.misc.CustomUrlPrimaryDrawerItem
import com.dorvetor.petram.ui.misc.CustomUrlSecondaryDrawerItem
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.materialdrawer.AccountHeader
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.mikepenz.materialdrawer.util.DrawerImageLoader
import com.squareup.picasso.Picasso

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds the navigation drawer built by setupMenu; it stays null until then, so every use goes
     * through a safe call.
     */
    internal var result: Drawer? = null
    /**
     * Compact account header built in setupMenu and passed to the drawer builder, which requires
     * it to be non-null.
     */
    internal var headerResult: AccountHeader? = null
    /**
     * Taken from the launching intent; when true, the toolbar button and option items navigate
     * back instead of opening the drawer.
     */
    var showBackButton: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Petram is set up with the application context before the toolbar is installed or any
        // config is read.
        Petram.setup(this.applicationContext)
        this.setSupportActionBar(this.findViewById(R.id.toolbar))

        val extras = intent.extras
        if (extras != null) {
            // getBoolean returns false when the key is absent, so a missing extra keeps the drawer
            // mode.
            showBackButton = extras.getBoolean("show_back_button")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to Petram's permission handler after the framework has handled them, so
        // pending permission requests can complete.
        Petram.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // In back mode every option item, not only the home arrow, is treated as a back press and
        // reported as handled.
        if (showBackButton) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // An open drawer is closed first and the back press is consumed; the activity is only left
        // when no drawer exists or it is already closed.
        result?.let {
            if (it.isDrawerOpen) {
                it.closeDrawer()
                return
            }
        }

        super.onBackPressed()
    }

    public fun setupStatusAndToolbar(toolbar: Toolbar) {
        // Removing the translucent flag and asking the window to draw system bar backgrounds is
        // what lets the statusBarColor set below take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        // Records the current login state as a diagnostics key whenever the toolbar is styled, if
        // diagnostics are configured.
        Petram.diagnostics?.setCustomKey("logged_in", Petram.isLoggedIn())

        Petram.config?.let { config ->
            window.statusBarColor = Color.parseColor(config.theme.primaryColor)

            // A "Dark" status bar style sets the light-status-bar flag, which draws dark icons;
            // assigning systemUiVisibility replaces any other flags already set there.
            config.theme.standardStatusBarStyle?.let {
                if (it == "Dark") {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }

            toolbar.setBackgroundColor(Color.parseColor(config.theme.primaryColor))
            toolbar.setTitleTextColor(Color.parseColor(config.theme.navigationBarTextColor))
        }
    }

    /**
     * Must run after setContentView and setupStatusAndToolbar, because it builds the drawer around
     * the given toolbar and then adjusts the toolbar's navigation icon. Items are added in this
     * order: Home, Inbox and Assignments (logged in only), a divider, the configured menus, a
     * divider, Login/Logout and Settings.
     */
    public fun setupMenu(savedInstanceState: Bundle?, toolbar: Toolbar) {
        val activity = this

        // The image loader is registered before any drawer item with a URL icon is built, so those
        // icons can load.
        setupDrawerImageLoader()

        val context = applicationContext
        // Resolves a package name from the calling UID; both drawable and color lookups below
        // search by resource name within that package.
        val packageName = context?.packageManager?.getNameForUid(Binder.getCallingUid())
        val logo = run {
            // The logo is found by name at runtime; it is used as Picasso's placeholder while a
            // remote logo loads, and shown directly when there is no config.
            val id = resources.getIdentifier("splash_logo", "drawable", packageName)
            resources.getDrawable(id, context.theme)
        }
        val headerView = LayoutInflater.from(context).inflate(R.layout.menu_header, null)
        val header = headerView.findViewById(R.id.material_drawer_account_header_background) as AppCompatImageView

        // Padding values are raw pixels, not density-scaled.
        header.setPadding(0, 75, 0, 10)

        val config = Petram.config
        if (config != null) {
            header.setBackgroundColor(Color.parseColor(config.theme.primaryColor))

            // The navigation logo URL is preferred; when it is null the company logo URL is loaded
            // instead, with the same placeholder and scaling.
            val logoNavigationUrl = config.assets.logoNavigationUrl
            if (logoNavigationUrl != null) {
                Picasso
                        .get()
                        .load(logoNavigationUrl.toString())
                        .placeholder(logo)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(header)
            } else {
                Picasso
                        .get()
                        .load(config.assets.companyLogoUrl.toString())
                        .placeholder(logo)
                        .fit()
                        .centerInside()
                        .noFade()
                        .into(header)
            }
        } else {
            // Without a config, the header falls back to the color resource named colorPrimary and
            // the local logo.
            val primaryColor = resources.getIdentifier("colorPrimary", "color", packageName)
            header.setBackgroundColor(resources.getColor(primaryColor))
            header.setImageDrawable(logo)
        }

        // Create the AccountHeader
        headerResult = AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withTranslucentStatusBar(false)
                .withAccountHeader(headerView)
                .build()

        // The drawer is built after headerResult because withAccountHeader dereferences it with
        // !!; passing savedInstanceState lets the drawer restore its state.
        this.result = DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(headerResult!!)
                .withHasStableIds(false)
                .withOnDrawerItemClickListener { view, position, drawerItem ->
                    handleDrawerNavigation(activity, view, position, drawerItem)
                }
                .withSavedInstance(savedInstanceState)
                .withShowDrawerOnFirstLaunch(false)
                .build()

        // Overrides the default toggle behavior: in back mode the toolbar button acts as back,
        // otherwise it opens the drawer; returning true consumes the click.
        result?.setOnDrawerNavigationListener {
            if (showBackButton) {
                onBackPressed()
            } else {
                result?.openDrawer()
            }
            true
        }

        // With no config only the header exists, and no items are added; the action bar buttons
        // are still configured.
        if (config == null) return setupActionBarButtons()

        result?.addItem(run {
            // Config was checked non-null above, and every later Petram.config!! read relies on
            // that. A glyph with a glyphUrl gets a URL-icon item; otherwise a FontAwesome home
            // icon tinted with the theme glyph color is used.
            val homeGlyph = Petram.config!!.theme.homeGlyph
            if (homeGlyph != null && homeGlyph.glyphUrl != null) {
                val item = CustomUrlPrimaryDrawerItem()
                        .withName(R.string.navigation_title_home)
                        .withIcon(ImageHolder(homeGlyph.glyphUrl!!.toString()))
                        .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        .withIdentifier(DrawerPosition.Home.ordinal.toLong())
                        .withSelectable(false)

                // A color set on the glyph itself wins over the theme-wide glyph color.
                val color = Petram.config!!.theme.homeGlyph!!.color
                if (color != null) {
                    item.setGlyphColor(Color.parseColor(color))
                } else {
                    item.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                }

                item
            } else {
                PrimaryDrawerItem()
                        .withName(R.string.navigation_title_home)
                        .withIcon(FontAwesome.Icon.faw_home)
                        .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        .withIdentifier(DrawerPosition.Home.ordinal.toLong())
                        .withSelectable(false)
            }
        })

        // Inbox and Assignments appear only for a logged-in user, and Assignments also requires a
        // non-null, non-empty assignment list.
        if (Petram.isLoggedIn()) {
            result?.addItem(run {
                val inboxGlyph = Petram.config!!.theme.inboxGlyph
                if (inboxGlyph != null && inboxGlyph.glyphUrl != null) {
                    val item = CustomUrlPrimaryDrawerItem()
                            .withName(R.string.navigation_title_inbox)
                            .withIcon(ImageHolder(inboxGlyph.glyphUrl!!.toString()))
                            .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                            .withIdentifier(DrawerPosition.Inbox.ordinal.toLong())
                            .withSelectable(false)

                    val color = Petram.config!!.theme.inboxGlyph!!.color
                    if (color != null) {
                        item.setGlyphColor(Color.parseColor(color))
                    } else {
                        item.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                    }

                    item
                } else {
                    PrimaryDrawerItem()
                            .withName(R.string.navigation_title_inbox)
                            .withIcon(FontAwesome.Icon.faw_inbox)
                            .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                            .withIdentifier(DrawerPosition.Inbox.ordinal.toLong())
                            .withSelectable(false)
                }
            })

            val assignments = Petram.assignments.assignments()
            if (assignments != null && !assignments.isEmpty()) {
                result?.addItem(run {
                    val assignmentsGlyph = Petram.config!!.theme.assignmentsGlyph
                    if (assignmentsGlyph != null && assignmentsGlyph.glyphUrl != null) {
                        val item = CustomUrlPrimaryDrawerItem()
                                .withName(R.string.assignments_menu_title)
                                .withIcon(ImageHolder(assignmentsGlyph.glyphUrl!!.toString()))
                                .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                                .withIdentifier(DrawerPosition.Assignments.ordinal.toLong())
                                .withSelectable(false)

                        val color = Petram.config!!.theme.assignmentsGlyph!!.color
                        if (color != null) {
                            item.setGlyphColor(Color.parseColor(color))
                        } else {
                            item.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        }

                        item
                    } else {
                        PrimaryDrawerItem()
                                .withName(R.string.assignments_menu_title)
                                .withIcon(FontAwesome.Icon.faw_tasks)
                                .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                                .withIdentifier(DrawerPosition.Assignments.ordinal.toLong())
                                .withSelectable(false)
                    }
                })
            }
        }

        result?.addItem(DividerDrawerItem())

        val application = Petram.application!!
        if (application.menus != null) {
            // Each top-level menu gets the next level value, so the first gets 0, the second 1 and
            // so on; addMenuItem turns this into identifiers for expandable items.
            var level = 0
            application.menus.forEach {
                addMenuItem(result!!, it, level++);
            }
        }

        result?.addItem(DividerDrawerItem())

        var loginTitle = R.string.navigation_title_login
        var loginIcon = FontAwesome.Icon.faw_sign_in
        // Login state at build time decides whether this entry reads Login or Logout; the drawer
        // is not rebuilt here when the state changes.
        if (Petram.isLoggedIn()) {
            loginTitle = R.string.navigation_title_logout
            loginIcon = FontAwesome.Icon.faw_sign_out
        }

        result?.addItem(PrimaryDrawerItem()
                .withName(loginTitle)
                .withIcon(loginIcon)
                .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                .withIdentifier(DrawerPosition.LoginLogout.ordinal.toLong())
                .withSelectable(false))

        result?.addItem(PrimaryDrawerItem()
                .withName(R.string.navigation_title_settings)
                .withIcon(FontAwesome.Icon.faw_cog)
                .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                .withIdentifier(DrawerPosition.Settings.ordinal.toLong())
                .withSelectable(false))

        // Runs last so it can change the toggle that the drawer builder created.
        setupActionBarButtons()
    }

    private fun setupActionBarButtons() {
        // In back mode the hamburger indicator is turned off and an up arrow is shown; otherwise
        // the arrow is hidden and the drawer indicator restored.
        if (showBackButton) {
            result?.actionBarDrawerToggle?.setDrawerIndicatorEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeButtonEnabled(false)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            result?.actionBarDrawerToggle?.setDrawerIndicatorEnabled(true)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        Petram.config?.let { config ->
            val toolbarIconColor = Color.parseColor(config.theme.navigationBarTextColor)

            // MULTIPLY tints the navigation icon with the configured bar text color, or white when
            // there is no config.
            toolbar.navigationIcon?.setColorFilter(toolbarIconColor, PorterDuff.Mode.MULTIPLY)
        } ?: run {
            toolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        }
    }

    /**
     * Adds one configured menu: a leaf becomes a single item, and a menu with children becomes an
     * expandable item that holds one secondary item per child. Leaf items use the DynamicMenu
     * identifier and carry the Menu as tag, which handleDrawerNavigation reads.
     */
    private fun addMenuItem(drawer: Drawer, menu: Menu, level: Int) {
        // Unique per top-level position, e.g. level 0 gives 500 and level 2 gives 2500; only
        // expandable items use it.
        val identifier = (level * 1000 + 500).toLong()

        if (menu.children.isEmpty()) {
            // glyph.url decides between a URL icon and the default file icon, while glyph.glyphUrl
            // decides whether a glyph color is applied.
            if (menu.glyph?.url != null) {
                val item = CustomUrlPrimaryDrawerItem()
                        .withName(menu.title)
                        .withIcon(menu.glyph?.url.toString())
                        .withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong())
                        .withSelectable(false)
                        .withTag(menu)

                if (menu.glyph != null && menu.glyph?.glyphUrl != null) {
                    val color = menu.glyph!!.color
                    if (color != null) {
                        item.setGlyphColor(Color.parseColor(color))
                    } else {
                        item.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                    }
                }

                drawer.addItem(item)
            } else {
                drawer.addItem(PrimaryDrawerItem()
                        .withName(menu.title)
                        .withIcon(FontAwesome.Icon.faw_file)
                        .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        .withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong())
                        .withTag(menu)
                        .withSelectable(false))
            }
        } else {
            // Only a parent with a glyph URL becomes expandable; a parent without one becomes a
            // plain file-icon item and its children are not added.
            if (menu.glyph?.url != null) {
                val expandableItem = CustomExpandableDrawerItem()
                        .withName(menu.title)
                        .withIcon(menu.glyph?.url.toString())
                        .withSelectable(true)
                        .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        .withIdentifier(identifier)
                        .withSelectable(false)
                        .withTag(menu)
                        .withSubItems()

                expandableItem.withOnArrowClickListener(object : CustomExpandableDrawerItem.ArrowOnClickListener {
                    override fun onClick(item: CustomExpandableDrawerItem) {
                        // The item's current adapter position is looked up on each click, so
                        // toggling stays correct after other items expand or collapse.
                        val position = result!!.getPosition(item)
                        result?.expandableExtension?.toggleExpandable(position)
                    }
                })

                if (menu.glyph?.glyphUrl != null) {
                    val color = menu.glyph!!.color
                    if (color != null) {
                        expandableItem.setGlyphColor(Color.parseColor(color))
                    } else {
                        expandableItem.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                    }
                }

                drawer.addItem(expandableItem)

                // Each child becomes a level-2 secondary item tagged with its own Menu; the
                // child's own children are not read here.
                menu.children.forEach {
                    if (it.glyph?.url != null) {
                        val subMenuItem = CustomUrlSecondaryDrawerItem()
                                .withName(it.title)
                                .withSelectable(false)
                                .withLevel(2)
                                .withIcon(it.glyph?.url.toString())
                                .withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong())
                                .withTag(it)

                        if (it.glyph != null && it.glyph?.glyphUrl != null) {
                            val color = it.glyph!!.color
                            if (color != null) {
                                subMenuItem.setGlyphColor(Color.parseColor(color))
                            } else {
                                subMenuItem.setGlyphColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                            }
                        }

                        expandableItem.subItems.add(subMenuItem)
                    } else {
                        expandableItem.subItems.add(SecondaryDrawerItem()
                                .withName(it.title)
                                .withSelectable(false)
                                .withLevel(2)
                                .withIcon(FontAwesome.Icon.faw_file)
                                .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                                .withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong())
                                .withTag(it))
                    }
                }
            } else {
                drawer.addItem(PrimaryDrawerItem()
                        .withName(menu.title)
                        .withSelectable(false)
                        .withIcon(FontAwesome.Icon.faw_file)
                        .withIconColor(Color.parseColor(Petram.config!!.theme.glyphColor()))
                        .withIdentifier(DrawerPosition.DynamicMenu.ordinal.toLong())
                        .withTag(menu))
            }
        }
    }

    /**
     * Matches the clicked item's identifier against the fixed DrawerPosition entries; any other
     * identifier, including the dynamic and expandable ones, falls through to the tag-based page
     * route. It always returns true, so closing the drawer is done explicitly in each branch.
     */
    private fun handleDrawerNavigation(activity: Activity, view: View, position: Int,
                                       drawerItem: IDrawerItem<Any, RecyclerView.ViewHolder>): Boolean {
        val identifier = drawerItem.identifier

        if (identifier == DrawerPosition.Home.ordinal.toLong()) {
            Petram.router.home(activity)
            this.result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.Inbox.ordinal.toLong()) {
            Petram.router.inbox(activity)
            this.result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.Assignments.ordinal.toLong()) {
            Petram.router.assignments(activity)
            this.result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.LoginLogout.ordinal.toLong()) {
            this.handleLoginLogout()
            this.result?.closeDrawer()
            return true
        } else if (identifier == DrawerPosition.Settings.ordinal.toLong()) {
            // Settings closes the drawer before routing, while the other fixed entries route first
            // and then close.
            this.result?.closeDrawer()
            Petram.router.settings(activity)
            return true
        } else {
            // Every item that reaches this branch must carry a Menu tag, as all items from
            // addMenuItem do; a menu whose page() is null neither navigates nor closes the drawer.
            val menu = drawerItem.tag as Menu
            val page = menu.page()
            page?.let {
                Petram.router.page(activity, page.id)
                result?.closeDrawer()
            }
        }

        return true
    }

    private fun handleLoginLogout() {
        // Logged-in users get a confirmation dialog before logout; logged-out users go straight to
        // the login screen.
        val isLoggedIn = Petram.isLoggedIn()

        if (isLoggedIn) {
            val dialog = MaterialDialog(this)

            // Button colors are set once the dialog is shown; they switch to the secondary color
            // only when the primary color string is exactly "#ffffff", so "#FFFFFF" would not
            // match.
            dialog.setOnShowListener {
                if (Petram.config!!.theme.primaryColor == "#ffffff") {
                    dialog.getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                    dialog.getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                }
            }

            dialog.title(R.string.message_title_confirm_logout)
            dialog.message(R.string.message_body_confirm_logout)
            // Logout runs only when the positive button is pressed; cancel just dismisses.
            dialog.positiveButton(R.string.option_logout) {
                Petram.logout(this)
            }
            dialog.negativeButton(R.string.option_cancel)
            dialog.show()
        } else if (!isLoggedIn) {
            Petram.router.login(this)
        }
    }

    private fun setupDrawerImageLoader() {
        // Replaces the drawer's global image loader with a GlideDrawerImageLoader each time
        // setupMenu runs.
        DrawerImageLoader.init(GlideDrawerImageLoader())
    }

    /**
     * Builds and shows a non-cancelable dialog with a spinner and a message, then returns it; the
     * caller must dismiss it, since back and outside touches cannot. The text comes from resId
     * when given, otherwise "Loading...".
     */
    internal fun showLoadingDialog(activity: Activity, resId: Int? = null): AlertDialog {
        val context: Context = activity

        // Shared by the dialog layout and the progress bar
        val centeredParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Centering here places the spinner in the middle of the horizontal row; the same params
        // object is reused for the layout.
        centeredParams.gravity = Gravity.CENTER

        // Create the progress bar
        val progressBar = ProgressBar(context).apply {
            isIndeterminate = true
            // The right padding of 30 pixels separates the spinner from the message text.
            setPadding(0, 0, 30, 0)
            layoutParams = centeredParams
        }

        // Create the text view for loading message
        val textView = TextView(context).apply {
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            layoutParams = params
            if (resId != null) {
                setText(resId)
            } else {
                setText("Loading...")
            }
            // Text color is fixed black and size 20sp, independent of the theme.
            setTextColor(Color.parseColor("#000000"))
            textSize = 20f
        }

        // Create the dialog layout (horizontal with progress bar and text view)
        val dialogLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(30, 30, 30, 30)
            gravity = Gravity.CENTER
            layoutParams = centeredParams
        }

        // Add progress bar and text view to the dialog layout
        dialogLayout.addView(progressBar)
        dialogLayout.addView(textView)

        // Create the dialog builder and set the custom layout
        val builder = AlertDialog.Builder(context).apply {
            // Non-cancelable means back presses and outside taps do not close the dialog.
            setCancelable(false)
            setView(dialogLayout)
        }

        // Create the dialog
        val dialog = builder.create()
        // The dialog is shown before its window attributes are changed, so the wrap-content size
        // below is applied to an existing window.
        dialog.show()

        // Adjust the dialog's window attributes to wrap its content
        dialog.window?.let { window ->
            val layoutParams = WindowManager.LayoutParams().apply {
                // Copying the current attributes keeps everything else and only changes width and
                // height to wrap the row instead of the default dialog width.
                copyFrom(window.attributes)
                width = WindowManager.LayoutParams.WRAP_CONTENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window.attributes = layoutParams
        }

        return dialog
    }
}
