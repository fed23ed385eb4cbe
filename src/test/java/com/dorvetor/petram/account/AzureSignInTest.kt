package com.dorvetor.petram.account

import com.afollestad.materialdialogs.WhichButton
import com.dorvetor.petram.Petram
import com.dorvetor.petram.activities.LoginActivity
import com.dorvetor.petram.azure.AuthenticationProvider
import com.dorvetor.petram.stubs.ApiStandIn
import com.dorvetor.petram.stubs.AppHost
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The Azure AD service can't be reached from here: these cover the app's side of it, up to the sign-in choice. */
@RunWith(RobolectricTestRunner::class)
class AzureSignInTest {
    private var standIn: ApiStandIn? = null

    @After
    fun stop() {
        standIn?.stop()
        Petram.authenticationProvider = null
    }

    /** The stand-in, serving a config with an azure section. */
    private fun bootWithAzure() {
        val port = AppHost.boot().apply { stop() }.port
        val data = JsonParser.parseString(File("stubs/server/petram-api.json").readText()).asJsonObject
        data.getAsJsonObject("config").getAsJsonObject("authentication").add("azure", JsonParser.parseString(
            """{"tenant_id": "tenant-1", "application_id": "app-1", "redirect_uri_google": "msauth://com.dorvetor.petram/petram-demo",
               "authority_url": "https://login.microsoftonline.com/tenant-1", "scopes": ["User.Read"], "previous_tenant_ids": [],
               "enabled": true, "telemetry_enabled": false}"""))
        val file = File.createTempFile("petram-azure", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        standIn = ApiStandIn(file).apply { start(port) }
    }

    @Test
    fun anAzureConfigOffersTheEmployeeSignInBeforeThePasswordForm() {
        bootWithAzure()
        val home = AppHost.launch()
        val provider = Petram.authenticationProvider
        assertTrue(provider is AuthenticationProvider && provider.live)
        assertEquals("tenant-1", (provider as AuthenticationProvider).config.tenantId)
        home.tapText("Log in")
        val choice = dialog()
        assertTrue(choice.texts().containsAll(listOf("Already registered?", "Log in", "Sign up")))
        choice.press(WhichButton.NEGATIVE)
        assertTrue(AppHost.follow(home) is LoginActivity)
    }

    @Test
    fun azureB2CAndOktaTokenExchangesReachTheirEndpoints() {
        AppHost.boot()
        AppHost.launch()
        val context = RuntimeEnvironment.getApplication()
        val b2c = Petram.api.azureB2CLogin(context, "b2c-token")
        val okta = Petram.api.oktaLogin(context, "okta-token", mapOf("sub" to "ada"))
        AppHost.settle { b2c.value != null && okta.value != null }
        for (answer in listOf(b2c.value!!, okta.value!!)) {
            assertNull(answer.token)
            assertEquals(401, answer.error?.status)
        }
    }
}
