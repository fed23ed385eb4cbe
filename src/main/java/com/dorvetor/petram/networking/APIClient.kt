/*
 * Wraps the app's HTTP endpoints in one class whose methods each build a Retrofit call from a
 * service accessor, enqueue it asynchronously and return a MutableLiveData straight away. That
 * LiveData starts with no value and is filled in later by a callback, so callers must observe it
 * rather than read it on return. Most endpoints use a dedicated closure class as the callback,
 * while the two Azure logins use inline Callback objects. Requests that depend on language take
 * their tag from localeCode, which prefers the stored locale over the device default. Some login,
 * user and MFA methods pass their LiveData to the closure inside an AtomicReference, while the
 * rest pass it directly.
 */
package com.dorvetor.petram.networking

import android.content.Context
import android.provider.Settings

import androidx.lifecycle.MutableLiveData

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AppUser
import com.dorvetor.petram.models.NewUser
import com.dorvetor.petram.models.Token
import com.dorvetor.petram.models.UserTag
import com.dorvetor.petram.models.actions.Action

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own, so separate calls share no state through the instance; each method
 * creates its own call and result holder.
 */
class APIClient {

    init {
        // Runs once per instance; print writes to standard output without a trailing newline.
        print("Initializing API client")
    }

    // Convenience functions

    fun localeCode(context: Context): String {
        // The stored locale wins whenever storage returns a non-null code; otherwise the device
        // default is turned into a BCP 47 tag, for example English in the United States becomes
        // "en-US".
        return Petram.storage.currentLocaleCode(context) ?: Locale.getDefault().toLanguageTag()
    }

    // Applications

    fun getApplication(context: Context): MutableLiveData<ApplicationResponse> {
        Petram.storage.applicationVersion(context)
        val localeCode = localeCode(context)
        val call = applicationService().getApplication(localeCode, null)
        val response = MutableLiveData<ApplicationResponse>()
        // The closure receives both the LiveData and the context, and the LiveData is returned
        // before the request completes, so observers see nothing until the closure sets a value.
        call.enqueue(APIClientGetApplicationClosure(response, context))
        return response
    }

    fun getPage(context: Context, pageID: String): MutableLiveData<PageResponse> {
        val localeCode = localeCode(context)
        val call = applicationService().getPage(pageID, localeCode)
        val response = MutableLiveData<PageResponse>()
        // Same pattern as getApplication: the page ID and locale tag go to the service, and the
        // closure fills the returned LiveData.
        call.enqueue(APIClientGetPageClosure(response, context))
        return response
    }

    fun getPresignedAsset(context: Context, assetID: String): MutableLiveData<PresignedAssetResponse> {
        // Unlike the other application requests, no locale tag is sent; only the asset ID
        // identifies the request.
        val call = applicationService().getPresignedAsset(assetID)
        val response = MutableLiveData<PresignedAssetResponse>()
        call.enqueue(APIClientGetPresignedAssetClosure(response, context))
        return response
    }

    // Authentication

    fun azureLogin(context: Context, token: String): MutableLiveData<LoginResponse> {
        val payload = AzureLoginPayload(token)
        val call = authenticationService().azureLogin(payload)
        val result = MutableLiveData<LoginResponse>()
        // The inline callback assigns result.value directly, and LiveData accepts direct
        // assignment only on the main thread.
        call.enqueue(object: Callback<LoginAPIResponse> {
            override fun onFailure(call: Call<LoginAPIResponse>, t: Throwable) {
                // Any transport failure becomes a LoginResponse with a null token and a generic
                // localized login error; the Throwable itself is dropped.
                result.value = LoginResponse(
                    null,
                    com.dorvetor.petram.networking.Error.unknown(
                        context.resources.getString(R.string.error_failCompleteLogin)
                    )
                )
            }
            override fun onResponse(call: Call<LoginAPIResponse>, response: Response<LoginAPIResponse>) {
                val body = response.body()
                // Retrofit gives a non-null body only for successful HTTP responses, so a null
                // body routes to the error branch.
                if (body != null) {
                    // The token is built from four fields of the response body: access token,
                    // client ID, user ID and the setupMfa flag.
                    val token = Token(body.accessToken, body.clientId, body.userId, body.setupMfa)
                    result.value = LoginResponse(token, null)
                } else {
                    // errorBody can only be read once as a string; when it is absent, inflate
                    // receives null.
                    val error = ErrorResponse.inflate(response.errorBody()?.string()).loginError()
                    result.value = LoginResponse(null, error)
                }
            }
        })
        return result
    }

