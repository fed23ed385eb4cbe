/*
 * Models a calendar event with a start, an optional end and an all-day flag, and turns them into
 * localized text through Android's DateUtils. The flag, together with whether toDate exists,
 * chooses one of four formats.
 */
package com.dorvetor.petram.models.components

import android.content.Context
import android.text.format.DateUtils
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Glyph
import java.util.Date

class CalendarEventComponent(
    id: String,
    name: String,
    type: String,
    val title: String,
    val description: String,
    val fromDate: Date,
    val toDate: Date?,
    val allDay: Boolean,
    val glyph: Glyph?,
    val textColor: String?,
    val backgroundColor: String?
): Component(id, name, type) {

    override fun componentType(): ComponentType {
        return ComponentType.CalendarEvent
    }

    /**
     * A single instant goes through formatDateTime on fromDate, and a range goes through
     * formatDateRange with both epoch-millisecond times. For example, an allDay event with no
     * toDate gives the localized date followed by ", all day".
     */
    fun dateRangeDescription(context: Context): String {
        val rangeText: String
        if (allDay && toDate == null) {
            rangeText = DateUtils.formatDateTime(
                context,
                fromDate.time,
                DateUtils.FORMAT_SHOW_DATE
            ) + ", all day"
        } else if (!allDay && toDate == null) {
            // With no end and no allDay flag, the time of day is shown so that the single instant
            // is fully described.
            rangeText = DateUtils.formatDateTime(
                context,
                fromDate.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
        } else if (allDay && toDate != null) {
            // full range date
            rangeText = DateUtils.formatDateRange(
                context,
                fromDate.time,
                toDate.time,
                DateUtils.FORMAT_SHOW_DATE
            )
        } else if (!allDay && toDate != null) {
            // full range date, time
            rangeText = DateUtils.formatDateRange(
                context,
                fromDate.time,
                toDate.time,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
        } else {
            rangeText = "n/a"
        }
        return rangeText
    }
}
