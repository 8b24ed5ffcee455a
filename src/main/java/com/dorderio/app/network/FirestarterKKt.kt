/*
 * Helpers for requests made through FirestarterK: sending several API calls as one batch POST and
 * matching the answers back to the calls, checking a remote status page, sorting timeouts and IO
 * errors into host groups and status codes, reporting CloudFront problems through paired probes,
 * and signing in again with stored credentials. Top-level flags stop a second status check or
 * connectivity report from starting while one is running. The silent sign-in latch is replaced
 * under `lock` when a sign-in starts and counted down before each return, so other threads can
 * wait on it.
 */
package com.dorderio.app.network

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.model.Company
import com.dorderio.app.model.Event
import app.networkcheck.ApiResponse
import app.networkcheck.CloudFrontFailureCallback
import app.networkcheck.S3ReadCallback
import app.resources.EnvironmentConfig
import okhttp3.FormBody
import app.util.formatString
import app.util.getLong
import app.util.putBoolean
import app.util.putString
import base.getBoolean
import base.putLong
import com.dorderio.core.util.logError
import helpers.logInfo
import logging.logWarning
import app.util.string
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.test.feedback
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.*
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import javax.net.ssl.SSLKeyException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.RequestBody
import okio.ByteString.Companion.encode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Monitor held only while `silentSignInLatch` is replaced.
 */
val lock = Any()
var pendingServerStatusCheck = false
/**
 * Set when `checkServerStatus` starts and cleared in its callback, so a call made while a check is
 * running returns at once.
 */
var serverStatusCheckInProgress = false
/**
 * Set after the probes are enqueued and cleared by `onConnectivityProbeResult` once the count
 * reaches zero or a probe aborts.
 */
var cloudFrontReportInProgress = false
/**
 * Starts with a count of zero, so awaiting it returns at once until a sign-in installs a new latch
 * with a count of one.
 */
var silentSignInLatch = CountDownLatch(0)
var silentSignInStartedAt: Long = 0L
var silentSignInSucceededAt = 0L

/**
 * Each Triple holds a relative URL, a method and an optional body. With more than one call, the
 * calls are sent as one POST to business/batch, and the answers are turned into one `ApiResponse`
 * per call in input order. With exactly one call, it is sent directly. An empty list throws when
 * `first()` is called.
 */