    /**
     * Handles the result the same way as azureLogin; only the authentication endpoint differs.
     */
    fun azureB2CLogin(context: Context, token: String): MutableLiveData<LoginResponse> {
        val payload = AzureLoginPayload(token)
        val call = authenticationService().azureB2CLogin(payload)
        val result = MutableLiveData<LoginResponse>()
        call.enqueue(object: Callback<LoginAPIResponse> {
            override fun onFailure(call: Call<LoginAPIResponse>, t: Throwable) {
                result.value = LoginResponse(
                    null,
                    com.dorvetor.petram.networking.Error.unknown(
                        context.resources.getString(R.string.error_failCompleteLogin)
                    )
                )
            }
            override fun onResponse(call: Call<LoginAPIResponse>, response: Response<LoginAPIResponse>) {
                val body = response.body()
                if (body != null) {
                    val token = Token(body.accessToken, body.clientId, body.userId, body.setupMfa)
                    result.value = LoginResponse(token, null)
                } else {
                    val error = ErrorResponse.inflate(response.errorBody()?.string()).loginError()
                    result.value = LoginResponse(null, error)
                }
            }
        })
        return result
    }

    fun oktaLogin(context: Context, token: String, userData: Map<String, Any>): MutableLiveData<LoginResponse> {
        // The third payload argument is the fixed string "google" on every call, and userData is
        // forwarded unchanged.
        val payload = OktaLoginPayload(token, userData, "google")
        val call = authenticationService().oktaLogin(payload)
        // The LiveData goes to the closure wrapped in an AtomicReference that starts non-null, and
        // the method returns whatever the reference holds immediately after enqueueing.
        val result = AtomicReference<MutableLiveData<LoginResponse>?>(MutableLiveData<LoginResponse>())
        call.enqueue(APIClientOktaLoginClosure(result, context))
        return result.get()!!
    }

    fun login(context: Context, username: String, password: String, otp: MFAPayload? = null): MutableLiveData<LoginResponse> {
        // Credentials go to loginService rather than the request body; when no otp is supplied, an
        // MFAPayload holding null is sent instead of omitting the body.
        val call = loginService(username, password).login(otp ?: MFAPayload(null))
        val result = AtomicReference<MutableLiveData<LoginResponse>?>(MutableLiveData<LoginResponse>())
        call.enqueue(APIClientLoginClosure(result, context))
        return result.get()!!
    }

    fun triggerLoginMFA(context: Context, username: String, password: String): MutableLiveData<LoginTriggerMFAResponse> {
        // Uses the same credential-bound service as login but sends no body.
        val call = loginService(username, password).triggerMFA()
        val result = AtomicReference<MutableLiveData<LoginTriggerMFAResponse>?>(MutableLiveData<LoginTriggerMFAResponse>())
        call.enqueue(APIClientTriggerLoginMFAClosure(result, context))
        return result.get()!!
    }

    // Users

    fun currentUser(context: Context, userID: String): MutableLiveData<UserResponse> {
        val call = userService().user(userID)
        val result = AtomicReference<MutableLiveData<UserResponse>?>(MutableLiveData<UserResponse>())
        call.enqueue(APIClientCurrentUserClosure(result, context))
        return result.get()!!
    }

    fun changePassword(context: Context, oldPassword: String, newPassword: String): MutableLiveData<ChangePasswordResponse> {
        val payload = ChangePasswordPayload(oldPassword, newPassword)
        val call = userService().changePassword(payload)
        val result = AtomicReference<MutableLiveData<ChangePasswordResponse>?>(MutableLiveData<ChangePasswordResponse>())
        call.enqueue(APIClientChangePasswordClosure(result, context))
        return result.get()!!
    }

