/*
 * Wraps one HTTP call made with OkHttp: the constructor folds many alias flags into a few
 * settings, and the init block starts the call at once, so building the object is the call.
 * callEndpoint builds the request from the current baseUrl and endpoint, then runs executeRequest
 * either on the caller's thread (sync) or on a new thread through AsyncRequest. executeRequest
 * adds headers and executes the request; it handles 429 bans, 403 silent sign in, fallback hosts
 * and one retry before reading the body and handing it to a callback. The callback in init parses
 * the body as JSON, optionally into a typed model, and finishWithResult delivers an ApiResponse to
 * the completion. Sign-in state shared across instances (lock, silentSignInLatch, the sign-in
 * timestamps and pendingServerStatusCheck) controls when requests wait, re-issue or log out.
 */
package com.dorderio.app.network

import android.content.Context
import android.webkit.CookieManager
import app.util.ThemeUtils
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.appName
import com.dorderio.app.utilities.flavour
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getUserAgent
import com.dorderio.app.utilities.getUserHash
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.getUserToken
import com.dorderio.app.utilities.isOfflineMode
import com.dorderio.app.utilities.logOut2
import com.dorderio.app.utilities.okHttpClient
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.getLanguageCode
import com.google.gson.JsonSyntaxException
import app.resources.EnvironmentConfig
import app.billing2.AnalyticsLogger.logDebug
import util.logD
import com.dorderio.core.util.logError
import logging.logI
import com.dorderio.core.util.logThrowable
import logging.logW
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.ByteString.Companion.encode
import org.jetbrains.anko.runOnUiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import ui.getActivity
import app.networkcheck.ApiResponse
import web.AsyncRequest
import web.TestingHostnameVerifier
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

/**
 * Several parameters are aliases that the property initializers below combine with OR, so passing
 * any one of a group has the same effect; the properties, not these parameters, are what the rest
 * of the class reads.
 */