fun batchApiRequest(
    context: Context?,
    calls: ArrayList<Triple<String, MethodType, Any?>>,
    completion: (
        results: List<ApiResponse<Any>>,
        entireResult: ApiResponse<JSONArray>
    ) -> Unit
) {
    val syncEnabled = isSyncEnabled
    // Always false, so response bodies are parsed only when their status is 2xx.
    val parseErrorResponse = false

    if (calls.size > 1) {
        // Combine all calls into a single batch request, each carrying its own headers
        val array = JSONArray()
        val token = userToken
        val hash = userHash
        val cookies = "mobile=android; user_token=$token; user_hash=$hash; ver=4.8.11; locale=${locale.languageCode}; app_name=$appName${if (flavour.isNotEmpty()) "; flavour=$flavour" else ""}"
        val ua = userAgent
        // Example: a token "ab" and hash "cd" give "ab:cd", which encodes to "Basic YWI6Y2Q=".
        val auth = "Basic " + "$token:$hash".encode(StandardCharsets.ISO_8859_1).base64()

        // The id is the call's index, and the URL becomes absolute by adding the API base, because
        // the batch endpoint replays each entry as its own request.
        calls.forEachIndexed { index, (url, method, body) ->
            val request = JSONObject()
                .put("id", index)
                .put("url", EnvironmentConfig.getApiUrl() + url)
                .put("method", enumName(method))

            val headers = JSONObject()
                .put("Cookie", cookies)
                .put("User-Agent", ua)
                .put("Authorization", auth)

            // A content type is set only for a `RequestBody` or a JSON body; any other body is
            // sent as its string with no content-type header.
            if (body is RequestBody)
                headers.put("content-type", body.contentType())
            else if (body is JSONObject || body is JSONArray)
                headers.put("content-type", EnvironmentConfig.jsonMediaType)

            request.put("headers", headers)

            if (body != null)
                request.put("body", body.toString())

            array.put(request)
        }

        FirestarterK<JSONArray>(
            context,
            "business/batch",
            array.toString().toJsonBody(),
            EnvironmentConfig.getApiUrl(),
            !syncEnabled,
            false,
            MethodType.POST,
            false,
            false
        ) { result ->
            var i = 0
            val jaResult = result.result

            val results = if (jaResult != null) {
                ArrayList<ApiResponse<Any>>().also { list ->
                    jaResult.mapObjectsTo(list) { joResponse: JSONObject ->
                        val status = joResponse.getInt("status")
                        val (url, method) = calls[i++]
                        var value: Any? = null

                        // For a non-2xx entry, or one with no body, `value` stays null and only
                        // the status is passed on.
                        if (parseErrorResponse || status in 200..299) {
                            optStringOrNull("body", null, joResponse)?.let { jsonString ->
                                try {
                                    val parsed = JSONTokener(jsonString).nextValue()
                                    // Bare JSON values keep their raw text. For example, a body
                                    // "42" gives the string "42", while "{\"a\":1}" gives a
                                    // `JSONObject`.
                                    value = if (parsed !is JSONObject && parsed !is JSONArray) jsonString else parsed
                                } catch (e: Throwable) {
                                    // If the body cannot be parsed, it is masked and HTML-escaped
                                    // before logging, and the value stays null.
                                    val safeResult = try {
                                        jsonString.toSafeHtmlString()
                                    } catch (t: Throwable) {
                                        logError(t, 6)
                                        "Invalid result"
                                    }

                                    logError(Exception("$url $method: $safeResult", e))
                                }
                            }
                        }

                        ApiResponse<Any>(value, status)
                    }
                }
            } else {
                // The whole batch failed, so every call gets the batch status. For example, three
                // calls with a batch status of 599 give three null responses, each with 599.
                calls.map {
                    ApiResponse<Any>(null, result.status)
                }
            }

            completion(results, result)
        }
    } else {
        calls.first().let {
            val (url, method, body) = it

            // JSON objects and arrays become JSON bodies, and a `FormBody` is passed through
            // unchanged. Any other non-null body is sent as its string as JSON, and null stays
            // null.
            FirestarterK<Any>(
                context,
                url,
                when (body) {
                    is JSONObject -> body.toJsonRequestBody()
                    is JSONArray -> body.toString().toJsonBody()
                    else -> (body as? FormBody) ?: body?.toString()?.toJsonBody()
                },
                EnvironmentConfig.getApiUrl(),
                !syncEnabled,
                false,
                method,
                false,
                false
            ) { result ->
                completion(
                    listOf(result),
                    ApiResponse<JSONArray>(null, if (result.result != null) 207 else result.status)
                )
            }
        }
    }
}

/**
 * Fetches a JSON status page from the static asset host. When its status is not 200, it logs the
 * status and shows a dialog at most once for each status timestamp. The root activity is held
 * weakly, so the pending callback does not keep it alive.
 */
