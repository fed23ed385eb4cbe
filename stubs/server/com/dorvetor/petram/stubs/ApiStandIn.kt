/*
 * ApiStandIn: a stand-in for the Petram backend, which can't be had here. It serves the HTTP contract
 * the client code uses (the Retrofit services in src/main/java/com/dorvetor/petram/networking/) on
 * 127.0.0.1, from one data file (petram-api.json), and keeps the state a real server would: accounts
 * and passwords, Bearer tokens, MFA codes, onboarding, tag subscriptions, action completions,
 * assignment progress, push tokens and analytics events.
 * Azure AD, Azure B2C and Okta tokens are read but their signatures are not checked: the providers'
 * keys can't be had here. Their claims name the user, as the backend's token exchange does.
 * Mails and SMS go to [ApiStandIn.outbox] instead of leaving the machine. State lives in memory only.
 * JSON uses the client's snake_case keys; errors use the envelope ErrorResponse.inflate reads:
 * {"error": {"id", "code", "status", "detail", "error"}} with the same HTTP status.
 */
package com.dorvetor.petram.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64

/** [configure] edits the client config it serves, as a backend's settings would. */
class ApiStandIn(configure: (JsonObject) -> Unit = {}) {
    private val data: JsonObject = JsonParser.parseString(File("stubs/server/petram-api.json").readText()).asJsonObject
    private val config = data.obj("config")!!.also(configure)
    private val application = data.obj("application")!!
    private val ssos = data.arr("ssos").objects()
    private val tagData = data.arr("tags").objects()
    private val onboarding = data.arr("onboarding").objects().map { it.deepCopy() }
    private val accounts = data.arr("users").objects().map(::accountFromData).toMutableList()
    private val tokens = mutableMapOf<String, String>()                    // access token -> user id
    private val ssoTokens = mutableMapOf<String, Pair<String, String>>()   // SSO token -> (SSO id, user id)
    private val sent = mutableListOf<Sent>()
    private val events = mutableListOf<JsonObject>()
    private val pushes = linkedMapOf<String, PushToken>()
    private val performed = mutableListOf<PerformedAction>()
    private val lock = Any()
    private var server: HttpServer? = null

    /** The port it listens on (useful after start(0)). */
    var port: Int = 0
        private set
    val baseUrl: String get() = "http://127.0.0.1:$port"

    // ---- read-only views for tests (snapshots) ----
    /** Every mail and SMS "sent", oldest first. */
    val outbox: List<Sent> get() = synchronized(lock) { sent.toList() }
    /** The users as /v2/user/users/{id} shows them (User JSON, no passwords), including new ones. */
    val users: List<JsonObject> get() = synchronized(lock) { accounts.map { it.public() } }
    /** user id -> tag id -> subscribed. */
    val tagSubscriptions: Map<String, Map<String, Boolean>>
        get() = synchronized(lock) { accounts.associate { acc -> acc.id to tagData.associate { it.str("id")!! to subscribed(acc, it) } } }
    val performedActions: List<PerformedAction> get() = synchronized(lock) { performed.toList() }
    val assignmentStates: List<AssignmentState>
        get() = synchronized(lock) {
            accounts.flatMap { acc ->
                acc.assignments.map { a ->
                    AssignmentState(acc.id, a.str("id")!!, a.str("status")!!, a.arr("tasks").objects().associate { it.str("task_id")!! to it.str("status")!! })
                }
            }
        }
    val pushTokens: List<PushToken> get() = synchronized(lock) { pushes.values.toList() }
    /** The analytic event maps received by /v2/user/analytics/ingest, in order. */
    val analyticsEvents: List<JsonObject> get() = synchronized(lock) { events.map { it.deepCopy() } }

