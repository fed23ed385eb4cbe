/*
 * Renders one row of a locale picker from a Locale model and handles switching to that locale.
 * bind shows the locale name with its code as a subtitle, or the code alone when the name is
 * empty. It puts a check icon in the theme's secondary color on the row whose code matches the
 * current locale, and it routes clicks to perform. Tapping any other locale opens a confirmation
 * dialog. Confirming sets the config's current locale, saves or clears the stored code, and asks
 * the router to reload from the activity.
 */
package com.dorvetor.petram.activities

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Locale
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

class LocaleItem(private val locale: Locale, private var context: Context?, activity: AppCompatActivity?) : Item() {
    /**
     * Both bind and the dialog dereference this with !!, so a row must be created with a non-null
     * activity.
     */
    private var activity: FragmentActivity? = activity

    override fun getLayout(): Int = R.layout.item_locale_row

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val icon = viewHolder.itemView.findViewById<IconicsImageView>(R.id.icon)
        val title = viewHolder.itemView.findViewById<TextView>(R.id.title)
        val subtitle = viewHolder.itemView.findViewById<TextView>(R.id.subtitle)

        // With an empty name the code becomes the title and the subtitle is hidden; for example,
        // name "" and code "de" show only "de".
        if(locale.name != "") {
            title.text = locale.name
            subtitle.text = locale.code
            subtitle.visibility = View.VISIBLE
        } else {
            title.text = locale.code
            subtitle.visibility = View.GONE
        }

        // The current locale is matched by its code, not by object identity.
        if(locale.code == Petram.config!!.currentLocale?.code) {
            icon.setIcon(IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_check).color(Color.parseColor(Petram.config!!.theme.secondaryColor)).sizeDp(24))
        } else {
            // The icon is cleared explicitly because a recycled holder may still show the check
            // from another row.
            icon.setIcon(null)
        }

        // Handle clicking
        viewHolder.itemView.setOnClickListener { perform() }
    }

    private fun perform() {
        // Tapping the locale that is already active does nothing.
        if(Petram.config?.currentLocale?.code == locale.code) {
            return
        }

        showChangeLanguageDialog()
    }

    private fun showChangeLanguageDialog() {
        val applicationContext = activity!!.applicationContext
        MaterialDialog(activity!!)
            .show {
                // Light themes need the secondary color on the action buttons
                setOnShowListener {
                    // The buttons are recolored in the show listener only when primaryColor is
                    // exactly the string "#ffffff".
                    if(Petram.config!!.theme.primaryColor == "#ffffff") {
                        getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                        getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                    }
                }
                title(R.string.title_changeLanguage)
                if(locale.name != "") {
                    message(text = applicationContext.getString(R.string.message_changeLanguage, locale.name))
                } else {
                    message(text = applicationContext.getString(R.string.message_changeLanguage, locale.code))
                }
                // Only a non-default locale has its code stored; the default clears the stored
                // code. A router reload then applies the change from the root.
                positiveButton(R.string.title_changeLanguage) {
                    Petram.config?.currentLocale = locale

                    if(locale.default) {
                        Petram.storage.clearLocaleCode(applicationContext)
                    } else {
                        Petram.storage.setLocaleCode(applicationContext, locale.code)
                    }


                    // Reload to apply changes at root
                    Petram.router.reload(activity)
                }
                // Cancel only dismisses the dialog and leaves the config and storage unchanged.
                negativeButton(R.string.option_cancel) {}
            }
    }
}
