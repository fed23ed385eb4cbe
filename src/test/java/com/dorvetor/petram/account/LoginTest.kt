/*
 * Covers password login, its emailed MFA step, password reset and logout after an AppHost boot
 * with no authentication provider, so "Log in" goes straight to the form. ada logs in directly
 * while grace has MFA. Mails the app triggers land in the booted host's outbox, where the tests
 * read codes and links.
 */
package com.dorvetor.petram.account

import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.input.getInputField
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.activities.MFAPasscodeActivity
import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.reloaded
import com.dorvetor.petram.signIn
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.submitLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun logInWithoutAProviderOpensTheLoginForm() {
        AppHost.boot()
        val home = AppHost.launch()
        home.tapText("Log in")
        assertTrue(AppHost.follow(home) is LoginActivity)
    }

    @Test
    fun passwordLoginReloadsTheAppLoggedIn() {
        AppHost.boot()
        val home = signIn("ada", "Engine1843")
        assertTrue(home is PageActivity)
        assertEquals("ada", Petram.user?.username)
        assertEquals("u-ada", Petram.storage.loadToken(context)?.userId)
        assertTrue(AppHost.texts(home).containsAll(listOf("Inbox", "Assignments")))
        assertFalse(AppHost.texts(home).contains("Log in"))
    }

    @Test
    fun aWrongPasswordShowsTheErrorAndStaysLoggedOut() {
        AppHost.boot()
        val login = submitLogin("ada", "wrong")
        assertEquals("Invalid login credentials. Please try again with valid credentials.", snackbar(login))
        // A refused login stores no token.
        assertNull(Petram.storage.loadToken(context))
    }

    @Test
    fun anMfaAccountLogsInWithTheMailedCode() {
        val standIn = AppHost.boot()
        val login = submitLogin("grace", "Cobol1959")
        val passcode = AppHost.follow(login)
        assertTrue(passcode is MFAPasscodeActivity)
        // The code mail arrives asynchronously, so the test waits for it before reading the
        // outbox.
        AppHost.settle { standIn.outbox.isNotEmpty() }
        // single fails if more than one mail went out.
        val mail = standIn.outbox.single()
        assertEquals("grace@example.com", mail.recipient)
        // The passcode is the mail's last six characters.
        passcode.type(R.id.input_passcode, mail.text.takeLast(6))
        passcode.tap(R.id.continue_btn)
        // A correct code triggers the same reload to home as a password login.
        reloaded(passcode)
        assertEquals("grace", Petram.user?.username)
    }

    @Test
    fun aWrongMfaCodeIsRefused() {
        AppHost.boot()
        val passcode = AppHost.follow(submitLogin("grace", "Cobol1959"))
        // A fixed code that the test assumes does not match the mailed one.
        passcode.type(R.id.input_passcode, "000000")
        passcode.tap(R.id.continue_btn)
        assertEquals("invalid verification code, please try again with a valid code.", snackbar(passcode))
        assertFalse(Petram.isLoggedIn())
    }

    @Test
    fun forgotPasswordMailsAResetLink() {
        val standIn = AppHost.boot()
        val home = AppHost.launch()
        home.tapText("Log in")
        val login = AppHost.follow(home)
        login.tap(R.id.link_forgot)
        val ask = dialog()
        // The reset dialog takes the account's email in its input field.
        ask.getInputField().setText("ada@example.com")
        ask.press(WhichButton.POSITIVE)
        assertEquals("Please check your email for further instructions.", snackbar(login))
        // Exactly one mail must go out, to that address, carrying a reset link with a token.
        assertTrue(standIn.outbox.single().let { it.recipient == "ada@example.com" && "/password/reset?token=" in it.text })
    }

    @Test
    fun logOutFromSettingsReloadsTheAppAnonymous() {
        AppHost.boot()
        val screen = settings(signIn("ada", "Engine1843"))
        screen.tapText("Log Out")
        // Logging out asks for confirmation; the positive button confirms.
        dialog().press(WhichButton.POSITIVE)
        val home = reloaded(screen)
        assertFalse(Petram.isLoggedIn())
        // Logout also clears the stored token, not just the in-memory user.
        assertNull(Petram.storage.loadToken(context))
        // The anonymous home page offers sign-up again and drops logged-in entries such as Inbox.
        assertTrue(AppHost.texts(home).contains("Sign up"))
        assertFalse(AppHost.texts(home).contains("Inbox"))
    }
}