fun Activity.checkServerStatus(reason: String) {
    if (serverStatusCheckInProgress)
        return

    serverStatusCheckInProgress = true

    val activityRef = WeakReference(rootActivity())

    logInfo("Server status check for $reason")

    val userPrefs = userPreferences

    FirestarterK<JSONObject>(
        null,
        "apps/status/statuspage.json",
        env = "https://static.acme.example/assets/",
        modifyIfNotOnline = true
    ) { result ->
        val joResult = result.result

        if (joResult != null) {
            try {
                // A missing status counts as 200, so nothing is shown.
                val statusCode = joResult.optInt("status", 200)

                if (statusCode != 200) {
                    // If the timestamp is missing, the current time in seconds is used instead.
                    // That builds a new preference key on each check, so the dialog can appear
                    // again.
                    val timestamp = joResult.optLong("timestamp", System.currentTimeMillis() / 1000)

                    logError(Exception("Unexpected Acme platform status $statusCode, status timestamp $timestamp"))

                    if (!userPrefs.getBoolean("prefsKeyShownServerStatusMessageFor_$timestamp")) {
                        val toolbarActivity = activityRef.get() as? ToolbarActivity

                        // Toolbar activities only get the pop-up while their context is still valid
                        if (toolbarActivity == null || toolbarActivity.isValidContext) {
                            val currentActivity = activityRef.get()

                            val dialog = if (currentActivity != null) {
                                // Message order: the user's language, then "en", then the built-in
                                // text that points to support.
                                val message = joResult.optJSONObject("message")?.let { messages ->
                                    optStringOrNull(userLanguage ?: locale.language, null, messages)
                                        ?: optStringOrNull("en", null, messages)
                                } ?: (string(R.string.our_servers_are_experiencing_difficulties_at_the_moment) + "\n" +
                                        formatString(R.string.please_try_again_later_or_contact_support_at_s, string(R.string.support_at_app_com)))

                                currentActivity.alertCompat(message, string(R.string.attention)) {
                                    positiveButton(android.R.string.ok) {}

                                    // Only status 503 adds a contact button. It opens the feedback
                                    // form tagged with the downtime reason and the reason for the
                                    // check.
                                    if (statusCode == 503)
                                        neutralPressed(formatString(R.string.contact_s, Defaults.supportEmail)) {
                                            activityRef.get()?.showFeedbackForm { joData ->
                                                joData.put("reason", "server_downtime")
                                                joData.put("server_status_check_reason", reason)
                                            }
                                        }
                                }?.showCompat()?.apply { getButton(android.content.DialogInterface.BUTTON_NEUTRAL)?.contentDescription = feedback.button.contact.key }
                            } else null

                            // The timestamp is marked as shown only when a dialog was actually
                            // created. If the activity is gone, a later check can still show it.
                            if (dialog != null)
                                userPrefs.putBoolean("prefsKeyShownServerStatusMessageFor_$timestamp", true)
                        }
                    }
                }
            } catch (t: Throwable) {
                logError(t, 6)
            }
        }

        // Runs for every result, including null results and caught exceptions, so a new check can
        // start.
        serverStatusCheckInProgress = false
    }
}

/**
 * Stores the current time under the preference of the first host group that matches this URL. The
 * API, website and premium prefixes are tested before the "//static." substring, and URLs that
 * match no group record nothing.
 */
fun String.recordNetworkTimeout() {
    when {
        startsWith(EnvironmentConfig.getPremiumUrl()) || startsWith(EnvironmentConfig.getWebsiteUrl()) || startsWith(EnvironmentConfig.getApiUrl()) -> {
            customPrefs(null).putLong("prefsKeyLastInternalTimeout", System.currentTimeMillis())
        }
        startsWith(EnvironmentConfig.getWebrandUrl()) -> {
            customPrefs(null).putLong("prefsKeyLastWeBrandTimeout", System.currentTimeMillis())
        }
        contains("//static.") -> {
            customPrefs(null).putLong("prefsKeyLastCloudFrontTimeout", System.currentTimeMillis())
        }
        contains("//s3.")
                || contains("//virginia")
                || contains("//singapore") -> {
            customPrefs(null).putLong("prefsKeyLastS3Timeout", System.currentTimeMillis())
        }
    }
}

/**
 * The message is checked before the exception type. "Read timed out" gives 598 even from an
 * `SSLException`, and an `SSLException` whose message is "Connection reset" gives 599 because
 * "connect" matches without regard to case. Otherwise a key or peer SSL failure gives 526, any
 * other SSL failure gives 525, and the rest give 598.
 */
fun mapIOExceptionToStatus(e: IOException) = when {
    e.message?.contains("read ", ignoreCase = true) == true -> 598
    e.message?.contains("connect", ignoreCase = true) == true || e is UnknownHostException -> 599
    e is SSLKeyException || e is SSLPeerUnverifiedException -> 526
    e is SSLException -> 525
    else -> 598
}

/**
 * Runs at most once a day and never while another report is running. It starts the probe sequence,
 * and `onConnectivityProbeResult` logs the collected report only if every check reports a result.
 */
