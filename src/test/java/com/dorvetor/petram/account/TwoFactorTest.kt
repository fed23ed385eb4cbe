/*
 * Walks two-factor setup from the settings row through the method prompt, the setup screen and the
 * passcode screen, for email, text message and authenticator app. The helpers build on each other.
 * prompt signs in and opens the prompt, setupScreen picks a method and waits for the address to be
 * prefilled, and setUp continues to the code screen. Outcomes are checked against the server
 * object that boot returns: its outbox of sent codes, and the user's mfa_preference and
 * mfa_configured fields. The preference holds a pending value such as email_pending until a
 * correct code turns it into the method.
 */
package com.dorvetor.petram.account

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.MFAOTPSetupActivity
import com.dorvetor.petram.activities.MFAPasscodeActivity
import com.dorvetor.petram.activities.MFAPromptActivity
import com.dorvetor.petram.activities.MFASetupActivity
import com.dorvetor.petram.activities.PageActivity
import com.dorvetor.petram.signIn
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.ApiStandIn
import com.dorvetor.petram.stubs.AppHost
import com.dorvetor.petram.stubs.totp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TwoFactorTest {
    /** ada, logged in, at Settings -> two-factor prompt. */
    private fun prompt(): Activity {
        val screen = settings(signIn("ada", "Engine1843"))
        screen.tapText("Set up two-factor authentication")
        return AppHost.follow(screen)
    }

    /** The setup screen for the method on [button], once its address is prefilled. */
    private fun setupScreen(button: String): Activity {
        val prompt = prompt()
        prompt.tapText(button)
        val setup = AppHost.follow(prompt)
        assertTrue(setup is MFASetupActivity)
        // The prefilled address arrives asynchronously. Continuing before it appears would send an
        // empty field, which is the refusal tested below.
        AppHost.settle { setup.findViewById<EditText>(R.id.input_mfa).text.isNotEmpty() }
        return setup
    }

    /** The setup screen for the method on [button], sent with its prefilled address; returns the code screen. */
    private fun setUp(button: String): Activity {
        val setup = setupScreen(button)
        setup.tap(R.id.btn_continue)
        return AppHost.follow(setup)
    }

    /**
     * Finds the test user's record by id; single fails the test if that id is missing or appears
     * twice.
     */
    private fun ApiStandIn.ada() = users.single { it.get("id").asString == "u-ada" }

    @Test
    fun thePromptOffersEachMethodAndCanBeClosed() {
        AppHost.boot()
        val prompt = prompt()
        assertTrue(prompt is MFAPromptActivity)
        assertTrue(AppHost.texts(prompt).containsAll(listOf("Email", "Text message", "Authenticator app", "Not now")))
        prompt.tapText("Not now")
        assertTrue(prompt.isFinishing)
    }

    @Test
    fun smsSetupTextsACodeToTheNumberOnFile() {
        val standIn = AppHost.boot()
        val passcode = setUp("Text message")
        assertTrue(passcode is MFAPasscodeActivity)
        // Exactly one message is sent, and it goes to the phone number on file, not to one the
        // test typed.
        assertEquals("+15555550111", standIn.outbox.single().recipient)
        assertEquals("sms_pending", standIn.ada().get("mfa_preference").asString)
    }

    @Test
    fun anEmptyAddressIsRefusedWithoutAskingTheServer() {
        val standIn = AppHost.boot()
        val setup = setupScreen("Email")
        setup.type(R.id.input_mfa, "")
        setup.tap(R.id.btn_continue)

        assertEquals("Please enter an email address", snackbar(setup))
        // An empty, unchanged preference shows that the refused address never reached the server.
        assertEquals("", standIn.ada().get("mfa_preference").asString)
    }

    @Test
    fun theMailedCodeFinishesEmailSetup() {
        val standIn = AppHost.boot()
        val passcode = setUp("Email")
        val mail = standIn.outbox.single()
        assertEquals("ada@example.com", mail.recipient)
        // The code is taken as the last six characters of the sent message text.
        passcode.type(R.id.input_passcode, mail.text.takeLast(6))
        passcode.tap(R.id.continue_btn)
        val home = AppHost.follow(passcode)
        assertEquals("Two-factor authentication is now set up.", snackbar(home))
        assertTrue(standIn.ada().get("mfa_configured").asBoolean)
        assertEquals("email", standIn.ada().get("mfa_preference").asString)
    }

    @Test
    fun aWrongSetupCodeIsRefused() {
        val standIn = AppHost.boot()
        val passcode = setUp("Email")
        // Types a six-digit code that always differs from the mailed one. If the mail ends in
        // 000000 the test sends 111111, otherwise it sends 000000.
        passcode.type(R.id.input_passcode, if (standIn.outbox.single().text.endsWith("000000")) "111111" else "000000")
        passcode.tap(R.id.continue_btn)
        assertEquals("Incorrect verification code, validation failed.", snackbar(passcode))
        // The refused code leaves the preference in its pending form.
        assertEquals("email_pending", standIn.ada().get("mfa_preference").asString)
    }

    @Test
    fun anAuthenticatorAppScansTheQrCodeAndAnswersItsCode() {
        val standIn = AppHost.boot()
        val prompt = prompt()
        prompt.tapText("Authenticator app")
        val setup = AppHost.follow(prompt)
        assertTrue(setup is MFAOTPSetupActivity)
        setup.tap(R.id.btn_continue)
        // The copy button is waited on as the sign that the secret has been fetched. The QR image
        // must be a bitmap by then.
        AppHost.settle { setup.findViewById<View>(R.id.btn_copy_code).visibility == View.VISIBLE }
        assertTrue(setup.findViewById<ImageView>(R.id.img_logo).drawable is BitmapDrawable)
        setup.tap(R.id.btn_copy_code)
        // Reads the copied secret back from the system clipboard, and totp derives the current
        // code from it, as an app scanning the QR code would.
        val secret = (setup.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        setup.tap(R.id.btn_continue)
        val passcode = AppHost.follow(setup)
        // For this method the code comes from the user's app, so the passcode screen hides its
        // resend button.
        assertEquals(View.GONE, passcode.findViewById<View>(R.id.resend_btn).visibility)
        passcode.type(R.id.input_passcode, totp(secret))
        passcode.tap(R.id.continue_btn)
        assertTrue(AppHost.follow(passcode) is PageActivity)
        assertEquals("totp", standIn.ada().get("mfa_preference").asString)
    }
}
