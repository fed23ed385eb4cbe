/*
 * Describes a card with an HTML-capable front, an optional back, a visibility flag and titled
 * sections of typed items, and can turn its front into a bitmap. image hands front and the value
 * 1600 to BitmapTask and relays the bitmap to the caller once the task reports done. testCard
 * builds a fixed sample card whose two sections cover every item type except Text.
 */
package com.dorvetor.petram.models

import android.content.Context
import android.graphics.Bitmap
import java.io.Serializable

/**
 * Only visible is mutable and it defaults to true; back may be null.
 */
class Card(val templateId: String, val cardId: String, val name: String, val aspectRatio: String,
           val front: String, val back: String?, var visible: Boolean = true, val sections: List<CardSection>): Serializable {
    fun hasBack(): Boolean {
        // A null back and an empty string both count as no back, so this is true only for a
        // non-empty string.
        val neverNull = back ?: return false
        return neverNull.isNotEmpty()
    }

    /**
     * The callback runs only when BitmapTask calls done, so its timing and thread follow
     * BitmapTask; if done is never called, the caller hears nothing.
     */
    fun image(context: Context, callback: (bitmap: Bitmap) -> Unit) {
        val bitmapTask = BitmapTask(context, front, 1600, object : BitmapTask.Callback {
            override fun done(bitmap: Bitmap) {
                callback(bitmap)
            }
        })
        bitmapTask.execute()
    }

    companion object {
        fun testCard() : Card {
            // The front is inline HTML with zero margins, and each section repeats the Email item
            // four times, giving nine items per section.
            return Card("a", "a", "Test Card 1", "16:9", "<body style=\"margin: 0; padding: 0\"><div style=\"background: red; margin: 0;\">Hello World!</div></body>", "html back", true, listOf(
                    CardSection("Test Section", listOf(
                            CardSectionItem("Test Phone", CardSectionItemType.Phone, "555-010-0100"),
                            CardSectionItem("Test Date", CardSectionItemType.Date, "2021-05-01"),
                            CardSectionItem("Test URL", CardSectionItemType.Url, "https://www.google.com"),
                            CardSectionItem("Test String", CardSectionItemType.String, "Text"),
                            CardSectionItem("Test Number", CardSectionItemType.Number, "100"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example")
                    )),
                    CardSection("Test Section 2", listOf(
                            CardSectionItem("Test Phone", CardSectionItemType.Phone, "555-010-0100"),
                            CardSectionItem("Test Date", CardSectionItemType.Date, "2021-05-01"),
                            CardSectionItem("Test URL", CardSectionItemType.Url, "https://www.google.com"),
                            CardSectionItem("Test String", CardSectionItemType.String, "Text"),
                            CardSectionItem("Test Number", CardSectionItemType.Number, "100"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example"),
                            CardSectionItem("Test Email", CardSectionItemType.Email, "tester@mail.example")
                    ))

            ))
        }
    }
}
