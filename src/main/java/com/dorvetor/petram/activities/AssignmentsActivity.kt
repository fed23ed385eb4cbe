/*
 * Lists assignments filtered as active or completed by a two-segment toggle, with a refresh button
 * that fetches fresh assignments from the API. The chosen filter lives in state. The toggle
 * change, a successful fetch and onResume all call reload, which builds a new AssignmentsAdapter
 * for the current state and attaches it to the list. Toolbar and button colors come from the theme
 * in Petram.config, which must be non-null before this screen is created.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.addisonelliott.segmentedbutton.SegmentedButton
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.AssignmentType
import com.dorvetor.petram.adapters.AssignmentsAdapter
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.mikepenz.iconics.view.IconicsButton

class AssignmentsActivity : BaseActivity() {
    /**
     * Starts as Active. The toggle maps position 0 to Active and 1 to Completed, and any other
     * position leaves it unchanged.
     */
    var state = AssignmentType.Active
    lateinit var adapter: AssignmentsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignments)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitleTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))
        title = ""
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)
        val refresh = findViewById<IconicsButton>(R.id.refresh_button)
        refresh.setTextColor(Color.parseColor(Petram.config!!.theme.navigationBarTextColor))

        setup()
        reload()
    }

    override fun onResume() {
        super.onResume()

        reload()
    }

    private fun setup() {
        val toggle = findViewById<SegmentedButtonGroup>(R.id.toggle_button)
        toggle.setOnPositionChangedListener { position ->
            when(position) {
                0 -> state = AssignmentType.Active
                1 -> state = AssignmentType.Completed
            }

            reload()
        }

        reload()

        // A white primary color would be invisible, so fall back to the navigation bar text color
        var color = Petram.config!!.theme.primaryColor
        // Only these two exact lowercase spellings are matched, so for example "#FFFFFF" is kept
        // as the selected text color.
        if (color == "#ffffff" || color == "#fff") color = Petram.config!!.theme.navigationBarTextColor
        findViewById<SegmentedButton>(R.id.toggle_button_active).selectedTextColor = Color.parseColor(color)
        findViewById<SegmentedButton>(R.id.toggle_button_completed).selectedTextColor = Color.parseColor(color)

        val refresh = findViewById<IconicsButton>(R.id.refresh_button)
        refresh.highlightColor = Color.RED

        refresh.setOnClickListener { refresh() }
    }

    private fun refresh() {
        // The dialog is dismissed on the first response the observer receives, whether it carries
        // assignments or an error.
        val dialog = showLoadingDialog(this@AssignmentsActivity, null)
        Petram.api.fetchAssignments().observe(this, Observer { response ->
            dialog.dismiss()
            val assignments = response.assignments
            // A non-null list replaces the stored assignments before reload, so the new adapter
            // reads the fetched data. Otherwise the server's error detail is shown if present, and
            // a generic failure message if not.
            if (assignments != null) {
                Petram.assignments.setAssignments(assignments)
                reload()
            } else {
                val error = response.error
                if (error != null) {
                    IconSnackBar.error(applicationContext, error.detail, resources, findViewById(R.id.main_layout)).show()
                } else {
                    IconSnackBar.error(applicationContext, R.string.assignments_fetch_failed, resources, findViewById(R.id.main_layout)).show()
                }
            }
        })
    }

    fun reload() {
        // A fresh adapter and layout manager are created on each call instead of updating the old
        // ones, so the list always matches the current state.
        adapter = AssignmentsAdapter(state, applicationContext, this)

        val view = findViewById<RecyclerView>(R.id.listView)!!
        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = RecyclerView.VERTICAL
        view.layoutManager = layoutManager
        view.adapter = adapter
    }
}
