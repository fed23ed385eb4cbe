/*
 * Covers the two sign-up routes behind the home page's "Sign up". In the "Do you work here?"
 * dialog, the positive answer sends employees to an OnboardingActivity lookup by last name,
 * birthday and employee id. A found record leads on to a SignupActivity filled in from it. The
 * negative answer brings a second dialog, whose negative button opens the NewUserActivity
 * registration form. Tests check the booted host's users list to see whether an account was really
 * created.
 */
package com.dorvetor.petram.account

import android.app.Activity
import android.widget.EditText
import com.afollestad.materialdialogs.WhichButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.activities.NewUserActivity
import com.dorvetor.petram.activities.OnboardingActivity
import com.dorvetor.petram.activities.SignupActivity
import com.dorvetor.petram.reloaded
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /** Home -> "Sign up" -> "Do you work here?", answered with [which]. */
    private fun signUp(which: WhichButton): Activity {
        val home = AppHost.launch()
        home.tapText("Sign up")
        // Answers only the first dialog; the guest route needs a second answer, which newUserForm
        // gives.
        dialog().press(which)
        return home
    }

    /** The employee lookup, sent with these details. */
    private fun lookUp(lastName: String, birthday: String, employeeId: String): Activity {
        // The positive answer opens the lookup screen.
        val lookup = AppHost.follow(signUp(WhichButton.POSITIVE))
        lookup.type(R.id.input_last_name, lastName)
        lookup.type(R.id.input_dob, birthday)
        lookup.type(R.id.input_secret, employeeId)
        lookup.tap(R.id.btn_next)
        return lookup
    }

    private fun newUserForm(): Activity {
        val home = signUp(WhichButton.NEGATIVE)
        // This second dialog's negative answer opens the registration form.
        dialog().press(WhichButton.NEGATIVE)
        return AppHost.follow(home)
    }

    /**
     * A property holding a lambda, so field(id) reads an EditText's current text on that screen.
     */
    private val Activity.field get() = { id: Int -> findViewById<EditText>(id).text.toString() }

    @Test
    fun theChooserLeadsEmployeesToTheLookupAndGuestsToRegistration() {
        AppHost.boot()
        val home = signUp(WhichButton.POSITIVE)
        // The same home page is then reused to walk the guest route.
        assertTrue(AppHost.follow(home) is OnboardingActivity)
        home.tapText("Sign up")
        val chooser = dialog()
        assertTrue(chooser.texts().containsAll(listOf("Do you work here?", "I'm an employee", "I'm a guest")))
        chooser.press(WhichButton.NEGATIVE)
        val second = dialog()
        assertTrue(second.texts().containsAll(listOf("Sign up", "Yes", "No")))
        second.press(WhichButton.NEGATIVE)
        assertTrue(AppHost.follow(home) is NewUserActivity)
    }

    @Test
    fun aFoundEmployeeContinuesToSignUpWithTheirRecord() {
        AppHost.boot()
        // Turing, 1912-06-23, E1001 matches a record not yet onboarded, so the lookup continues to
        // sign-up.
        val signup = AppHost.follow(lookUp("Turing", "1912-06-23", "E1001"))
        assertTrue(signup is SignupActivity)
        assertEquals("alan@example.com", signup.field(R.id.input_email))
        // The record's email is also filled in as the username.
        assertEquals("alan@example.com", signup.field(R.id.input_username))
    }

    @Test
    fun lookupFailuresShowTheReasonThenOfferTheNewHireRoute() {
        AppHost.boot()
        val lookup = lookUp("Lovelace", "1815-12-10", "E1000")
        // Lovelace's record, E1000, has already been onboarded, so the lookup stops with this
        // message.
        assertEquals("You have already completed onboarding. Please login.", snackbar(lookup))
        // An id that matches no record brings up the new-hire dialog instead.
        lookup.type(R.id.input_secret, "E9999")
        lookup.tap(R.id.btn_next)
        val newHire = dialog()
        assertTrue(newHire.texts().contains("New hire? Register here."))
        newHire.press(WhichButton.POSITIVE)
        val form = AppHost.follow(lookup)
        assertTrue(form is NewUserActivity)
        // The id typed in the lookup is carried into the registration as the onboarding secret.
        assertEquals("E9999", (form as NewUserActivity).provisional?.onboardingSecret)
    }

    @Test
    fun anEmployeeAccountIsCreatedAndLoggedIn() {
        val standIn = AppHost.boot()
        val signup = AppHost.follow(lookUp("Turing", "1912-06-23", "E1001"))
        signup.type(R.id.input_password, "Enigma1936")
        signup.type(R.id.input_confirm_password, "Enigma1936")
        signup.type(R.id.input_mobile, "+15555550199")
        // Turns the terms switch on before submitting.
        signup.tap(R.id.switch_terms_of_use)
        signup.tap(R.id.btn_submit)
        reloaded(signup)
        assertEquals("alan@example.com", Petram.user?.username)
        // The created account keeps the last name from the lookup record, although the sign-up
        // form never typed it.
        assertEquals("Turing", standIn.users.single { it.get("username").asString == "alan@example.com" }.get("last_name").asString)
    }

    @Test
    fun signUpRefusesAShortUsername() {
        val standIn = AppHost.boot()
        val signup = AppHost.follow(lookUp("Turing", "1912-06-23", "E1001"))
        // Four characters, below the six the form requires.
        signup.type(R.id.input_username, "alan")
        signup.type(R.id.input_password, "Enigma1936")
        signup.type(R.id.input_confirm_password, "Enigma1936")
        signup.tap(R.id.switch_terms_of_use)
        signup.tap(R.id.btn_submit)
        // The condition never holds, so settle runs its full 1000 limit, giving any submission
        // time to reach the host before the checks.
        AppHost.settle(1000) { false }
        assertEquals("Username must be at least 6 characters", signup.findViewById<EditText>(R.id.input_username).error)
        // Still two users, so no account was created.
        assertEquals(2, standIn.users.size)
    }

    @Test
    fun aNewAppUserRegistersWithTheirOwnPasswordAndIsLoggedIn() {
        AppHost.boot()
        val form = newUserForm()
        form.type(R.id.input_first_name, "Katherine")
        form.type(R.id.input_last_name, "Johnson")
        form.type(R.id.input_email, "katherine@example.com")
        form.type(R.id.input_password, "Orbit1962")
        form.type(R.id.input_confirm_password, "Orbit1962")
        form.tap(R.id.switch_terms_of_use)
        form.tap(R.id.btn_submit)
        reloaded(form)
        assertEquals("Katherine", Petram.user?.firstName)
        // The chosen password must now be accepted by the login API itself.
        assertTrue(passwordWorks("katherine@example.com", "Orbit1962"))
    }

    @Test
    fun registrationRefusesAPasswordThatBreaksTheRules() {
        val standIn = AppHost.boot()
        val form = newUserForm()
        form.type(R.id.input_first_name, "Katherine")
        form.type(R.id.input_last_name, "Johnson")
        form.type(R.id.input_email, "katherine@example.com")
        // Has digits but no uppercase letter, which is the rule this password breaks.
        form.type(R.id.input_password, "orbit1962")
        form.type(R.id.input_confirm_password, "orbit1962")
        form.tap(R.id.switch_terms_of_use)
        form.tap(R.id.btn_submit)
        assertEquals("Password must contain an uppercase letter", snackbar(form))
        // The refusal comes before any account is created.
        assertFalse(standIn.users.any { it.get("username").asString == "katherine@example.com" })
    }
}