class FirestarterK<T>(
        context: Context? = null,
        endpoint: String = "",
        body: RequestBody? = null,
        env: String? = null,
        anonymous: Boolean = isOfflineMode,
        val sync: Boolean = false,
        method: MethodType? = null,
        returnBodyOnError: Boolean = false,
        val ignore403: Boolean = false,
        val longTimeout: Boolean = false,
        val rawResponse: Boolean = false,
        val requestModifier: (Request.Builder.() -> Unit)? = null,
        url: String? = null,
        post: Boolean = false,
        doPost: Boolean = false,
        // Query string appended to the endpoint
        appEnvParam: String? = null,
        // Credentials: these send none, as anonymous does
        noAuth: Boolean = false,
        skipAuth: Boolean = false,
        isGuest: Boolean = false,
        isRegistration: Boolean = false,
        allowFakeIds: Boolean = true,
        // These send Basic auth to any host, not only to the hosts that always get it
        authenticated: Boolean = false,
        authorized: Boolean = false,
        tokenOverride: Boolean? = null,
        // A token used in place of the stored user token
        authToken: String? = null,
        token: String? = null,
        val requiresUserId: Boolean = false,
        // Extra request headers, one "Name: value" per line
        val headers: String? = null,
        // Cookies the response sets are stored for the web views
        val handleCookies: Boolean = false,
        // Other names for returnBodyOnError
        readErrorBody: Boolean = false,
        parseErrorBody: Boolean = false,
        parseErrorResult: Boolean = false,
        handleErrors: Boolean = false,
        fullResponse: Boolean = false,
        // A network failure is retried once
        retry: Boolean = false,
        retryOnError: Boolean = false,
        ignoreCancellation: Boolean = false,
        // No debug console lines and no server status dialog
        quiet: Boolean = false,
        silent: Boolean = false,
        showProgress: Boolean = true,
        // HTTP cache: a stored response may answer (cached, setupCache), or the network is forced
        // (refresh); offline, modifyIfNotOnline answers from the cache only
        cached: Boolean = false,
        setupCache: Boolean = false,
        val refresh: Boolean = false,
        val modifyIfNotOnline: Boolean = false,
        // A successful JSON result is kept in the app's JSON cache under its URL
        val cacheResultIfAny: Boolean = false,
        // The request goes to the standard HTTPS port whatever port the host names
        val isBrandKit443Enabled: Boolean = false,
        // Only a JSON body is a result; other text gives null
        val useKotlinSerializationForResult: Boolean = false,
        completion: ((ApiResponse<T>) -> Unit)? = null
) {
    /**
     * For Java callers: each set bit of [defaults] leaves the argument at that position to its
     * default, as Kotlin's own call with default arguments does.
     */
    constructor(
            context: Context?, endpoint: String, body: RequestBody?, env: String?, anonymous: Boolean, sync: Boolean,
            method: MethodType?, returnBodyOnError: Boolean, ignore403: Boolean, longTimeout: Boolean, rawResponse: Boolean,
            requestModifier: (Request.Builder.() -> Unit)?, completion: (ApiResponse<T>) -> Unit, defaults: Int
    ) : this(
            context, endpoint, body, env, if (defaults and (1 shl 4) != 0) isOfflineMode else anonymous, sync, method,
            returnBodyOnError, ignore403, longTimeout, rawResponse, requestModifier, completion = completion
    )

    // Holds the shared clients and the steps of the pipeline that run outside any one instance's
    // state, each taking the instance as an argument.
    companion object {
        // Shared by all instances: 35 second connect, read and write timeouts and a one minute
        // limit for the whole call.
        @JvmField
        var client: OkHttpClient = FirestarterClientFactory.createClient(1)
        // Used when longTimeout is set: 70 second phase timeouts and a two minute call limit.
        @JvmField
        var longClient: OkHttpClient = FirestarterClientFactory.createClient(2)

        // Gives no return value; the outcome reaches responseCallback, and only when response is
        // still non-null at the end. Branches that hand the work to another attempt, a logout or a
        // sign in set it to null, so that attempt is the only one to call back.
        fun <T> executeRequest(firestarter: FirestarterK<T>, requestBuilder: Request.Builder,
                               responseCallback: (String?, Response) -> Unit,
                               sync: Boolean, originalUrl: String) {
            var response: Response? = null

            val responseString = try {
                firestarter.addHeaders(requestBuilder)
                val request = requestBuilder.build()

                // execute2 turns IOExceptions into synthetic responses, so a network failure
                // arrives here as a status code rather than as an exception.
                response = firestarter.execute2(request)

                val statusCode = response.code

                // A 500 is only logged here; it still goes through the normal path below.
                if (statusCode == 500)
                    logError(Exception("500 for endpoint: ${firestarter.endpoint} ${firestarter.method}"))

                // A 429 from one of the app's own hosts is treated as a ban. The flag, read and
                // set under lock, lets only the first such response start the logout, and only
                // when a context is present; the request gets no callback.
                if (statusCode == 429 && (firestarter.baseUrl == EnvironmentConfig.getApiUrl() || firestarter.baseUrl == EnvironmentConfig.getPremiumUrl() ||
                                firestarter.baseUrl == EnvironmentConfig.getWebrandUrl() || firestarter.baseUrl == EnvironmentConfig.getWebsiteUrl())) {
                    synchronized(lock) {
                        logDebug("USER IS BANNED", "#FF0000")
                        if (!pendingServerStatusCheck) {
                            firestarter.context?.let {
                                pendingServerStatusCheck = true
                                it.runOnUiThread {
                                    // Inside this block, this is the context the block runs on,
                                    // which logOut2 uses.
                                    logOut2(this, LogOutFlow.BAN)
                                }
                            }
                        }
                    }

                    consumeBody(firestarter, response)
                    response = null
                    null
                } else if (statusCode == 403 && firestarter.handleForbidden(responseCallback, sync)) {
                    consumeBody(firestarter, response)
                    response = null
                    null
                } else {
                    logD("Calling callback: ${firestarter.endpoint} ${firestarter.method}")

                    // On a network failure from the static assets host, the call switches to the
                    // fallback storage host and runs again. originalUrl keeps the first URL so
                    // that a later success can be reported against it.
                    if (statusCode.isNetworkFailureCode() && firestarter.baseUrl == "https://static.dorderio.com/assets/") {
                        firestarter.originalUrl = originalUrl
                        firestarter.baseUrl = "https://s3.amazonaws.com/assets.dorderio.com/assets/"
                        consumeBody(firestarter, response)
                        response = null
                        firestarter.callEndpoint(responseCallback, sync)
                        null
                    } else if (statusCode.isNetworkFailureCode() && firestarter.baseUrl == EnvironmentConfig.getStaticUrl()) {
                        firestarter.originalUrl = originalUrl
                        firestarter.baseUrl =
                                if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) {
                                    "https://s3.amazonaws.com/virginia.webrand.com/"
                                } else {
                                    "https://s3.amazonaws.com/virginia-testing.webrand.com/"
                                }
                        consumeBody(firestarter, response)
                        response = null
                        firestarter.callEndpoint(responseCallback, sync)
                        null
                    } else if (statusCode.isNetworkFailureCode() && firestarter.retriesLeft > 0) {
                        logW("Retrying ${firestarter.endpoint} ${firestarter.method} after $statusCode")
                        firestarter.retriesLeft--
                        consumeBody(firestarter, response)
                        response = null
                        firestarter.callEndpoint(responseCallback, sync)
                        null
                    } else {
                        // response is non-null here because execute2 assigned it above and no
                        // earlier branch in this path cleared it.
                        val successful = response!!.isSuccessful

                        if (firestarter.handleCookies)
                            firestarter.storeCookies(response!!)

                        // Only set after a fallback switch: a success on the fallback host reports
                        // the first URL together with the one that worked.
                        firestarter.originalUrl?.let {
                            if (successful)
                                reportCloudFrontConnectivity(firestarter.context, it, originalUrl)
                        }

                        if (!successful)
                            firestarter.notifyServerError(statusCode)

                        // The body is read only for successes, or for failures when the caller
                        // asked for error bodies; otherwise the callback gets a null string.
                        if (firestarter.returnBodyOnError || successful) {
                            try {
                                response.body?.string()
                            } catch (e: IOException) {
                                // A failure while reading the body replaces the response with a
                                // synthetic one that carries the mapped status, so the callback
                                // sees a failure code and a null body.
                                val status = mapIOExceptionToStatus(e)
                                if (status.isNetworkFailureCode()) {
                                    logW("Timeout reading body for ${firestarter.endpoint} ${firestarter.method}", e)
                                    firestarter.baseUrl.recordNetworkTimeout()
                                } else {
                                    logError(Exception(
                                            "Unexpected failure reading body for ${firestarter
                                                    .endpoint} ${firestarter.method}", e
                                    ))
                                }

                                consumeBody(firestarter, response)
                                response = errorResponse(request, e, status)

                                null
                            } catch (e: Throwable) {
                                logError(Exception("Unexpected failure reading body for ${firestarter.endpoint} ${firestarter.method}", e))

                                consumeBody(firestarter, response)
                                // Failures that are not IOExceptions get status 999 in the
                                // synthetic response.
                                response = errorResponse(request, e, 999)

                                null
                            }
                        } else {
                            consumeBody(firestarter, response)

                            null
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any throwable in the steps above ends as a 999 response. If the builder cannot
                // even build, a bare request to originalUrl is used so that the callback still has
                // a request to refer to.
                logError(Exception("Unexpected exception for ${firestarter.endpoint} ${firestarter.method}", e))

                consumeBody(firestarter, response)
                response = errorResponse(try {
                    requestBuilder.build()
                } catch (e: Throwable) {
                    logError(e)
                    Request.Builder().url(originalUrl).build()
                }, e, 999)

                null
            }

            // Sync calls are answered on the calling thread; async ones on the UI thread when
            // there is a context, otherwise through runDelayed.
            if (sync && response != null) {
                responseCallback(responseString, response!!)
            } else if (response != null) {
                firestarter.context?.runOnUiThread {
                    responseCallback(responseString, response!!)
                } ?: runDelayed(0L) {
                    responseCallback(responseString, response!!)
                }
            }
        }

        // Reading the body with string() drains it, which is what releases it; the text is logged
        // on the way. If reading fails, the body is closed instead, and nothing thrown here
        // reaches the caller.
        fun <T> consumeBody(firestarter: FirestarterK<T>,
                            response: Response?) {
            try {
                try {
                    response?.body?.string()?.let { bodyString ->
                        logD("${firestarter.endpoint} ${firestarter.method}, response.body(): $bodyString")
                        logDebug("${firestarter.endpoint} ${firestarter.method}, response.body(): ${bodyString.toSafeHtmlString()}", "#FFC300")
                        consumeBody(firestarter, response)
                    }
                } catch (t: Throwable) {
                    logThrowable(t, 2)
                    response?.body?.close()
                }
            } catch (t: Throwable) {
                logThrowable(t, 2)
            }
        }

        // Blocks the current thread while a silent sign in is running (latch count above zero).
        // This applies only to signed-in, online requests that do not ignore 403, so they are not
        // sent with a token that is about to change.
        fun <T> awaitSilentSignIn(firestarter: FirestarterK<T>) {
            if (!firestarter.anonymous && !firestarter.ignore403 && !isOfflineMode) {
                try {
                    if (synchronized(lock) { silentSignInLatch.count } > 0) {
                        logI("Waiting for silent sign in for ${firestarter.endpoint} ${firestarter.method}")
                        silentSignInLatch.await()
                        logI("Done waiting for silent sign in for ${firestarter.endpoint} ${firestarter.method}")
                    }
                } catch (e: Throwable) {
                    logThrowable(e, 5)
                }
            }
        }

        // Builds a body-less response that stands in for a failed call, so callers and completions
        // can always read a status code from it.
        fun errorResponse(request: Request, t: Throwable, statusCode: Int): Response {
            return Response.Builder()
                    .request(request)
                    .code(statusCode)
                    .protocol(Protocol.HTTP_1_1)
                    .message(t.message ?: "")
                    .build()
        }

        // The cast to T is unchecked, so a wrong type usually fails inside the completion, not
        // here. Cast, null and JSON exceptions from the completion make it run a second time with
        // a null result; any other exception, or a failure on that second run, is rethrown.
        @Suppress("UNCHECKED_CAST")
        fun <T> FirestarterK<T>.deliverResult(response: Response,
                                              completion: (ApiResponse<T>) -> Unit, result: Any?) {
            try {
                completion(ApiResponse(result as T?, response.code))
            } catch (t: Exception) {
                val safeResult = try {
                    result.toSafeHtmlString()
                } catch (t: Throwable) {
                    logThrowable(t, 6)
                    "Invalid result"
                }

                val message = "$endpoint $method: $safeResult"
                logError(Exception(message, t))

                if (t is ClassCastException || t is NullPointerException || t is JsonSyntaxException ||
                        t is JSONException || t is JSONRuntimeException) {
                    try {
                        completion(ApiResponse<T>(null, response.code))
                    } catch (t: Exception) {
                        logError(Exception(message, t))
                        throw t
                    }
                } else {
                    throw t
                }
            }
        }

        // Failed responses also log a safe form of the result. Sync calls complete on the current
        // thread; others are posted with runDelayed so the completion runs later.
        fun <T> finishWithResult(firestarter: FirestarterK<T>, result: Any?,
                                 completion: (ApiResponse<T>) -> Unit, response: Response) {
            if (!firestarter.quiet)
                logDebug("${response.code} ${firestarter.method}: ${firestarter.baseUrl}${firestarter.endpoint}" +
                    (if (response.isSuccessful) "" else " <${result.toSafeHtmlString()}>"),
                    "#4CAF50"
            )

            if (firestarter.sync)
                firestarter.deliverResult(response, completion, result)
            else {
                runDelayed(0L) {
                    firestarter.deliverResult(response, completion, result)
                }
            }
        }
    }

    // Derives every timeout from one multiplier: 1 gives 35 seconds per phase and one minute per
    // call, and 2 gives 70 seconds and two minutes.
    object FirestarterClientFactory {
        @JvmStatic
        fun createClient(timeoutMultiplier: Int): OkHttpClient {
            val timeout = 35L * timeoutMultiplier
            val builder = okHttpClient.newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .callTimeout(timeoutMultiplier * 1L, TimeUnit.MINUTES)

            // Outside production the app's own hostname verifier is used
            if (!EnvironmentConfig.isProduction)
                // Set on the builder before build, so it applies only to clients created outside
                // production.
                builder.hostnameVerifier(TestingHostnameVerifier())

            return builder.build()
        }
    }

    // A call that names its endpoint gives url as the host, one that does not gives it as the
    // endpoint.
    val endpoint: String = (endpoint.ifEmpty { null } ?: url ?: "").let {
        // The parameter appEnvParam is appended with '?' or '&'. For example, "items" with "env=x"
        // becomes "items?env=x", and "items?page=2" becomes "items?page=2&env=x".
        if (appEnvParam.isNullOrEmpty()) it else it + (if ('?' in it) "&" else "?") + appEnvParam
    }
    // An explicit method wins; otherwise any post flag or a non-null body makes it POST, and
    // everything else is GET.
    val method: MethodType = method ?: if (post || doPost || body != null) MethodType.POST else MethodType.GET
    // A forced POST without a body sends an empty one.
    val body: RequestBody? = body ?: if (post || doPost) ByteArray(0).toRequestBody() else null
    // tokenOverride == false forces anonymous, and so does allowFakeIds == false. Anonymous
    // requests get no user token cookie and, on the API host, no Basic auth.
    val anonymous: Boolean = anonymous || noAuth || skipAuth || isGuest || isRegistration || !allowFakeIds || tokenOverride == false
    // tokenOverride == true, or any supplied token, makes Basic auth apply on any host, as long as
    // token and hash are non-empty and the request is not anonymous.
    val authenticated: Boolean = authenticated || authorized || tokenOverride == true || authToken != null
    val authToken: String? = authToken ?: token
    val returnBodyOnError: Boolean = returnBodyOnError || readErrorBody || parseErrorBody || parseErrorResult || handleErrors || fullResponse
    // Mutable because executeRequest counts it down on each network-failure retry.
    var retriesLeft = if (retry || retryOnError || ignoreCancellation) 1 else 0
    val quiet: Boolean = quiet || silent || !showProgress
    val cached: Boolean = cached || setupCache
    // Without a completion the result is still computed and then discarded.
    val completion: (ApiResponse<T>) -> Unit =
            completion ?: {}

    // Here endpoint is the constructor parameter, so url becomes the host only when the caller
    // also named an endpoint; env always takes precedence. baseUrl is mutable because the fallback
    // branches in executeRequest replace it.
    var baseUrl: String = env ?: url?.takeIf { endpoint.isNotEmpty() } ?: EnvironmentConfig.getWebsiteUrl()
    var originalUrl: String? = null
    // Only the application context is kept, and weakContext wraps that same object.
    var context = context?.applicationContext
    val weakContext = context?.let { WeakReference(it) }

    // Set at the start of each attempt; handleForbidden compares it with silentSignInStartedAt to
    // tell whether the attempt went out before the latest sign in began.
    var requestTime = 0L

    /**
     * The type argument of ApiResponse in the completion's declared Function1 type, when the class
     * of the completion records it.
     */
    val resultType: Type? by lazy {
        // Looks at both the generic interfaces and the superclass of the completion's class. When
        // neither carries a Function1 parameterization, the result is null and typedResult passes
        // values through unchanged.
        val function = (this.completion.javaClass.genericInterfaces.toList() + listOfNotNull(this.completion.javaClass.genericSuperclass))
                .filterIsInstance<ParameterizedType>()
                .firstOrNull { it.rawType == Function1::class.java }

        (function?.actualTypeArguments?.firstOrNull() as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
    }

    // The request starts during construction; there is no separate call to send it.
    init {
        if (!this.quiet)
            logDebug("$baseUrl${this.endpoint} ${this.method}", "#26A69A")

        // With requiresUserId and no stored user id, nothing is sent; the completion gets a null
        // result with status 401 through the usual finishWithResult path.
        if (requiresUserId && getUserId().isEmpty()) {
            // Without a user id the request is not sent; it ends as the server would answer it.
            val request = Request.Builder().url("$baseUrl${this.endpoint}").build()
            finishWithResult(this, null, this.completion, errorResponse(request, Exception("No user id for ${this.endpoint}"), 401))
        } else
        callEndpoint({ bodyString, response ->
            if (bodyString == null) {
                logD("OkHTTP Response unsuccessful or empty: ${this.endpoint} ${this.method}")
                logD("status code: ${response.code} : ${this.endpoint} ${this.method}")
                finishWithResult(this, null, this.completion, response)
            } else if (bodyString.isNotEmpty()) {
                if (rawResponse) {
                    // rawResponse delivers the request's HttpUrl as the result, not the body text.
                    finishWithResult(this, response.request.url, this.completion, response)
                } else {
                    try {
                        // nextValue reads only the first JSON value. An object or array is passed
                        // on; any other value, such as a bare number or string, yields the whole
                        // body string instead, or null when useKotlinSerializationForResult is
                        // set.
                        val any = JSONTokener(bodyString).nextValue()

                        // Only successful object or array bodies are cached, keyed by the full
                        // request URL string.
                        if (cacheResultIfAny && response.isSuccessful && (any is JSONObject || any is JSONArray))
                            Cache.pendingRequests[response.request.url.toString()] = bodyString

                        finishWithResult(this, typedResult(if (any is JSONObject || any is JSONArray)
                            any
                        else if (useKotlinSerializationForResult)
                            null
                        else
                            bodyString, bodyString), this.completion, response)
                    } catch (t: Throwable) {
                        // A body that cannot be tokenized still completes, with a null result and
                        // the real status code.
                        logThrowable(t, 6)
                        finishWithResult(this, null, this.completion, response)
                    }
                }
            } else {
                logD("No content in response for: ${this.endpoint} ${this.method}")

                finishWithResult(this, null, this.completion, response)
            }
        }, sync)
    }

    /**
     * A completion declared for a model type gets the JSON body parsed into it with the app's Gson;
     * a String completion gets the text. Other results pass as they are.
     */
    fun typedResult(result: Any?, bodyString: String): Any? {
        // Only a plain Class works here; a parameterized type such as List<User> fails the cast,
        // and the JSONObject or JSONArray is passed as is. For example, a completion typed
        // (ApiResponse<User>) -> Unit that receives a JSON object gets a User parsed from
        // bodyString.
        val type = resultType as? Class<*>

        return when {
            result == null || type == null || type.isInstance(result) -> result
            type == String::class.java -> bodyString
            result is JSONObject || result is JSONArray -> try {
                ThemeUtils.gson.fromJson(bodyString, type)
            } catch (t: Throwable) {
                logThrowable(t, 6)
                null
            }
            else -> result
        }
    }

    // Serves the first attempt and every re-issue (retry, fallback host, after sign in). Because
    // it rebuilds the request from the current baseUrl, a fallback host set by executeRequest
    // takes effect.
    fun callEndpoint(responseCallback: (String?, Response) -> Unit, sync: Boolean) {
        requestTime = System.currentTimeMillis()
        logD("url:: $baseUrl$endpoint")

        // baseUrl plus endpoint must parse as an http or https URL, or the !! throws to the
        // caller, which on the first attempt is the constructor. With isBrandKit443Enabled, a URL
        // such as host:8080/x is rewritten to port 443.
        val originalUrl = "$baseUrl$endpoint".toHttpUrlOrNull()!!.newBuilder()
                .apply { if (isBrandKit443Enabled) port(443) }
                .build().toString()
        var requestBuilder = Request.Builder().url(originalUrl)

        // A DELETE without a body is sent as a plain DELETE; with a body, the switch below
        // replaces it with delete(body).
        if (method == MethodType.DELETE) {
            requestBuilder = requestBuilder.delete()
        }

        if (body != null)
            // Any other method that has a body, GET included, is sent as POST.
            when (method) {
                MethodType.POST -> requestBuilder = requestBuilder.post(body)
                MethodType.PUT -> requestBuilder = requestBuilder.put(body)
                MethodType.PATCH -> requestBuilder = requestBuilder.patch(body)
                MethodType.DELETE -> requestBuilder = requestBuilder.delete(body)
                else -> requestBuilder = requestBuilder.post(body)
            }

        // Sync mode blocks the calling thread through the sign-in wait and the network call. Async
        // mode starts a new thread for each attempt, re-issues included.
        if (sync) {
            logD("Sync: $endpoint $method")

            awaitSilentSignIn(this)
            executeRequest(this, requestBuilder, responseCallback, sync, originalUrl)
        } else {
            logD("Async: $endpoint $method")

            Thread(AsyncRequest(this, requestBuilder, responseCallback, sync, originalUrl)).start()
        }
    }

    //region Authentication

    /**
     * Handles a 403 response by waiting for or attempting a silent sign in and calling the endpoint again.
     * Returns false when normal error handling should proceed.
     */
    @Throws(InterruptedException::class)
    fun handleForbidden(responseCallback: (String?, Response) -> Unit,
                        sync: Boolean): Boolean {
        // Returning true means this method now owns the outcome (it re-issued the call or started
        // a logout), and executeRequest gives this response no callback.
        logI("Resp 403: $endpoint $method")

        val silentSignInLatchCount = synchronized(lock) { silentSignInLatch.count }

        // Anonymous or offline requests cannot be fixed by signing in again, so the 403 goes to
        // the caller.
        if (anonymous || isOfflineMode) {
            logI("Proceeding with normal error handling for $endpoint $method")
            return false
        } else if (getUserId().isEmpty()) {
            logDebug("Already logged out", "#FFC300")

            // Proceed with normal error handling
            return false
        }

        // A sign in is already running, so this thread blocks until it ends. A success recorded in
        // the last 15 seconds counts as this sign in succeeding: the call is re-issued and true is
        // returned below. For example, a success 10 seconds ago re-issues, while one 20 seconds
        // ago returns false.
        if (silentSignInLatchCount > 0) {
            logI("Waiting for silent sign in for $endpoint $method")

            silentSignInLatch.await()

            logDebug("Done waiting for silent sign in for $endpoint $method", null)

            if ((System.currentTimeMillis() - silentSignInSucceededAt) / 1000 > 15) {
                logI("but it failed, proceeding with normal error handling for $endpoint $method")

                return false
            } else {
                logI("and it was successful, reattempting call to $endpoint $method")

                callEndpoint(responseCallback, sync)
            }
        } else {
            // With no sign in running, a success under 45 seconds ago means the token should be
            // fresh. Only an attempt sent before that sign in started is re-issued; a newer one is
            // logged and passed on as a 403.
            val timeBefore2 = System.currentTimeMillis() - silentSignInSucceededAt
            if (timeBefore2 / 1000 < 45L) {
                val timeInSeconds = (System.currentTimeMillis() - silentSignInSucceededAt) / 1000

                return if (requestTime < silentSignInStartedAt) {
                    logDebug("Endpoint called before the very first 403 was returned, result returned 403 after successful silent sign in: $endpoint $method, time ${timeInSeconds}s", "#FFC300")

                    callEndpoint(responseCallback, sync)
                    true
                } else {
                    logDebug("Got 403 for endpoint while successful login was less than 45s ago: $endpoint $method, time ${timeInSeconds}s", "#FFC300")
                    logError(Exception("Got 403 for endpoint while successful login was less than 45s ago: $endpoint $method, time ${timeInSeconds}s"))
                    false
                }
            } else if (ignore403) {
                logI("Ignoring 403 for $endpoint $method")
                return false
            }

            val context = context
            if (context == null) {
                logDebug("Context is null for $endpoint $method, silent sign in impossible", "#FFC300")
                logError(Exception("Context is null for $endpoint $method, silent sign in impossible"))
                return false
            }

            // A successful sign in with stored credentials re-issues the call. A failure logs the
            // user out, and the request gets no callback in either case.
            if (context.silentSignInWithStoredCredentials(endpoint)) {
                logI("Silent sign in successful")
                callEndpoint(responseCallback, sync)
            } else {
                logDebug("Silent sign in failed, logging out", "#FFC300")
                logOut2(this.context!!, LogOutFlow.SILENT)
            }
        }

        return true
    }

    // Long-timeout calls use the client with doubled timeouts. IOExceptions are mapped to a status
    // code, and network-failure codes count a timeout against the host; any other exception
    // propagates to executeRequest, which answers with 999.
    fun execute2(request: Request): Response {
        return try {
            val call = if (longTimeout) longClient else client
            call.newCall(request).execute()
        } catch (e: IOException) {
            val status = mapIOExceptionToStatus(e)
            if (status.isNetworkFailureCode()) {
                logW("Timeout for $endpoint $method", e)
                baseUrl.recordNetworkTimeout()
            } else {
                logError(Exception("Unexpected failure for $endpoint $method", e))
            }
            errorResponse(request, e, status)
        }
    }

    // Only 5xx responses from the website or API host, on requests that are not quiet, trigger a
    // server status check. The activity is reached through the weakly held context, so nothing is
    // done when it is gone.
    fun notifyServerError(statusCode: Int) {
        if (statusCode >= 500 && !quiet && (baseUrl == EnvironmentConfig.getWebsiteUrl() || baseUrl == EnvironmentConfig.getApiUrl())) {
            weakContext?.get()?.getActivity()?.let {
                it.checkServerStatus("$endpoint $method for returning $statusCode")
            }
        }
    }

    // Runs on every attempt, so headers follow the current baseUrl after a fallback switch. The
    // first matching branch below picks the cookie or cache header; a requestModifier replaces
    // that choice entirely, but the steps after it still run.
    fun addHeaders(builder: Request.Builder) {
        val token = authToken ?: getUserToken()
        val hash = getUserHash()

        when {
            requestModifier != null -> requestModifier.invoke(builder)
            // Static asset files other than the status page always bypass the HTTP cache and get
            // no cookie.
            baseUrl == "https://static.dorderio.com/assets/" && !endpoint.endsWith("statuspage.json") ->
                builder.cacheControl(CacheControl.FORCE_NETWORK)
            baseUrl == "https://www.googleapis.com/" ->
                builder.addHeader("Referrer", EnvironmentConfig.getPremiumUrl())
            // Anonymous calls and the static hosts get a cookie without user token or hash.
            anonymous || baseUrl == EnvironmentConfig.getStaticUrl() || baseUrl == (
                if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) {
                    "https://s3.amazonaws.com/virginia.webrand.com/"
                } else {
                    "https://s3.amazonaws.com/virginia-testing.webrand.com/"
                }
            ) ->
                builder.addHeader("Cookie", "ver=4.8.11; locale=${getLocale().getLanguageCode()}; app_name=$appName" +
                        flavour.let { if (it.isEmpty()) "" else "; flavour=$it" })
            else ->
                builder.addHeader("Cookie", "mobile=android; user_token=$token; user_hash=$hash; ver=4.8.11; locale=${getLocale()
                        .getLanguageCode()}; app_name=$appName" +
                        flavour.let { if (it.isEmpty()) "" else "; flavour=$it" })
        }

        // header replaces any User-Agent already set, including one set by requestModifier.
        if (baseUrl == EnvironmentConfig.getApiUrl())
            builder.header("User-Agent", getUserAgent())

        // Because && binds tighter than ||, premium and webrand hosts always get Basic auth, even
        // anonymous or with empty credentials; the API host only gets it with both values present
        // and not anonymous.
        // Authenticated calls get it on any host, on the same terms as the API host.
        if (baseUrl == EnvironmentConfig.getPremiumUrl() || baseUrl == EnvironmentConfig.getWebrandUrl() ||
                (baseUrl == EnvironmentConfig.getApiUrl() || authenticated) && token.length > 0 && hash.length > 0 && !anonymous) {
            // For example, token "abc" and hash "def" give "Basic YWJjOmRlZg==".
            val authString = "$token:$hash"
            val basicAuthenticationToken = "Basic " + authString.encode(StandardCharsets.ISO_8859_1).base64()
            builder.header("Authorization", basicAuthenticationToken)
            builder.build()
            logD("INTERCEPT BASIC AUTH $builder $endpoint $method")
        }

        // Each line is split at its first colon, so "X-Id: a:b" sets X-Id to "a:b", and a line
        // with no colon is skipped. header replaces earlier values, so these lines can override
        // the Cookie or Authorization set above.
        headers?.lineSequence()?.forEach { line ->
            val name = line.substringBefore(':', "").trim()
            if (name.isNotEmpty())
                builder.header(name, line.substringAfter(':').trim())
        }

        when {
            // Offline forcing takes precedence over refresh, and refresh over cached. When one of
            // them applies, it replaces any cache control set in the first branch; cached accepts
            // a stored response up to one day stale.
            modifyIfNotOnline && isOfflineMode -> builder.cacheControl(CacheControl.FORCE_CACHE)
            refresh -> builder.cacheControl(CacheControl.FORCE_NETWORK)
            cached -> builder.cacheControl(CacheControl.Builder().maxStale(1, TimeUnit.DAYS).build())
        }
    }

    /**
     * Cookies that the response sets are handed to the web views' cookie store under the request
     * URL, so the web editor shares the session.
     */
    fun storeCookies(response: Response) {
        // Cookies are stored under the final request URL, which after a fallback switch is the
        // fallback host's URL.
        val url = response.request.url.toString()
        val cookies = response.headers("Set-Cookie")

        if (cookies.isNotEmpty()) try {
            CookieManager.getInstance().run {
                cookies.forEach { setCookie(url, it) }
                // flush writes the stored cookies to persistent storage right away. Any failure is
                // logged, and the response is still delivered.
                flush()
            }
        } catch (t: Throwable) {
            logThrowable(t, 5)
        }
    }
}
