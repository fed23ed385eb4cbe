/*
 * Fixed set of eight kinds of settings entry, from user detail to logout.
 */
package com.dorvetor.petram.activities

enum class SettingsItemType {
    UserDetail, ChangePassword, MFA, TermsOfUse, PrivacyPolicy, CommunicationPreferences, Legal, Logout
}
