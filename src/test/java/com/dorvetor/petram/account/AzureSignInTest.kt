/*
 * Tests sign-in through Azure, Azure B2C and Okta. bootWith adds sections under the served
 * config's "authentication" object. signInWithMicrosoft swaps the provider's MSAL app for a
 * reflection Proxy that captures the AuthenticationCallback its signIn receives. It then taps
 * through the log-in dialog and completes that callback with a fake result carrying a hand-built
 * JWT. The B2C and Okta tests call Petram.api directly, without the UI.
 */
package com.dorvetor.petram.account

import android.app.Activity
import com.afollestad.materialdialogs.WhichButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.azure.AuthenticationProvider
import com.dorvetor.petram.reloaded
import com.dorvetor.petram.snackbar
import com.dorvetor.petram.stubs.AppHost
import com.google.gson.JsonParser
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy
import java.util.Base64

/** Microsoft's and Okta's sign-in services can't be reached from here: the tests hand the app what they would. */
@RunWith(RobolectricTestRunner::class)
class AzureSignInTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs after every test, so the provider set while booting an authentication config does not
     * stay set for whatever runs next in the process.
     */
    @After
    fun forgetProvider() {
        Petram.authenticationProvider = null
    }

    /** The stand-in, serving a config with these authentication sections (name to JSON). */
    private fun bootWith(vararg sections: Pair<String, String>) = AppHost.boot { config ->
        sections.forEach { (name, json) -> config.getAsJsonObject("authentication").add(name, JsonParser.parseString(json)) }
    }

    /**
     * tenant-1 is the current tenant and tenant-0 a previous one; aTokenFromAnotherTenantIsRefused
     * expects a token from any other tenant to be refused.
     */
    private fun bootWithAzure() = bootWith("azure" to
        """{"tenant_id": "tenant-1", "application_id": "app-1", "redirect_uri_google": "msauth://com.dorvetor.petram/petram-demo",
           "authority_url": "https://login.microsoftonline.com/tenant-1", "scopes": ["User.Read"], "previous_tenant_ids": ["tenant-0"],
           "enabled": true, "telemetry_enabled": false}""")

    /** A JWT carrying [claims]; its signature is a placeholder, which the stand-in doesn't check. */
    private fun jwt(claims: String): String {
        // JWT segments are base64url without '=' padding, so the encoder drops it.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // The header and claims are encoded and joined with dots; the fixed third segment takes
        // the signature's place.
        return listOf("""{"alg": "RS256", "typ": "JWT"}""", claims).joinToString(".") { encoder.encodeToString(it.toByteArray()) } + ".c2ln"
    }

    /** An object of interface [T] whose calls [answer] takes, by method name and arguments. */
    private inline fun <reified T> fake(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args ?: arrayOf()) } as T

    /** Home page -> "Log in" -> the employee sign-in, where MSAL hands the app's callback a result carrying [token]. */
    private fun signInWithMicrosoft(home: Activity, token: String) {
        // Filled in when the app calls the fake's signIn, whose last argument is the app's
        // callback.
        var callback: AuthenticationCallback? = null
        (Petram.authenticationProvider as AuthenticationProvider).app = fake<ISingleAccountPublicClientApplication> { name, args ->
            if (name == "signIn") callback = args.last() as AuthenticationCallback
            // Every call on the fake app returns null; only the captured callback matters.
            null
        }
        home.tapText("Log in")
        // The positive choice starts the Microsoft sign-in, which must reach signIn, or the
        // callback!! below throws.
        dialog().press(WhichButton.POSITIVE)
        val account = fake<IAccount> { _, _ -> null }
        // The fake result answers getAccessToken with the JWT and every other method with the fake
        // account.
        callback!!.onSuccess(fake<IAuthenticationResult> { name, _ -> if (name == "getAccessToken") token else account })
    }

    @Test
    fun anAzureConfigOffersTheEmployeeSignInBeforeThePasswordForm() {
        bootWithAzure()
        val home = AppHost.launch()
        val provider = Petram.authenticationProvider
        // live and the parsed tenant show that the azure section of the served config was read.
        assertTrue(provider is AuthenticationProvider && provider.live)
        assertEquals("tenant-1", (provider as AuthenticationProvider).config.tenantId)
        home.tapText("Log in")
        val choice = dialog()
        assertTrue(choice.texts().containsAll(listOf("Already registered?", "Log in", "Sign up")))
        // The negative button of the choice skips Microsoft and opens the password form.
        choice.press(WhichButton.NEGATIVE)
        assertTrue(AppHost.follow(home) is LoginActivity)
    }

    @Test
    fun azureSignInReloadsTheAppLoggedInAsTheTokensUser() {
        bootWithAzure()
        val home = AppHost.launch()
        // preferred_username is mixed case, yet the test expects it to resolve to the lowercase
        // account ada.
        signInWithMicrosoft(home, jwt("""{"tid": "tenant-1", "preferred_username": "ADA@example.com"}"""))
        val shown = AppHost.texts(reloaded(home))
        assertEquals("ada", Petram.user?.username)
        assertEquals("u-ada", Petram.storage.loadToken(context)?.userId)
        assertTrue(shown.containsAll(listOf("Inbox", "Assignments")))
        assertFalse(shown.contains("Log in"))
    }

    @Test
    fun aTokenFromAnotherTenantIsRefused() {
        bootWithAzure()
        val home = AppHost.launch()
        // tenant-9 is neither the configured tenant-1 nor the previous tenant-0.
        signInWithMicrosoft(home, jwt("""{"tid": "tenant-9", "preferred_username": "ada@example.com"}"""))
        // The refusal adds a "Failed to login: " prefix to the same message a wrong password
        // gives, and no token is stored.
        assertEquals("Failed to login: Invalid login credentials. Please try again with valid credentials.", snackbar(home))
        assertNull(Petram.storage.loadToken(context))
    }

    @Test
    fun azureB2CAndOktaTokensSignInTheUsersTheyName() {
        // Okta lists the old issuer as a previous one, and the Okta token below is issued by it.
        bootWith("azureb2c" to """{"enabled": true}""", "okta" to
            """{"enabled": true, "google": {"issuer": "https://petram.okta.com", "previous_issuers": ["https://old.okta.com"]}}""")
        AppHost.launch()
        // The B2C token names grace in emails and ada in email; the expected user is grace, so the
        // emails array decides.
        val b2c = Petram.api.azureB2CLogin(context, jwt("""{"emails": ["grace@example.com"], "email": "ada@example.com"}"""))
        // The Okta identity comes from the passed map's email, since the token carries only its
        // issuer.
        val okta = Petram.api.oktaLogin(context, jwt("""{"iss": "https://old.okta.com"}"""), mapOf("email" to "ada@example.com"))
        // Both requests answer asynchronously; settle waits until both have answered.
        AppHost.settle { b2c.value != null && okta.value != null }
        assertEquals("u-grace", b2c.value!!.token?.userId)
        assertEquals("u-ada", okta.value!!.token?.userId)
    }
}