    fun start(port: Int = 8787) {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- plumbing ----

    private class Raw(val status: Int, val type: String, val bytes: ByteArray, val location: String? = null)

    private inner class Req(val ex: HttpExchange, val base: String, val params: List<String>) {
        val query: Map<String, String> by lazy {
            (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                val kv = it.split('=', limit = 2)
                decode(kv[0]) to decode(kv.getOrElse(1) { "" })
            }
        }
        val body: JsonObject by lazy {
            val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            if (text.isBlank()) JsonObject() else try {
                JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject ?: throw badRequest("The body must be a JSON object")
            } catch (e: JsonSyntaxException) {
                throw badRequest("Malformed JSON body")
            }
        }

        fun header(name: String): String? = ex.requestHeaders.getFirst(name)

        /** The Bearer token's user, or null (anonymous; an unknown token counts as none). */
        fun user(): Account? = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
            ?.let { tokens[it.substring(7).trim()] }?.let { id -> accounts.firstOrNull { it.id == id } }

        fun requireUser(): Account = user() ?: throw unauthorized("A valid access token is required")

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }

    private val routes: List<Triple<String, Regex, (Req) -> Any>> = listOf(
        route("GET", "/v2/user/app", ::getApp),
        route("GET", "/v2/user/pages/([^/]+)", ::getPage),
        route("GET", "/v1/user/assets/([^/]+)/url", ::presignedAsset),
        route("GET", "/v2/user/tags", ::getTags),
        route("PUT", "/v2/user/tags", ::putTags),
        route("POST", "/v2/user/actions/([^/]+)/perform", ::performAction),
        route("GET", "/v2/user/actions/([^/]+)/tags", ::actionTags),
        route("POST", "/v1/auth/user/token", ::login),
        route("POST", "/v1/auth/user/mfa/trigger", ::loginMfaTrigger),
        route("POST", "/v1/auth/user/password/forgot", ::forgot),
        route("GET", "/v2/user/users/([^/]+)", ::getUser),
        route("PUT", "/v1/user/users/([^/]+)", ::updateMfaPreference),
        route("POST", "/v1/auth/user/password/change", ::changePassword),
        route("POST", "/v1/user/mfa/trigger", ::mfaTrigger),
        route("POST", "/v1/user/mfa/verify", ::mfaVerify),
        route("POST", "/v2/auth/(azure|azureb2c|okta)", ::externalLogin),
        route("GET", "/v2/user/onboarding/lookup", ::lookup),
        route("POST", "/v2/user/onboarding/onboard/app", ::onboardApp), // before /onboard/{code}
        route("POST", "/v2/user/onboarding/onboard/([^/]+)", ::onboard),
        route("POST", "/v2/user/analytics/ingest", ::ingest),
        route("POST", "/v2/user/messaging/register", ::registerPush),
        route("POST", "/v2/user/messaging/disable", ::disablePush),
        route("GET", "/v2/user/sso/([^/]+)/token", ::ssoToken),
        route("GET", "/v2/user/sso/([^/]+)/perform", ::ssoPerform),
        route("GET", "/v2/user/assignments", ::getAssignments),
        route("PUT", "/v2/user/assignments/([^/]+)", ::updateAssignment),
        // Not part of the API: the RSS feed (the client appends "/"), the SSO browser hand-off, images.
        route("GET", "/rss\\.xml/?", ::rss),
        route("GET", "/sso/perform", ::ssoBrowser),
        route("GET", "/static/([^/]+\\.png)") { req -> Raw(200, "image/png", image(req.params[0])) },
    )

    private fun route(method: String, path: String, handler: (Req) -> Any) = Triple(method, Regex(path), handler)

    private fun handle(ex: HttpExchange) {
        try {
            val base = ex.requestHeaders.getFirst("Host")?.let { "http://$it" } ?: baseUrl
            val raw = synchronized(lock) {
                val result: Any = try {
                    val path = ex.requestURI.path
                    val matches = routes.mapNotNull { (m, re, h) -> re.matchEntire(path)?.let { Triple(m, it, h) } }
                    val hit = matches.firstOrNull { it.first == ex.requestMethod }
                        ?: throw if (matches.isEmpty()) notFound("No such endpoint: $path")
                        else ApiError(405, "METHOD_NOT_ALLOWED", "${ex.requestMethod} is not allowed on $path")
                    hit.third(Req(ex, base, hit.second.groupValues.drop(1)))
                } catch (e: ApiError) {
                    e
                } catch (e: Exception) {
                    e.printStackTrace()
                    ApiError(500, "INTERNAL_ERROR", "Something went wrong")
                }
                render(result, base)
            }
            raw.location?.let { ex.responseHeaders.set("Location", it) }
            ex.responseHeaders.set("Content-Type", raw.type)
            ex.sendResponseHeaders(raw.status, if (raw.bytes.isEmpty()) -1 else raw.bytes.size.toLong())
            if (raw.bytes.isNotEmpty()) ex.responseBody.write(raw.bytes)
        } finally {
            ex.close()
        }
    }

    private fun render(result: Any, base: String): Raw = when (result) {
        is Raw -> result
        is ApiError -> {
            val error = json("id" to "err-" + randomToken(4), "code" to result.code, "status" to result.status,
                "detail" to result.detail, "error" to result.detail)
            Raw(result.status, JSON_TYPE, out.toJson(json("error" to error)).toByteArray())
        }
        is JsonElement -> Raw(200, JSON_TYPE, out.toJson(result).replace("{host}", base).toByteArray())
        else -> error("unexpected result $result")
    }

    // ---- application, pages, assets ----

    private fun getApp(req: Req): Any {
        val acc = req.user()
        val locale = pickLocale(req.query["locale"])
        val cfg = config.deepCopy().apply { add("current_locale", locale) }
        val app = application.deepCopy().apply {
            add("ssos", jsonArray(ssos))
            if (acc != null) add("assignments", jsonArray(acc.assignments))
        }
        return json(
            "public_client_configs" to jsonArray(listOf(cfg)), "public_ssos" to jsonArray(ssos),
            "user_applications" to jsonArray(listOf(app)), "presigned_assets" to JsonArray(),
            "completed_action_ids" to acc?.completions?.keys?.toList(),
            "application_version" to data.str("application_version"), "current_locale" to locale,
        )
    }

    /** Exact code, then the same language, then the default locale. */
    private fun pickLocale(code: String?): JsonObject? {
        val locales = config.arr("locales").objects()
        val lang = code?.substringBefore('-')
        return locales.firstOrNull { it.str("code").equals(code, ignoreCase = true) }
            ?: locales.firstOrNull { lang != null && it.str("code")!!.substringBefore('-').equals(lang, ignoreCase = true) }
            ?: locales.firstOrNull { it.bool("default") } ?: locales.firstOrNull()
    }

    private fun getPage(req: Req): Any {
        val id = req.params[0]
        val pages = data.arr("remote_pages").objects() + application.arr("pages").objects() + application.obj("default_home_page")!!
        val page = pages.firstOrNull { it.str("id") == id } ?: throw notFound("Failed to locate page $id")
        return json("user_pages" to jsonArray(listOf(page)))
    }

    private fun presignedAsset(req: Req): Any {
        val asset = findAsset(data, req.params[0])?.deepCopy() ?: throw notFound("Failed to locate asset ${req.params[0]}")
        val url = asset.str("url")!!
        asset.addProperty("presigned_url", url + (if ('?' in url) "&" else "?") + "signature=" + randomToken(8))
        return json("presigned_assets" to jsonArray(listOf(asset)))
    }

    private fun findAsset(e: JsonElement, id: String): JsonObject? = when {
        e.isJsonObject -> e.asJsonObject.let { o ->
            if (o.str("id") == id && o.has("url") && o.has("details")) o
            else o.entrySet().firstNotNullOfOrNull { findAsset(it.value, id) }
        }
        e.isJsonArray -> e.asJsonArray.firstNotNullOfOrNull { findAsset(it, id) }
        else -> null
    }

    // ---- tags and actions ----

    private fun subscribed(acc: Account, tag: JsonObject) = acc.tags[tag.str("id")] ?: tag.bool("subscribed")

    private fun userTags(acc: Account, tags: List<JsonObject> = tagData) =
        jsonArray(tags.map { json("id" to it.str("id"), "title" to it.str("title"), "subscribed" to subscribed(acc, it)) })

    private fun applyTags(acc: Account, changes: JsonObject) {
        for ((id, value) in changes.entrySet()) {
            if (tagData.none { it.str("id") == id }) throw badRequest("Unknown tag $id")
            if (!(value.isJsonPrimitive && value.asJsonPrimitive.isBoolean)) throw badRequest("Tag $id must be true or false")
        }
        changes.entrySet().forEach { (id, value) -> acc.tags[id] = value.asBoolean }
    }

    private fun getTags(req: Req): Any = json("user_tags" to userTags(req.requireUser()))

    private fun putTags(req: Req): Any {
        val acc = req.requireUser()
        applyTags(acc, req.body.obj("dynamic_tag") ?: throw badRequest("dynamic_tag is required"))
        return json("user_tags" to userTags(acc))
    }

    private fun findAction(id: String) =
        application.arr("actions").objects().firstOrNull { it.str("id") == id } ?: throw notFound("Failed to locate action $id")

    private fun actionTags(req: Req): Any {
        val acc = req.requireUser()
        val action = findAction(req.params[0])
        if (action.str("action_type") != "DynamicTag") throw badRequest("Action ${req.params[0]} has no tags")
        return json("user_tags" to userTags(acc, tagData.filter { it.arr("action_ids").contains(JsonPrimitive(req.params[0])) }))
    }

    /** Body {"action_perform": {"confirm": {}} | {"dynamic_tag": {...}}}, or no body. */
    private fun performAction(req: Req): Any {
        val acc = req.requireUser()
        val id = req.params[0]
        val action = findAction(id)
        if (action.str("action_type") == "DynamicTag") {
            val perform = req.body.obj("action_perform")
            applyTags(acc, perform?.obj("dynamic_tag") ?: throw badRequest("dynamic_tag is required"))
            performed += PerformedAction(acc.id, id, null, false)
            return json("action_completions" to jsonArray(listOf(json("action_id" to id))))
        }
        val confirm = action.obj("confirm") ?: throw badRequest("Action $id cannot be performed")
        val previous = acc.completions[id]
        val completion = if (previous != null && action.str("recurrence") != "repeat") {
            previous.deepCopy().apply { addProperty("already_completed", true) }
        } else {
            json("timestamp" to DATE.format(Instant.now()), "confirmation_code" to randomToken(3).uppercase(),
                "confirm_message" to confirm.str("confirm_message"), "show_confirm_screen" to confirm.bool("show_confirm_screen"),
                "confirm_image_url" to "{host}/static/confirmed.png", "already_completed" to false,
            ).also { acc.completions[id] = it }
        }
        performed += PerformedAction(acc.id, id, completion.str("confirmation_code"), completion.bool("already_completed"))
        return json("action_completions" to jsonArray(listOf(json("action_id" to id, "confirm" to completion))))
    }

    // ---- login, MFA, passwords ----

    private fun basic(value: String?): Pair<String, String>? {
        if (value == null || !value.startsWith("Basic ", ignoreCase = true)) return null
        val text = try {
            String(Base64.getDecoder().decode(value.substring(6).trim()), Charsets.ISO_8859_1)
        } catch (e: IllegalArgumentException) {
            return null
        }
        return text.indexOf(':').takeIf { it >= 0 }?.let { text.substring(0, it) to text.substring(it + 1) }
    }

    /** By username or e-mail address (self-registered users log in with their e-mail). */
    private fun findAccount(name: String) = accounts.firstOrNull {
        it.username.equals(name, ignoreCase = true) || (it.email.isNotEmpty() && it.email.equals(name, ignoreCase = true))
    }

    private fun checkBasic(req: Req): Account {
        val (name, password) = basic(req.header("Authorization")) ?: throw unauthorized("Basic credentials are required")
        val acc = findAccount(name)
        if (acc == null || acc.password != password) throw unauthorized("Invalid username or password", "INVALID_CREDENTIALS")
        return acc
    }

    /** Makes a one-time code for [acc] and "sends" it by [method] ("email" or "sms"); returns the client's message. */
    private fun sendCode(acc: Account, method: String): String {
        val target = if (method == "email") acc.email else acc.phone
        if (target.isBlank()) throw badRequest("No ${if (method == "email") "e-mail address" else "phone number"} on file")
        val code = randomCode()
        acc.code = code
        sent += Sent(target, method, "Your Petram verification code is $code")
        return "A verification code was sent to ${mask(target)}"
    }

    private fun codeValid(acc: Account, method: String, otp: String, totpSecret: String?) =
        if (method == "totp") totpValid(totpSecret, otp) else acc.code != null && otp == acc.code

    private fun login(req: Req): Any {
        val acc = checkBasic(req)
        acc.mfaMethod?.let { method ->
            val otp = req.body.obj("mfa")?.str("otp") ?: throw unauthorized("MFA is enabled for this user", "MFA_ENABLED")
            if (!codeValid(acc, method, otp, acc.totpSecret)) throw unauthorized("Passcode is not valid", "MFA_ENABLED")
            acc.code = null
        }
        return signedIn(req, acc)
    }

    /** A Bearer token for [acc], in the answer of /v1/auth/user/token (and of the token exchanges). */
    private fun signedIn(req: Req, acc: Account): Any {
        val token = randomToken()
        tokens[token] = acc.id
        val mfa = config.obj("mfa")
        val setupMfa = mfa != null && mfa.bool("enabled") && !mfa.bool("opt_in") && acc.mfaMethod == null && !acc.profile.bool("mfa_disabled")
        val clientId = req.header("X-Client-Id")?.takeIf { it.isNotBlank() } ?: config.str("client_id")
        return json("access_token" to token, "client_id" to clientId, "user_id" to acc.id, "setup_mfa" to setupMfa)
    }

    private fun mfaMessage(acc: Account, method: String) =
        json("mfa_response" to jsonArray(listOf(json("message" to
            if (method == "totp") "Enter the code from your authenticator app" else sendCode(acc, method)))))

    private fun loginMfaTrigger(req: Req): Any {
        val acc = checkBasic(req)
        return mfaMessage(acc, acc.mfaMethod ?: throw badRequest("Two-factor authentication is not enabled for this user"))
    }

    private fun forgot(req: Req): Any {
        val name = req.body.str("username_or_email")?.trim().orEmpty()
        val acc = if (name.isEmpty()) null else findAccount(name)
        if (acc != null && acc.email.isNotBlank()) {
            sent += Sent(acc.email, "email", "Reset your Petram password: ${req.base}/password/reset?token=${randomToken(16)}")
        }
        return JsonObject() // 200 whether or not the account exists
    }

    private fun getUser(req: Req): Any {
        val acc = req.requireUser()
        if (req.params[0] != acc.id) throw notFound("Failed to locate user ${req.params[0]}")
        return json("client_users" to jsonArray(listOf(acc.public())))
    }

    /** Starts MFA setup: body {"user": {"mfa_preference", "mfa_email_address"?, "mfa_mobile_phone_number"?}}. */
    private fun updateMfaPreference(req: Req): Any {
        val acc = req.requireUser()
        if (req.params[0] != acc.id) throw notFound("Failed to locate user ${req.params[0]}")
        val user = req.body.obj("user") ?: throw badRequest("user is required")
        val method = user.str("mfa_preference")?.takeIf { it in Account.MFA_METHODS }
            ?: throw badRequest("mfa_preference must be one of ${Account.MFA_METHODS}")
        var secret: String? = null
        val message = if (method == "totp") {
            acc.pendingSecret = newTotpSecret()
            secret = "otpauth://totp/Petram:${acc.username}?secret=${acc.pendingSecret}&issuer=Petram"
            "Scan the QR code with your authenticator app"
        } else {
            val (given, field) = if (method == "email") user.str("mfa_email_address") to "preferred_email_address"
            else user.str("mfa_mobile_phone_number") to "preferred_mobile_phone_number"
            given?.trim()?.takeIf { it.isNotEmpty() }?.let { acc.profile.addProperty(field, it) }
            sendCode(acc, method)
        }
        acc.setup = method
        acc.profile.addProperty("mfa_preference", "${method}_pending")
        acc.profile.addProperty("mfa_configured", false)
        return json("client_users" to jsonArray(listOf(acc.public())),
            "mfa_response" to jsonArray(listOf(json("message" to message, "totp_secret" to secret))))
    }

    private fun mfaTrigger(req: Req): Any {
        val acc = req.requireUser()
        return mfaMessage(acc, acc.setup ?: throw badRequest("No two-factor setup in progress"))
    }

    private fun mfaVerify(req: Req): Any {
        val acc = req.requireUser()
        val otp = req.body.obj("mfa")?.str("otp") ?: throw badRequest("mfa.otp is required")
        val method = acc.setup ?: throw badRequest("No two-factor setup in progress")
        if (!codeValid(acc, method, otp, acc.pendingSecret)) throw unauthorized("Passcode is not valid")
        if (method == "totp") acc.totpSecret = acc.pendingSecret
        acc.profile.addProperty("mfa_preference", method)
        acc.profile.addProperty("mfa_configured", true)
        acc.setup = null
        acc.pendingSecret = null
        acc.code = null
        return JsonObject()
    }

    private fun changePassword(req: Req): Any {
        val acc = req.requireUser()
        val old = req.body.str("old_password")
        val new = req.body.str("new_password")
        if (old == null || new.isNullOrEmpty()) throw badRequest("old_password and new_password are required")
        if (old != acc.password) throw unauthorized("Current password is invalid")
        acc.password = new
        return JsonObject()
    }

    /**
     * AuthenticationService's token exchanges ({"token"}; Okta adds "user" and "platform"): the provider
     * must be enabled in the config, the token's tenant (azure) or issuer (okta) must be the config's,
     * and its claims must name an account, by e-mail address or username.
     */
    private fun externalLogin(req: Req): Any {
        val provider = req.params[0]
        val section = config.obj("authentication")?.obj(provider)?.takeIf { it.bool("enabled") }
            ?: throw unauthorized("$provider sign-in is not enabled for this client")
        val claims = jwtClaims(req.body.str("token")) ?: throw unauthorized("The token is not a readable JWT")
        val names = when (provider) {
            "azure" -> {
                if (claims.str("tid") !in section.arr("previous_tenant_ids").map { it.asString } + listOfNotNull(section.str("tenant_id"))) {
                    throw unauthorized("The token's tenant is not this client's")
                }
                listOf(claims.str("preferred_username"), claims.str("upn"), claims.str("email"))
            }
            "azureb2c" -> listOf(claims.arr("emails").firstOrNull()?.asString ?: claims.str("email"))
            else -> {
                val google = section.obj("google") ?: JsonObject()
                if (claims.str("iss") !in google.arr("previous_issuers").map { it.asString } + listOfNotNull(google.str("issuer"))) {
                    throw unauthorized("The token's issuer is not this client's")
                }
                listOf(req.body.obj("user")?.str("email") ?: claims.str("email"))
            }
        }
        val acc = names.filterNotNull().firstNotNullOfOrNull(::findAccount) ?: throw unauthorized("No user matches the token")
        return signedIn(req, acc)
    }

    /** The payload of a JWT (header.payload.signature, base64url), or null when it can't be read. */
    private fun jwtClaims(token: String?): JsonObject? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        return try {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1].trimEnd('=')), Charsets.UTF_8))
                .takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: RuntimeException) {
            null
        }
    }

    // ---- onboarding and registration ----

    private fun lookup(req: Req): Any {
        val last = req.query["last_name"]?.trim()
        val dob = req.query["date_of_birth"]?.trim()
        val secret = req.query["source_id"]?.trim()
        if (last.isNullOrEmpty() || dob.isNullOrEmpty() || secret.isNullOrEmpty()) {
            throw badRequest("last_name, date_of_birth and source_id are required")
        }
        val rec = onboarding.firstOrNull {
            it.str("last_name").equals(last, true) && it.str("date_of_birth") == dob && it.str("onboarding_secret").equals(secret, true)
        } ?: throw notFound("Failed to locate user with the provided information")
        if (rec.bool("completed")) throw badRequest("Onboarding already completed")
        val user = json("id" to rec.str("id"), "email_address" to rec.str("email_address"), "first_name" to rec.str("first_name"),
            "last_name" to rec.str("last_name"), "onboarding_code" to rec.str("onboarding_code"))
        return json("onboarding_users" to jsonArray(listOf(user)))
    }

    /** Employee sign-up with the code from lookup: {"onboarded_user": NewUser}. */
    private fun onboard(req: Req): Any {
        val rec = onboarding.firstOrNull { it.str("onboarding_code") == req.params[0] } ?: throw notFound("Failed to locate onboarding record")
        if (rec.bool("completed")) throw badRequest("Onboarding already completed")
        val nu = req.body.obj("onboarded_user") ?: throw badRequest("onboarded_user is required")
        val email = nu.str("preferred_email_address")?.takeIf { it.isNotBlank() } ?: rec.str("email_address").orEmpty()
        createAccount(nu.str("username"), nu.str("password"), email, rec.str("first_name"), rec.str("last_name"), nu.str("mobile_phone_number"))
        rec.addProperty("completed", true)
        return JsonObject()
    }

    /** Self-registration: {"app_user": AppUser}. */
    private fun onboardApp(req: Req): Any {
        val au = req.body.obj("app_user") ?: throw badRequest("app_user is required")
        createAccount(au.str("username"), au.str("password"), au.str("preferred_email_address").orEmpty(),
            au.str("first_name"), au.str("last_name"), null)
        return JsonObject()
    }

    private fun createAccount(username: String?, password: String?, email: String, first: String?, last: String?, phone: String?) {
        if (username.isNullOrBlank() || password.isNullOrEmpty()) throw badRequest("username and password are required")
        if (accounts.any { it.username.equals(username, true) }) throw badRequest("Username is already in use")
        if (email.isNotBlank() && accounts.any { it.email.equals(email, true) }) throw badRequest("Email address is already in use")
        val profile = json("id" to "u-" + randomToken(6), "username" to username.trim(), "first_name" to first.orEmpty(),
            "last_name" to last.orEmpty(), "should_reset_password" to false, "tag_ids" to emptyList<String>(),
            "preferred_email_address" to email, "preferred_mobile_phone_number" to phone.orEmpty(), "mfa_preference" to "",
            "mfa_configured" to false, "mfa_disabled" to false, "external" to false,
            "azure_tenant_ids" to emptyList<String>(), "okta_issuers_google" to emptyList<String>())
        accounts += Account(profile, password, data.arr("assignments"))
    }

    private fun accountFromData(user: JsonObject): Account {
        val profile = user.deepCopy().apply { remove("password"); remove("totp_secret") }
        return Account(profile, user.str("password")!!, data.arr("assignments")).apply { totpSecret = user.str("totp_secret") }
    }

    // ---- analytics and push ----

    private fun ingest(req: Req): Any {
        val list = req.body.get("analytic_events")?.takeIf { it.isJsonArray } ?: throw badRequest("analytic_events is required")
        events += list.asJsonArray.objects().map { it.deepCopy() }
        return JsonObject()
    }

    private fun pushToken(req: Req): Pair<JsonObject, String> {
        val pt = req.body.obj("push_token") ?: throw badRequest("push_token is required")
        return pt to (pt.str("token")?.takeIf { it.isNotBlank() } ?: throw badRequest("push_token.token is required"))
    }

    private fun registerPush(req: Req): Any {
        val (pt, token) = pushToken(req)
        pushes[token] = PushToken(token, pt.str("token_type"), req.user()?.id, pt.str("locale_code"), pt.str("bundle_id"), pt.str("device_id"), true)
        return JsonObject()
    }

    private fun disablePush(req: Req): Any {
        val (_, token) = pushToken(req)
        pushes[token]?.let { pushes[token] = it.copy(enabled = false) }
        return JsonObject()
    }

    // ---- SSO ----

    private fun findSso(id: String) = ssos.firstOrNull { it.str("id") == id } ?: throw notFound("Failed to locate SSO $id")

    private fun ssoToken(req: Req): Any {
        val acc = req.requireUser()
        val sso = findSso(req.params[0])
        if (sso.bool("reauthenticate")) {
            val creds = basic(req.header("Reauthenticate"))
            if (creds == null || !creds.first.equals(acc.username, true) || creds.second != acc.password) {
                throw unauthorized("Reauthentication failed")
            }
        }
        val token = randomToken(16)
        ssoTokens[token] = req.params[0] to acc.id
        val integration = data.obj("sso_integrations")?.str(req.params[0])
        return json("sso_token" to json("token" to token, "type" to (if (integration != null) "Custom" else "SSO"), "integration" to integration))
    }

    /** Spends a one-time SSO token issued for [ssoId]; returns its user. */
    private fun spendSsoToken(ssoId: String, token: String?): Account {
        val (id, userId) = ssoTokens[token] ?: throw unauthorized("Invalid SSO token")
        if (id != ssoId) throw unauthorized("Invalid SSO token")
        ssoTokens.remove(token)
        return accounts.first { it.id == userId }
    }

    private fun ssoPerform(req: Req): Any {
        findSso(req.params[0])
        val acc = spendSsoToken(req.params[0], req.query["token"])
        return json("data" to json("user_id" to acc.id, "username" to acc.username, "first_name" to acc.profile.str("first_name"),
            "last_name" to acc.profile.str("last_name"), "email" to acc.email, "url" to req.query["url"]))
    }

    /** The browser hand-off: perform_url?token=…&url=… redirects to url when the token is good. */
    private fun ssoBrowser(req: Req): Any {
        val token = req.query["token"]
        val ssoId = ssoTokens[token]?.first ?: throw unauthorized("Invalid SSO token")
        val url = req.query["url"]
        if (findSso(ssoId).arr("matching_urls").objects().none { it.str("url") == url }) throw badRequest("url is not allowed for this SSO")
        spendSsoToken(ssoId, token)
        return Raw(302, "text/plain", ByteArray(0), url)
    }

    // ---- assignments ----

    private fun getAssignments(req: Req): Any = json("assignments" to jsonArray(req.requireUser().assignments))

    /** Body {"assignment": {"id", "status", "tasks": [{"task_id", "status"}]}}; the server works out the status. */
    private fun updateAssignment(req: Req): Any {
        val acc = req.requireUser()
        val a = acc.assignments.firstOrNull { it.str("id") == req.params[0] } ?: throw notFound("Failed to locate assignment ${req.params[0]}")
        val updates = req.body.obj("assignment")?.get("tasks")?.takeIf { it.isJsonArray }?.asJsonArray?.objects()
            ?: throw badRequest("assignment.tasks is required")
        val tasks = a.arr("tasks").objects()
        for (u in updates) {
            if (tasks.none { it.str("task_id") == u.str("task_id") }) throw badRequest("Unknown task ${u.str("task_id")}")
            if (u.str("status") !in STATUSES) throw badRequest("Task status must be one of $STATUSES")
        }
        updates.forEach { u -> tasks.first { it.str("task_id") == u.str("task_id") }.addProperty("status", u.str("status")) }
        val finished = tasks.count { it.str("status") == "finished" }
        val min = a.get("min_completed_tasks")?.asInt ?: 0
        a.addProperty("status", when {
            finished == tasks.size || (min > 0 && finished >= min) -> "finished"
            finished > 0 || tasks.any { it.str("status") == "in_progress" } -> "in_progress"
            else -> "not_started"
        })
        return json("assignment" to a)
    }

    // ---- outside the API ----

    /** The images the data names, each a stand-in of one solid shape at its size, from stubs/server/static/. */
    private fun image(name: String): ByteArray =
        File("stubs/server/static", name).takeIf { it.isFile }?.readBytes() ?: throw notFound("No such image: $name")

    private fun rss(req: Req): Any =
        Raw(200, "application/rss+xml; charset=utf-8", data.str("rss")!!.replace("{host}", req.base).toByteArray())

    private companion object {
        const val JSON_TYPE = "application/json; charset=utf-8"
        val STATUSES = listOf("not_started", "in_progress", "finished")
        val DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
        val out = GsonBuilder().disableHtmlEscaping().create()
    }
}