    fun updateMFAPreference(context: Context, payload: UpdateUserMFAPayload): MutableLiveData<UpdateMFAResponse> {
        // Precondition: Petram.user must already be set, because !! throws a NullPointerException
        // here before any request is made.
        val call = userService().updateMFAPreference(Petram.user!!.id, payload)
        val result = AtomicReference<MutableLiveData<UpdateMFAResponse>?>(MutableLiveData<UpdateMFAResponse>())
        call.enqueue(APIClientUpdateMFAPreferenceClosure(result, context))
        return result.get()!!
    }

    fun verifyAuthenticatedMFA(payload: MFAPayload): MutableLiveData<VerifyMFAResponse> {
        // No Context is taken or passed to this closure, unlike the login and user methods above.
        val call = mfaService().verifyAuthenticated(payload)
        val result = AtomicReference<MutableLiveData<VerifyMFAResponse>?>(MutableLiveData<VerifyMFAResponse>())
        call.enqueue(APIClientVerifyAuthenticatedMFAClosure(result))
        return result.get()!!
    }

    fun triggerAuthenticatedMFA(): MutableLiveData<TriggerMFAResponse> {
        val call = mfaService().triggerAuthenticated()
        val result = AtomicReference<MutableLiveData<TriggerMFAResponse>?>(MutableLiveData<TriggerMFAResponse>())
        call.enqueue(APIClientTriggerAuthenticatedMFAClosure(result))
        return result.get()!!
    }

    fun forgot(context: Context, usernameOrEmail: String): MutableLiveData<ForgotResponse> {
        val payload = ForgotPayload(usernameOrEmail)
        val call = forgotService().forgot(payload)
        val result = AtomicReference<MutableLiveData<ForgotResponse>?>(MutableLiveData<ForgotResponse>())
        call.enqueue(APIClientForgotClosure(result, context))
        return result.get()!!
    }

    // Onboarding

    fun onboardingLookup(context: Context, lastName: String, dateOfBirth: String, secret: String): MutableLiveData<LookupResponse> {
        // All three lookup values are passed to the service exactly as the caller supplies them,
        // with no local validation.
        val call = onboardingService().lookup(lastName, dateOfBirth, secret)
        val result = MutableLiveData<LookupResponse>()
        call.enqueue(APIClientOnboardingLookupClosure(result, context))
        return result
    }

    fun completeOnboarding(newUser: NewUser): MutableLiveData<CompleteOnboardingResponse> {
        // The onboarding code is read from the nested onboardingUser and sent next to a payload
        // built from the same NewUser.
        val onboardingCode = newUser.onboardingUser.onboardingCode
        val payload = OnboardingPayload(newUser)
        val call = onboardingService().complete(onboardingCode, payload)
        val result = MutableLiveData<CompleteOnboardingResponse>()
        call.enqueue(APIClientCompleteOnboardingClosure(result))
        return result
    }

    fun completeAppOnboarding(newUser: AppUser): MutableLiveData<CompleteOnboardingResponse> {
        val payload = OnboardingAppPayload(newUser)
        val call = onboardingService().completeApp(payload)
        val result = MutableLiveData<CompleteOnboardingResponse>()
        // Reuses the closure from completeOnboarding, so both onboarding paths fill the same
        // response type.
        call.enqueue(APIClientCompleteOnboardingClosure(result))
        return result
    }

    // Analytics

    fun ingestAnalytics(events: ArrayList<AnalyticEvent>): MutableLiveData<IngestResponse> {
        // The whole list of events goes out in a single payload; an empty list is still sent as a
        // request.
        val payload = IngestPayload(events)
        val call = analyticsService().ingest(payload)
        val result = MutableLiveData<IngestResponse>()
        call.enqueue(APIClientIngestAnalyticsClosure(result))
        return result
    }

    // Messaging

    fun registerToken(context: Context, token: String): MutableLiveData<MessagingResponse> {
        val localeCode = this.localeCode(context)
        // ANDROID_ID is read from secure settings and sent as the device identifier together with
        // the token, the locale tag and the package name.
        val deviceID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val packageID = context.packageName
        val messagingToken = MessagingToken(
            "android",
            token,
            localeCode,
            packageID,
            deviceID
        )
        val payload = MessagingPayload(messagingToken)
        val call = messagingService().register(payload)
        val result = MutableLiveData<MessagingResponse>()
        call.enqueue(APIClientRegisterTokenClosure(result))
        return result
    }

