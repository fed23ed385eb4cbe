/*
 * Checks that a launch takes over what an older version left in loose files. It gets a real access
 * token from the server with Basic authentication, writes token, user and push-token files under
 * filesDir, and then launches. The launch must register the old push token for the stored user and
 * skip the login screen. It must also delete the three files and serve the same token from the new
 * storage.
 */
package com.dorvetor.petram.app

import com.dorvetor.petram.Petram
import com.dorvetor.petram.app.Steps.app
import com.dorvetor.petram.stubs.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    @Test
    fun anUpgradeKeepsTheOldVersionsSignInAndPushToken() {
        val server = AppHost.boot()
        val login = URL("${server.baseUrl}/v1/auth/user/token").openConnection() as HttpURLConnection
        login.requestMethod = "POST"
        login.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ada:Engine1843".toByteArray()))
        // The token is cut out of the JSON response with a regex, and the first capture group
        // holds its value.
        val token = Regex("\"access_token\":\"([^\"]+)\"").find(login.inputStream.reader().readText())!!.groupValues[1]
        // What the old version left in its files
        File(app.filesDir, "com.dorvetor.token").writeText("""{"accessToken":"$token","clientId":"petram-demo","userId":"u-ada","setupMfa":false}""")
        File(app.filesDir, "com.dorvetor.user").writeText("""{"id":"u-ada","firstName":"Ada","lastName":"Lovelace","username":"ada","tagIds":["employee"],
            |"shouldResetPassword":false,"preferredEmailAddress":"ada@example.com","preferredMobilePhoneNumber":"+15555550111",
            |"mfaPreference":"","mfaConfigured":false,"mfaDisabled":false,"external":false}""".trimMargin())
        File(app.filesDir, "com.dorvetor.messaging-token").writeText("fcm-legacy")

        val home = AppHost.launch()
        assertTrue(AppHost.settle { server.pushTokens.any { it.token == "fcm-legacy" && it.userId == "u-ada" } })
        assertFalse(AppHost.texts(home).contains("Log in"))
        // Maps each old file suffix to whether the file still exists; three falses mean every file
        // was removed after its contents were taken over.
        assertEquals(listOf(false, false, false), listOf("token", "user", "messaging-token").map { File(app.filesDir, "com.dorvetor.$it").exists() })
        assertEquals(token, Petram.storage.loadToken(app)!!.accessToken)
    }
}