fun reportCloudFrontConnectivity(context: Context?, failedCloudFrontUrl: String, successfulFallbackS3Url: String) {
    if (cloudFrontReportInProgress)
        return

    val oneDayMillis = TimeUnit.DAYS.toMillis(1)

    val lastReportedAt = customPrefs(null).getLong("prefsKeyLastCloudFrontConnectivityReport")

    if (System.currentTimeMillis() - lastReportedAt < oneDayMillis)
        return

    val country = getCountryCode() ?: defaultLocale.country

    val report = StringBuilder(
        "Connection to CloudFront timed out, but connecting to and reading from S3 successful: " +
                "$failedCloudFrontUrl failed, fallback $successfulFallbackS3Url successful"
    )

    // Counts single probe results. `connectivityProbe` starts two probes per call, so six results
    // cover three calls.
    val remainingChecks = Ref.IntRef()
    remainingChecks.element = 6

    connectivityProbe(failedCloudFrontUrl, successfulFallbackS3Url, country, report, Ref.BooleanRef(), remainingChecks)

    cloudFrontReportInProgress = true
}

/**
 * Called for each probe result. A null result marks the whole report as aborted, so nothing is
 * logged or saved as the day's report.
 */
fun onConnectivityProbeResult(
    report: StringBuilder,
    aborted: Ref.BooleanRef,
    country: String,
    remainingChecks: Ref.IntRef,
    result: String?
): Boolean {
    // Appending and decrementing happen under the `report` monitor, so concurrent callbacks each
    // see a different count. Tracing from six: 5 gives false, 4 true, 3 false, 2 true, 1 false and
    // 0 false.
    val remaining = synchronized(report) {
        if (result != null) {
            report.append(" --- ")
            report.append(result)
        } else
            aborted.element = true

        --remainingChecks.element
    }

    if (remaining == 0 && !aborted.element) {
        logError(Exception(report.toString()))

        AnalyticsLogger.logEvent("Broken CloudFront connectivity", mapOf("country" to country, "timezone" to TimeZone.getDefault().id))

        customPrefs(null).putLong("prefsKeyLastCloudFrontConnectivityReport", System.currentTimeMillis())
    }

    if (remaining == 0 || aborted.element)
        cloudFrontReportInProgress = false

    // True after both probes of a round have reported and more rounds are left
    return !aborted.element && remaining > 0 && remaining % 2 == 0
}

/**
 * Enqueues two asynchronous requests on the shared client, one to the CloudFront URL and one to
 * the S3 fallback. Their callbacks share the report, the abort flag and the counter.
 */
fun connectivityProbe(
    failedCloudFrontUrl: String,
    fallbackS3Url: String,
    country: String,
    report: StringBuilder,
    aborted: Ref.BooleanRef,
    remainingChecks: Ref.IntRef
) {
    FirestarterK.client.newCall(Request.Builder().url(failedCloudFrontUrl).build())
        .enqueue(CloudFrontFailureCallback(failedCloudFrontUrl, country, fallbackS3Url, report, aborted, remainingChecks))

    FirestarterK.client.newCall(Request.Builder().url(fallbackS3Url).build())
        .enqueue(S3ReadCallback(fallbackS3Url, country, failedCloudFrontUrl, report, aborted, remainingChecks))
}

/**
 * Blocks the calling thread. `Tasks.await` waits up to 30 seconds, and it must not be called on
 * the main thread. Credentials are tried in order: stored Google token, then Facebook token, then
 * hashed password. Returns true only if the login and any needed company check succeed.
 */
