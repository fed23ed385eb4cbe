/*
 * Keeps the selected card and its attribution in a ViewModel; both stay null until a caller
 * assigns them.
 */
package com.dorvetor.petram.ui.misc

import androidx.lifecycle.ViewModel
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card

class CardDetailViewModel : ViewModel() {
    var card: Card? = null
    var attribution: Attribution? = null
}
