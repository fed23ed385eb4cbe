/*
 * Shows one assignment, looked up by the id passed in the launching intent, as a vertical list
 * built by AssignmentDetailAdapter. onCreate resolves the assignment and sets up the toolbar once.
 * onResume runs the page-view and survey checks, calls clear, and then rebuilds the adapter, so
 * the list is rebuilt every time the screen returns.
 */
package com.dorvetor.petram.activities

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.AssignmentDetailAdapter
import com.dorvetor.petram.models.Assignment

class AssignmentDetailActivity : BaseActivity() {
    lateinit var assignment: Assignment
    lateinit var adapter: AssignmentDetailAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_detail)

        // Both the extra and the lookup are force-unwrapped, so starting without "assignment_id",
        // or with an id the store cannot find, throws.
        val assignmentId = intent.extras?.getString("assignment_id")!!
        assignment = Petram.assignments.lookup(assignmentId)!!

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        title = assignment.title
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)
    }

    override fun onResume() {
        super.onResume()
        Petram.assignments.pageViewCheck(this)
        Petram.assignments.surveyCheck(this)
        Petram.assignments.clear()
        loadData()
    }

    private fun loadData() {
        adapter = AssignmentDetailAdapter(assignment, applicationContext, this)

        val view = findViewById<RecyclerView>(R.id.listView)!!
        val layoutManager = LinearLayoutManager(applicationContext)
        layoutManager.orientation = RecyclerView.VERTICAL
        view.layoutManager = layoutManager
        view.adapter = adapter
    }
}