fun Context.silentSignInWithStoredCredentials(failedEndpoint: String): Boolean {
    logVerbose("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014  SILENT SIGN IN  \u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014")

    // Installs a fresh latch with a count of one, so threads that check it wait until this attempt
    // ends.
    synchronized(lock) {
        silentSignInLatch = CountDownLatch(1)
    }

    logInfo("Silent sign in start for $failedEndpoint")

    silentSignInStartedAt = System.currentTimeMillis()

    var signedIn = false

    val idToken = customPrefs(null).getString("userProfileKeyGoogleToken")
    val accessToken = customPrefs(null).getString("userProfileKeyFacebookToken")
    val authId = customPrefs(null).getString("auth_id")
    val userEmail = customPrefs(null).getString("user_email")
    val passwordSha = hashedPassword
    var payload = appInfoJson

    storedOneSignalId?.let {
        payload.put("onesignal", it)
    }

    firebaseToken?.let {
        payload.put("push_token", it)
    }

    val flow: String

    if (idToken.isNotEmpty()) {
        flow = "g"

        // Holding the helper class's monitor lets only one thread at a time run this Google silent
        // sign-in.
        val authToken = synchronized(GoogleAuthentication.GoogleSignInHelper::class.java) {
            try {
                val client = GoogleAuthentication.GoogleSignInHelper.createClient(this)
                logBreadcrumb(Exception("Attempting GoogleSignInClient.silentSignIn"))
                val task = client.silentSignIn()
                // A timeout or other exception thrown here is caught below, and the token becomes
                // null.
                val account = Tasks.await(task, 30, TimeUnit.SECONDS)
                val statusCode = (task.exception as? ApiException)?.statusCode
                val successful = task.isSuccessful

                if (successful && account != null) {
                    logBreadcrumb(Exception("GoogleSignInClient.silentSignIn succeeded"))
                    return@synchronized account.idToken
                }

                // Status 8 and the two cancellation codes are logged as warnings; other failures
                // are logged as errors.
                if (successful)
                    logError(Exception("GoogleSignInClient.silentSignIn returned null"))
                else if (statusCode != 8 && statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED && statusCode != GoogleSignInStatusCodes.CANCELED)
                    logError(
                        Exception(
                            "GoogleSignInClient.silentSignIn failed: $statusCode - ${GoogleAuthentication.GoogleSignInHelper.getErrorName(statusCode, null)}",
                            task.exception
                        )
                    )
                else
                    logWarning(Exception("GoogleSignInClient.silentSignIn failed: $statusCode", task.exception))
            } catch (t: Throwable) {
                logError(t, 5)
            }

            null
        }

        // The new token replaces the stored one. `auth_id` and `email` are added only when they
        // are stored and non-empty.
        if (authToken != null) {
            customPrefs(null).putString("userProfileKeyGoogleToken", authToken)
            payload = payload.put("auth_type", "google").put("auth_token", authToken)

            if (authId.isNotEmpty())
                payload = payload.put("auth_id", authId)

            if (userEmail.isNotEmpty())
                payload = payload.put("email", userEmail)
        } else {
            // Counted down before the early return, so threads waiting on the latch are released.
            silentSignInLatch.countDown()

            logInfo("Google silent sign in end for $failedEndpoint")

            return false
        }
    } else if (accessToken.isNotEmpty()) {
        flow = "fb"

        val authToken = silentGetAccessToken()

        if (authToken != null) {
            customPrefs(null).putString("userProfileKeyFacebookToken", authToken)
            payload = payload.put("auth_type", "facebook").put("auth_token", authToken)

            if (authId.isNotEmpty())
                payload = payload.put("auth_id", authId)

            if (userEmail.isNotEmpty())
                payload = payload.put("email", userEmail)
        } else {
            silentSignInLatch.countDown()

            logInfo("Google silent sign in end for $failedEndpoint")

            return false
        }
    } else if (passwordSha.isNotEmpty()) {
        flow = "email"
        // The stored email is sent even when it is empty, together with the hashed password.
        payload = payload.put("email", userEmail).put("password", passwordSha)
    } else {
        silentSignInLatch.countDown()

        logError(Exception("User has no authentication data, endpoint $failedEndpoint"))

        return false
    }

    // Read before login so the membership check compares against the company that was active
    // before this sign-in.
    val activeCompanyId = companyId

    FirestarterK<JSONObject>(
        this,
        "business/users/login",
        payload.toJsonRequestBody(),
        EnvironmentConfig.getApiUrl(),
        true,
        true
    ) { result ->
        val joUser = result.result

        // A login counts only with a body and status 200.
        if (joUser != null && result.status == 200) {
            processLoginResponse(joUser)

            // Companies are fetched unless there is no active company and the user is not a
            // premium user with a business role outside a team. Example: a premium user who is not
            // a team member and has a business role always triggers the fetch.
            if (!hasActiveCompany && (!isPremium || isTeamMember || !hasBusinessRole))
                signedIn = true
            else
                fetchCompanies(true) { success: Boolean, status: Int, companies: List<Company>? ->
                    signedIn = success

                    // Even when the fetch succeeds, the sign-in counts as failed if the previously
                    // active company is missing from the returned list.
                    if (success && hasActiveCompany && (companies == null || companies.none { it.id.toString() == activeCompanyId })) {
                        signedIn = false
                        AnalyticsLogger.logDebug("Silent sign in worked, but user is not part of company $activeCompanyId ID anymore", "#FFC300")
                        return@fetchCompanies
                    }

                    if (success) {
                        if (hasActiveCompany)
                            activeCompanyId.toIntOrNull()?.let { fetchCompany(this@silentSignInWithStoredCredentials, it, null) }
                    } else if (!status.isNetworkFailureCode())
                        logError(Exception("Silent sign in worked but company fetch failed with status: $status"))
                }

            logVerbose("signedIn: $signedIn")
        }

        // Event names look like "Silent g sign in" or "Silent fb sign in failed".
        AnalyticsLogger.logEventSimple("Silent $flow sign in" + (if (signedIn) "" else " failed"), true, true)
    }

    // `signedIn` holds whatever the login callback set before the FirestarterK call returned.
    // Cookies and the success time are updated before the latch is released, so waiting threads
    // see them.
    if (signedIn) {
        refreshCookies()
        silentSignInSucceededAt = System.currentTimeMillis()
    }

    silentSignInLatch.countDown()

    logInfo("Silent sign in end for $failedEndpoint")

    if (signedIn) {
        // After a successful sign-in, push registration is requested and preparing the editor is
        // deferred through `runDelayed`.
        Event("cmdRegisterPushSubscription").post(0)

        runDelayed(0) {
            EditorWebViewer.prepare(applicationContext)
        }
    }

    return signedIn
}

