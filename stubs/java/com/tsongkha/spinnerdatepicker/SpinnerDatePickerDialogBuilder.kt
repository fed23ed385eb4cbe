// Stand-in for SpinnerDatePicker (com.tsongkha.spinnerdatepicker), which no registry here serves:
// only the members Petram calls. The dialog is the platform's DatePickerDialog in its spinner style.
package com.tsongkha.spinnerdatepicker

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

/** Builds a date picker dialog with year, month and day spinners that hands the chosen date to [callback]. */
class SpinnerDatePickerDialogBuilder {
    private var context: Context? = null
    private var callback: DatePickerDialog.OnDateSetListener? = null
    private val defaultDate = Calendar.getInstance()

    fun context(context: Context): SpinnerDatePickerDialogBuilder {
        this.context = context
        return this
    }

    /** Called with (picker, year, month counted from 0, day of month) when the user confirms. */
    fun callback(callback: DatePickerDialog.OnDateSetListener): SpinnerDatePickerDialogBuilder {
        this.callback = callback
        return this
    }

    /** The date shown first; [monthIndexedFromZero] counts January as 0. */
    fun defaultDate(year: Int, monthIndexedFromZero: Int, day: Int): SpinnerDatePickerDialogBuilder {
        defaultDate.set(year, monthIndexedFromZero, day)
        return this
    }

    @Suppress("DEPRECATION")
    fun build(): DatePickerDialog {
        val context = checkNotNull(context) { "SpinnerDatePickerDialogBuilder needs context(...)" }
        // The Holo dialog theme gives the DatePicker its spinner mode.
        return DatePickerDialog(
            context,
            android.R.style.Theme_Holo_Light_Dialog,
            callback,
            defaultDate.get(Calendar.YEAR),
            defaultDate.get(Calendar.MONTH),
            defaultDate.get(Calendar.DAY_OF_MONTH)
        )
    }
}
