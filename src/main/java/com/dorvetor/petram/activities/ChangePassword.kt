/*
 * Holds a password-change form's three fields and reduces them to one string resource id
 * describing the first problem found, or null when none is found. validate checks presence, then
 * the configured password rules, then the confirmation match; clear resets all fields.
 */
package com.dorvetor.petram.activities

import android.text.Editable
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.Config

class ChangePassword(var currentPassword: Editable? = null, var newPassword: Editable? = null, var confirmPassword: Editable? = null) {
    /**
     * Only null counts as missing, so an empty but non-null Editable passes on to the rule check.
     */
    fun validate(): Int? {
        if (currentPassword == null) {
            return R.string.error_emptyPass
        } else if (newPassword == null) {
            return R.string.error_emptyPassword
        } else if (confirmPassword == null) {
            return R.string.error_emptyConfirm
        } else {
            // Petram.config must be set before this point, or the !! throws.
            val error = Petram.config!!.password.validate(newPassword.toString())
            if (error != null) {
                // This when has no else branch, so a new PasswordError case must be mapped here
                // before it compiles.
                return when (error) {
                    Config.PasswordError.MinimumLengthError -> R.string.error_passCharacter
                    Config.PasswordError.RequireUppercaseError -> R.string.error_passUppercase
                    Config.PasswordError.RequireLowercaseError -> R.string.error_passLowercase
                    Config.PasswordError.RequireSymbolError -> R.string.error_passSymbol
                    Config.PasswordError.RequireNumberError -> R.string.error_passNumeric
                }
            } else if (newPassword!!.toString() != confirmPassword!!.toString()) {
                return R.string.error_matchPass
            }
        }

        return null
    }

    /**
     * After clearing, validate returns error_emptyPass.
     */
    fun clear() {
        currentPassword = null
        newPassword = null
        confirmPassword = null
    }
}