    fun disableToken(token: String): MutableLiveData<MessagingResponse> {
        // Only the platform and the token are given here, so the device, locale and package fields
        // that registerToken sends are left out of the disable request.
        val messagingToken = MessagingToken(
            "android",
            token
        )
        val payload = MessagingPayload(messagingToken)
        val call = messagingService().disable(payload)
        val result = MutableLiveData<MessagingResponse>()
        call.enqueue(APIClientDisableTokenClosure(result))
        return result
    }

    // SSO

    fun ssoToken(ssoID: String, credentials: SSOCredentials? = null): MutableLiveData<SSOTokenResponse> {
        // Credentials are optional and are handed to ssoService; ssoPerform always passes null.
        val call = ssoService(credentials).token(ssoID)
        val result = MutableLiveData<SSOTokenResponse>()
        call.enqueue(APIClientSsoTokenClosure(result))
        return result
    }

    fun ssoPerform(ssoID: String, url: String, token: String): MutableLiveData<SSOPerformResponse> {
        // The service takes its arguments as ID, token, then url, which is a different order from
        // this method's parameters.
        val call = ssoService(null).perform(ssoID, token, url)
        val result = MutableLiveData<SSOPerformResponse>()
        call.enqueue(APIClientSsoPerformClosure(result))
        return result
    }

    // Actions

    fun performAction(action: Action, payload: PerformActionPayload): MutableLiveData<ActionResponse> {
        // The action's id selects the target, and the caller-built payload is forwarded unchanged.
        val call = actionService().perform(action.id, payload)
        val result = MutableLiveData<ActionResponse>()
        call.enqueue(APIClientPerformActionClosure(result))
        return result
    }

    fun getActionTags(action: Action, context: Context): MutableLiveData<ActionTagsResponse> {
        val localeCode = this.localeCode(context)
        // Action tags are requested with the same locale tag as the other localized calls.
        val call = actionService().getActionTags(action.id, localeCode)
        val result = MutableLiveData<ActionTagsResponse>()
        call.enqueue(APIClientGetActionTagsClosure(result))
        return result
    }

    // User tags

    fun getDynamicTags(context: Context): MutableLiveData<UserTagsResponse> {
        val localeCode = this.localeCode(context)
        val call = applicationService().getDynamicTags(localeCode)
        val result = MutableLiveData<UserTagsResponse>()
        call.enqueue(APIClientGetDynamicTagsClosure(result))
        return result
    }

    fun updateDynamicTags(context: Context, tags: List<UserTag>): MutableLiveData<UpdateTagsResponse> {
        // Tags are flattened to a map from tag ID to subscribed state. Duplicate IDs overwrite, so
        // [a:true, b:false, a:false] becomes {a=false, b=false}. An empty list sends an empty map.
        val tagsDict: HashMap<String, Boolean> = HashMap<String, Boolean>()
        tags.forEach {
            tagsDict[it.id] = it.subscribed
        }
        val payload = DynamicTagsPayload(tagsDict)
        val call = applicationService().updateDynamicTags(payload)
        val result = MutableLiveData<UpdateTagsResponse>()
        call.enqueue(APIClientUpdateDynamicTagsClosure(result))
        return result
    }

    // Assignments

    fun fetchAssignments(): MutableLiveData<AssignmentsResponse> {
        val call = assignmentService().assignments()
        val result = MutableLiveData<AssignmentsResponse>()
        call.enqueue(APIClientFetchAssignmentsClosure(result))
        return result
    }

    fun updateAssignment(payload: AssignmentPayload): MutableLiveData<AssignmentResponse> {
        // The assignment ID travels separately from the data that payload.data() produces.
        val call = assignmentService().updateAssignment(payload.assignmentID, payload.data())
        val result = MutableLiveData<AssignmentResponse>()
        call.enqueue(APIClientUpdateAssignmentClosure(result))
        return result
    }

    // RSS

    fun rssFeed(url: String): MutableLiveData<RSSResponse> {
        // A service is built for each feed URL, so the feed address comes from the caller rather
        // than a fixed endpoint.
        val call = rssService(url).perform()
        val result = MutableLiveData<RSSResponse>()
        call.enqueue(APIClientRssFeedClosure(result))
        return result
    }
}
