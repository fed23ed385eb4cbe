/*
 * Lets the user view and save a list of user tags, either general ones or ones tied to an Action
 * passed in as JSON under the "action_data" intent extra. onCreate parses that Action, sets up the
 * toolbar and title, then calls loadTags, which asks Petram.api for tags through LiveData. Each
 * response is rendered into a RecyclerView through a Groupie adapter, and the list is kept in the
 * tags field. The submit button, wired up only in renderTags, sends that same list back through
 * updateDynamicTags and closes the screen on success.
 */
package com.dorvetor.petram.activities

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.UserTag
import com.dorvetor.petram.models.actions.Action
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.dorvetor.petram.util.DateDeserializer
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Section
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.util.Date

class DynamicTagActivity : BaseActivity () {
    /**
     * Set only from the "action_data" extra, and null when that extra is absent. It decides which
     * endpoint loadTags calls, and it supplies the title, description and save-button text.
     */
    private var action: Action? = null
    /**
     * The one adapter attached to listView. It receives the optional description item and a
     * Section of tag items.
     */
    private val adapter = GroupAdapter<GroupieViewHolder>()
    /**
     * Holds the list last passed to renderTags, and submit sends this list. It stays empty until a
     * response with tags arrives.
     */
    private var tags = listOf<UserTag>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_tag)

        showBackButton = true

        intent.extras?.let {
            it.getString("action_data")?.let {
                // Maps snake_case JSON keys onto the camelCase fields of Action and uses
                // DateDeserializer for any Date field.
                val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(Date::class.java, DateDeserializer())
                    .create()

                action = gson.fromJson(it, Action::class.java)
            }
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Requires Petram.config to be set, since the !! throws otherwise. The color string must
        // be one Color.parseColor accepts.
        findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        setupStatusAndToolbar(findViewById<Toolbar>(R.id.toolbar))
        setupMenu(savedInstanceState, findViewById<Toolbar>(R.id.toolbar))

        // The title comes from dynamicTag when the action has one, and otherwise from the
        // comm-prefs string. Because let returns Unit, which is non-null, the elvis run block runs
        // only when action itself is null.
        action?.let {
            if (it.dynamicTag != null) {
                supportActionBar?.title = it.dynamicTag.title
                return@let
            }

            supportActionBar?.setTitle(R.string.activity_title_comm_prefs)
        } ?: run {
            supportActionBar?.setTitle(R.string.activity_title_comm_prefs)
        }

        // Runs after action is parsed, so the right endpoint is chosen.
        loadTags()
        setupMenu(savedInstanceState, findViewById<Toolbar>(R.id.toolbar))
    }

    private fun loadTags() {
        // A non-null action loads tags for that action, and a null one loads the general dynamic
        // tags.
        action?.let { loadDynamicActionTags(it) } ?: run {
            loadDynamicTags()
        }
    }

    private fun loadDynamicTags() {
        // Shown before the request. The observer dismisses it on each emission, whether the result
        // succeeds or fails.
        val progressDialog = showLoadingDialog(this, R.string.message_loading)
        findViewById<TextView>(R.id.textView).setText(R.string.message_loading)

        val liveData = Petram.api.getDynamicTags(applicationContext)
        // The observer is bound to this activity's lifecycle. Non-null userTags are rendered.
        // Otherwise a snackbar shows error.detail if an error is present, or a generic retry
        // message if not.
        liveData.observe(this, { dynamicTagsResponse ->
            progressDialog.dismiss()
            dynamicTagsResponse.userTags?.let {
                runOnUiThread {
                    renderTags(it)
                }
            } ?: run {
                dynamicTagsResponse.error?.let { error ->
                    findViewById<View>(R.id.main_layout)?.let {
                        IconSnackBar.error(
                                this,
                                "Failed to fetch tags: ${error.detail}",
                                resources,
                                it
                            )
                            .show()
                    }
                } ?: run {
                    findViewById<View>(R.id.main_layout)?.let {
                        IconSnackBar.error(
                            this,
                            "Failed to fetch tags, please try again later.",
                            resources,
                            it
                        ).show()
                    }
                }
            }
        })
    }

    private fun loadDynamicActionTags(action: Action) {
        val progressDialog = showLoadingDialog(this, R.string.message_loading)
        findViewById<TextView>(R.id.textView).setText(R.string.message_loading)

        val liveData = Petram.api.getActionTags(action, applicationContext)
        // Handles responses the same way as loadDynamicTags, but the messages speak of preferences
        // rather than tags.
        liveData.observe(this, { dynamicTagsResponse ->
            progressDialog.dismiss()
            dynamicTagsResponse.userTags?.let {
                renderTags(it)
            } ?: run {
                dynamicTagsResponse.error?.let { error ->
                    findViewById<View>(R.id.main_layout)?.let {
                        IconSnackBar.error(
                                this,
                                "Failed to fetch preferences: ${error.detail}",
                                resources,
                                it
                            )
                            .show()
                    }
                } ?: run {
                    findViewById<View>(R.id.main_layout)?.let {
                        IconSnackBar.error(
                            this,
                            "Failed to fetch preferences, please try again later.",
                            resources,
                            it
                        ).show()
                    }
                }
            }
        })
    }

    /**
     * Stores the list for submit, then either shows the empty message or fills and shows the list.
     */
    private fun renderTags(tags: List<UserTag>) {
        this.tags = tags
        // With an empty list, the flipper moves forward one child and returns early. In that case
        // the submit button gets no click listener.
        if (tags.isEmpty()) {
            findViewById<TextView>(R.id.textView).setText(R.string.message_empty_comm_prefs)
            findViewById<ViewFlipper>(R.id.flipper).showNext()
            return
        }

        // Moves the flipper back one child for the non-empty case.
        findViewById<ViewFlipper>(R.id.flipper).showPrevious()
        val adapter = GroupAdapter<GroupieViewHolder>()

        // Added before the tag Section, so the markdown description appears above the tags. It is
        // added only when the action has a dynamicTag with a description.
        action?.dynamicTag?.description?.let {
            val item = DynamicTagMarkdownItem(it, applicationContext, this@DynamicTagActivity)
            this.adapter.add(item)
        }

        this.tags.forEach {
            adapter.add(DynamicTagItem(it, applicationContext, this@DynamicTagActivity))
        }

        // The Section holds one DynamicTagItem per entry in tags. For example, three tags give
        // three rows under the optional description.
        this.adapter.add(
            Section().apply {
                tags.forEach {
                    add(
                        DynamicTagItem(
                            it,
                            applicationContext,
                            this@DynamicTagActivity
                        )
                    )
                }
            }
        )

        // A single state and color pair, so the enabled button is tinted with the theme's primary
        // color.
        val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
        val colors = intArrayOf(Color.parseColor(Petram.config!!.theme.primaryColor))
        val colorList = ColorStateList(states, colors)
        findViewById<MaterialButton>(R.id.submitButton).backgroundTintList = colorList
        findViewById<MaterialButton>(R.id.submitButton).setTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))

        findViewById<MaterialButton>(R.id.submitButton).setOnClickListener { submit() }
        // Overrides the button label only when the action supplies saveButtonText.
        action?.dynamicTag?.saveButtonText?.let {
            findViewById<MaterialButton>(R.id.submitButton).text = it
        }

        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(applicationContext).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        findViewById<RecyclerView>(R.id.listView).adapter = this.adapter

        // Draws a horizontal divider between list rows.
        findViewById<RecyclerView>(R.id.listView).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(applicationContext).build()
        )
    }

    /**
     * Sends the tags list, as stored by renderTags, to the API while a saving dialog is shown.
     */
    private fun submit() {
        val progressDialog = showLoadingDialog(this, R.string.text_saving)
        Petram.api.updateDynamicTags(applicationContext, tags)
            .observe(this, { response ->
                progressDialog.dismiss()
                // A response with no error is treated as success.
                val error = response.error
                if (error != null) {
                    findViewById<View>(R.id.main_layout)?.let {
                        IconSnackBar.error(
                                this,
                                "Failed to update communication preferences preferences: ${error.detail}",
                                resources,
                                it
                            )
                            .show()
                    }
                } else {
                    IconSnackBar.success(
                        applicationContext,
                        R.string.message_comm_prefs_saved,
                        resources,
                        findViewById<View>(R.id.main_layout)
                    )
                        .show()

                    // After a successful save, a success snackbar is shown and this screen is left
                    // through the back action.
                    onBackPressed()
                }
            })
    }
}