/**
 * Only text that contains both '<' and '>' is escaped and wrapped. "a<b>c" becomes
 * "<pre>a&lt;b&gt;c</pre>", while "a<b" is returned unchanged. If encoding throws, the raw text is
 * wrapped in xmp tags.
 */
fun String.asPreformattedHtml(): String {
    if (contains('<') && contains('>')) {
        return try {
            "<pre>" + TextUtils.htmlEncode(this) + "</pre>"
        } catch (t: Throwable) {
            logError(t)
            "<xmp>$this</xmp>"
        }
    }

    return this
}

/**
 * Masks secrets before any HTML wrapping. A null receiver becomes the text "null".
 */
fun Any?.toSafeHtmlString(): String = toString().sanitized().asPreformattedHtml()

/**
 * The text with the signed-in user's token and hash and any password value masked, for logs and
 * reports.
 */
fun String.sanitized(): String {
    // Keeps the key, the separator and any opening quote, and masks only the value:
    // {"password":"abc"} becomes {"password":"***"}, and password=abc&x=1 becomes
    // password=***&x=1.
    var text = replace(Regex("(\"?password\"?\\s*[:=]\\s*\"?)[^\"&,;}\\s]*"), "$1***")
    for (secret in listOf(userToken, userHash))
        // A token or hash of three characters or fewer is not replaced.
        if (secret.length > 3)
            text = text.replace(secret, "***")
    return text
}

/**
 * Runs the blocking sign-in on an Anko background thread and passes its result to `completion` on
 * the UI thread.
 */
fun Context.silentSignInWithStoredCredentialsAsync(failedEndpoint: String, completion: (loggedIn: Boolean) -> Unit) {
    doAsync {
        val loggedIn = this@silentSignInWithStoredCredentialsAsync.silentSignInWithStoredCredentials(failedEndpoint)

        uiThread {
            completion(loggedIn)
        }
    }
}

/**
 * Only 598, 599 and 525 count as network failures. The 526 that `mapIOExceptionToStatus` gives for
 * key or peer SSL errors does not.
 */
fun Int.isNetworkFailureCode() = this == 598 || this == 599 || this == 525
