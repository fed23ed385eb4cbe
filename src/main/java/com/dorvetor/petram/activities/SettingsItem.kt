/*
 * Builds one row of a settings list and handles its tap, with the row kind fixed at construction.
 * bind picks the title and icon for that kind and attaches a click listener that calls perform.
 * perform switches on the same kind: most rows route through Petram.router, Logout asks for
 * confirmation first, and ChangePassword opens a dialog. That dialog stores the typed values in
 * changePassword, validates them, calls Petram.api, and shows the outcome in a snackbar on the
 * activity's main_layout. Every icon and dialog branch dereferences activity with !!, so the row
 * needs a non-null activity.
 */
package com.dorvetor.petram.activities

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.textfield.TextInputEditText
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.misc.IconSnackBar
import com.mikepenz.fontawesome_typeface_library.FontAwesome
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * The type value drives both what bind shows and what perform does. Because activity is held as a
 * FragmentActivity, it can be the lifecycle owner for the LiveData observed in the password
 * dialog.
 */
class SettingsItem(private val type: SettingsItemType, private var context: Context?, activity: AppCompatActivity?) : Item() {
    private var activity: FragmentActivity? = activity

    /**
     * Keeps the three password entries for the whole life of this item. Values typed before a
     * failed validation therefore reappear when the dialog is reopened. They are cleared only on
     * cancel or after a successful change.
     */
    val changePassword: ChangePassword = ChangePassword()

    override fun getLayout(): Int {
        return R.layout.item_settings_row
    }

