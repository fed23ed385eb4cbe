/*
 * Holds the current Page, or null, in a MutableLiveData.
 */
package com.dorvetor.petram.ui.page

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvetor.petram.models.Page

class PageViewModel : ViewModel() {
    private val page = MutableLiveData<Page?>()

    fun setPage(page: Page?) {
        // setValue must run on the main thread.
        this.page.value = page
    }
}