    /**
     * Each kind sets the title text and a light-gray 24dp FontAwesome icon. The click listener is
     * set at the end, whatever the kind.
     */
    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        val icon: IconicsImageView = viewHolder.itemView.findViewById(R.id.icon)
        val title: TextView = viewHolder.itemView.findViewById(R.id.title)
        when (type) {
            SettingsItemType.UserDetail -> {
                val user = Petram.user
                // With no signed-in user, this branch leaves the title and icon untouched.
                if (user != null) {
                    title.text = "${user.firstName} ${user.lastName} (${user.username})"

                    icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_user).color(Color.LTGRAY).sizeDp(24)
                }
            }
            SettingsItemType.ChangePassword -> {
                title.setText(R.string.title_changePassword)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_lock).color(Color.LTGRAY).sizeDp(24)
            }
            SettingsItemType.MFA -> {
                val user = Petram.user
                if (user != null) {
                    // The title is chosen in this order. Not configured with an empty preference
                    // gives the setup prompt. Any preference containing "pending" gives the
                    // pending message. Configured with "email", "totp" or "sms" gives the matching
                    // title. Configured with any other preference sets no title. Not configured
                    // with a non-empty, non-pending preference gives the generic two-factor title.
                    if (!user.mfaConfigured && user.mfaPreference == "") {
                        title.setText(R.string.message_setupTwoFactor)
                    } else if (user.mfaPreference.contains("pending")) {
                        title.setText(R.string.message_authPending)
                    } else {
                        if (user.mfaConfigured) {
                            when (user.mfaPreference) {
                                "email" ->
                                    title.setText(R.string.title_authEmail)
                                "totp" ->
                                    title.setText(R.string.title_authOTP)
                                "sms" ->
                                    title.setText(R.string.title_authSMS)

                            }
                        } else {
                            title.setText(R.string.title_twoFacAuth)
                        }
                    }

                    icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_user).color(Color.LTGRAY).sizeDp(24)
                }
            }
            SettingsItemType.TermsOfUse -> {
                title.setText(R.string.title_termsOfUse)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_legal).color(Color.LTGRAY).sizeDp(24)
            }
            SettingsItemType.PrivacyPolicy -> {
                title.setText(R.string.title_privacyPolicy)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_user_secret).color(Color.LTGRAY).sizeDp(24)
            }
            SettingsItemType.CommunicationPreferences -> {
                title.setText(R.string.activity_title_comm_prefs)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_comments).color(Color.LTGRAY).sizeDp(24)
            }
            SettingsItemType.Legal -> {
                title.setText(R.string.activity_title_acknowledgements)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_balance_scale).color(Color.LTGRAY).sizeDp(24)
            }
            SettingsItemType.Logout -> {
                title.setText(R.string.option_logout)
                icon.icon = IconicsDrawable(activity!!.applicationContext).icon(FontAwesome.Icon.faw_sign_out).color(Color.LTGRAY).sizeDp(24)
            }
        }


        // Setting the listener on each bind replaces any listener left from an earlier binding of
        // the same view.
        viewHolder.itemView.setOnClickListener{perform()}
    }

    /**
     * Runs on each tap. It dispatches on the same type as bind.
     */
    private fun perform() {
        when (type) {
            // The user-detail row is display only, so a tap does nothing.
            SettingsItemType.UserDetail -> {
            }
            SettingsItemType.ChangePassword -> {
                // When no one is logged in, tapping this row does nothing.
                if (Petram.isLoggedIn()) {
                    showChangePasswordDialog()
                }
            }
            SettingsItemType.MFA -> {
                Petram.router.mfaPrompt(activity, false)
            }
            SettingsItemType.TermsOfUse -> {
                // Throws if Petram.config is null. The policy row below does the same.
                Petram.router.web(activity, Petram.config!!.urls.termsOfUseUrl.toString())
            }
            SettingsItemType.PrivacyPolicy -> {
                Petram.router.web(activity, Petram.config!!.urls.privacyPolicyUrl.toString())
            }
            SettingsItemType.CommunicationPreferences -> {
                Petram.router.commPrefs(activity)
            }
            SettingsItemType.Legal -> {
               Petram.router.legal(activity)
            }
            SettingsItemType.Logout -> {
                // As with password changes, a logged-out user gets no dialog.
                if (Petram.isLoggedIn()) {
                    val dialog = MaterialDialog(activity!!)
                    // With a white primary colour, tint the buttons with the secondary colour
                    dialog.setOnShowListener {
                        // The check is an exact, case-sensitive string comparison, so "#FFFFFF"
                        // would leave the buttons untinted.
                        if (Petram.config!!.theme.primaryColor == "#ffffff") {
                            dialog.getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                            dialog.getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                        }

                    }

                    dialog.title(R.string.message_title_confirm_logout)
                    dialog.message(R.string.message_body_confirm_logout)
                    // Only the positive button logs out. The negative button only dismisses the
                    // dialog.
                    dialog.positiveButton(R.string.option_logout) {
                        Petram.logout(activity)
                    }
                    dialog.negativeButton(R.string.option_cancel)

                    dialog.show()
                }
            }
        }
    }

    /**
     * Builds, fills and shows the password dialog. The positive button does the validation and the
     * network call.
     */
    private fun showChangePasswordDialog() {
        // This application context is used for snackbar text and for the API call, while activity
        // supplies resources, the root view and the lifecycle.
        val context = activity!!.applicationContext

        val dialog = MaterialDialog(activity!!)
        // With a white primary colour, tint the buttons with the secondary colour
        dialog.setOnShowListener {
            if (Petram.config!!.theme.primaryColor == "#ffffff") {
                dialog.getActionButton(WhichButton.NEGATIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
                dialog.getActionButton(WhichButton.POSITIVE).setTextColor(Color.parseColor(Petram.config!!.theme.secondaryColor))
            }
        }

        dialog.title(R.string.title_changePassword)
        dialog.customView(R.layout.dialog_change_password, scrollable = true)
        val view = dialog.getCustomView()
        val oldPassword: TextInputEditText = view.findViewById(R.id.input_old_password_edit)
        val newPassword: TextInputEditText = view.findViewById(R.id.input_new_password_edit)
        val confirmPassword: TextInputEditText = view.findViewById(R.id.input_confirm_password_edit)

        // Restores whatever was kept from the last attempt. All three fields start empty the first
        // time.
        oldPassword.setText(changePassword.currentPassword)
        newPassword.setText(changePassword.newPassword)
        confirmPassword.setText(changePassword.confirmPassword)
        dialog.positiveButton(R.string.button_change) {
            // The inputs are looked up again at press time, so the values read are the ones
            // currently in the dialog.
            val view = dialog.getCustomView()
            val oldPassword: TextInputEditText = view.findViewById(R.id.input_old_password_edit)
            val newPassword: TextInputEditText = view.findViewById(R.id.input_new_password_edit)
            val confirmPassword: TextInputEditText = view.findViewById(R.id.input_confirm_password_edit)

            // The Editable objects are stored as they are, and toString is applied only when the
            // API is called.
            changePassword.currentPassword = oldPassword.text
            changePassword.newPassword = newPassword.text
            changePassword.confirmPassword = confirmPassword.text
            val main = activity!!.findViewById<View>(R.id.main_layout)
            // validate returns null when the input is acceptable, otherwise a string resource id
            // describing the problem.
            val result = changePassword.validate()

            if (result != null) {
                // This message takes a format argument. For example, with a minLength of 8 the
                // configured minimum is inserted into the text. Other ids are shown as they are.
                if (result == R.string.error_passCharacter) {
                    IconSnackBar.error(context, context.getString(R.string.error_passCharacter, Petram.config!!.password.minLength), activity!!.resources, main).show()
                } else {
                    IconSnackBar.error(context, result, activity!!.resources, main).show()
                }
            } else {
                val liveData = Petram.api.changePassword(context, changePassword.currentPassword.toString(), changePassword.newPassword.toString())
                // The observer is bound to the activity's lifecycle. Each successful validation
                // starts a new call and adds a new observer.
                liveData.observe(activity!!, Observer {
                    val error = it.error
                    if (error != null) {
                        // A server-side error is shown using its detail text, and the stored
                        // entries are kept.
                        IconSnackBar.error(context, error.detail, activity!!.resources, main).show()
                    } else {
                        // A successful change wipes the stored entries, so the next dialog opens
                        // empty.
                        changePassword.clear()
                        IconSnackBar.success(context, R.string.message_passChange, activity!!.resources, main).show()
                    }
                })
            }
        }
        // Cancelling also discards the stored entries.
        dialog.negativeButton(R.string.option_cancel) {
            changePassword.clear()
        }
        dialog.show()
    }

}
