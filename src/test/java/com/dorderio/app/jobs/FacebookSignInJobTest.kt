/*
 * Runs the Facebook sign-in from the landing screen under Robolectric. The test takes the login
 * request the app sent to the SDK's activity, answers it with a token result, then follows the app
 * to SocialRegisterActivity and the error dialog it shows after the backend refuses.
 * GraphConnections is first installed as the JVM's URL stream handler factory, so the app's Graph
 * requests go through GraphConnection, which holds back the chunked mode until a body is written.
 * Every other https URL is opened by the JDK's own handler as before.
 */
package com.dorderio.app.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.certificates.R
import com.facebook.AccessToken
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.T2RecordingFront
import java.io.InputStream
import java.io.OutputStream
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory
import java.security.cert.Certificate
import javax.net.ssl.HttpsURLConnection

/**
 * "Facebook" on the landing screen starts the Facebook login screen (the SDK's own activity); its login result
 * makes the app ask Facebook's Graph host (the stand-in's TLS front) for the profile. On a first launch the app then
 * asks for the language, country and consents (SocialRegisterActivity) and sends the sign-in, which the stand-in refuses.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookSignInJobTest {
    /**
     * A field, so every test instance starts a backend with freshConfig, and stop ends it.
     */
    private val server: T2RecordingFront = JobSupport.startRecordingBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun facebookLoginResultGoesOnToTheRefusedSignIn() {
        // Installed before the landing screen is built, so the Graph requests that follow go
        // through it.
        GraphConnections.install()
        // The SDK's provider from the manifest starts it on a device; Robolectric starts no providers itself
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(LandingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.bLoginFacebook).performClick()
        // The SDK's activity is only recorded as started; its intent is read from the shadow.
        val login = shadowOf(activity).nextStartedActivity
        assertEquals("com.facebook.FacebookActivity", login?.component?.className)

        // What Facebook's screen hands back for a user who accepts
        val request = login.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // A token for user 4711 with the requested permissions, the remaining constructor
        // arguments null.
        val token = AccessToken("fb-token", request.applicationId, "4711", request.permissions, null, null, null, null, null, null)
        val result = Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token))
        // Delivers the result to the landing activity as RESULT_OK for the login intent, after
        // which the app asks Graph for the profile.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, result)

        // The profile (FacebookProfileCallback) leads a first sign-in to the consents screen
        val toRegister = JobSupport.nextStarted(activity)
        assertEquals(SocialRegisterActivity::class.java.name, toRegister?.component?.className)
        val register = Robolectric.buildActivity(SocialRegisterActivity::class.java, toRegister).setup().get()
        // bRegister sends the sign-in once the consents screen is shown.
        register.findViewById<View>(R.id.bRegister).performClick()

        // The stand-in refuses the Facebook sign-in (401), which the app reads as no email from Facebook
        val message = register.getString(R.string.could_not_get_email_from_fb)
        // The expected text is read from the same string resource, so it matches whatever locale
        // the test runs in.
        assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message })
        // The sign-in reached the backend's login endpoint.
        assertTrue(server.requests.any { it.startsWith("POST /business/users/login") })
    }
}

/**
 * Android's HttpURLConnection sends a GET without a body when a chunked streaming mode is set, as the Facebook SDK sets
 * on every Graph request; the JDK's, which runs under Robolectric, refuses such a GET before sending it. Graph's
 * connections pass the mode on only when a body is written; every other https URL opens the JDK's connection as before.
 */
private object GraphConnections : URLStreamHandlerFactory {
    /**
     * Created before the factory is installed, so it keeps the JDK's https handler; URL(jdkHttps,
     * spec) reuses that handler for a spec of the same protocol. Its host is also the one wrap
     * matches.
     */
    private val jdkHttps = URL("https://graph.facebook.com/")

    fun install() = try {
        URL.setURLStreamHandlerFactory(this)
    } catch (e: Error) {
        // One factory a JVM: an earlier test class in this JVM installed it
    }

    /**
     * Null for other protocols leaves them to the JDK's defaults; https gets a handler that opens
     * each URL through jdkHttps's handler.
     */
    override fun createURLStreamHandler(protocol: String): URLStreamHandler? = if (protocol != "https") null else object : URLStreamHandler() {
        // The URL is rebuilt from its full external form against jdkHttps, so the JDK's handler
        // opens it rather than this one, which would call itself again.
        override fun openConnection(u: URL): URLConnection = wrap(u, URL(jdkHttps, u.toExternalForm()).openConnection())
        override fun openConnection(u: URL, p: Proxy): URLConnection = wrap(u, URL(jdkHttps, u.toExternalForm()).openConnection(p))
    }

    /**
     * Only connections to the Graph host are wrapped; the JDK's handler opens https URLs as
     * HttpsURLConnection, which the cast needs.
     */
    private fun wrap(u: URL, c: URLConnection) = if (u.host == jdkHttps.host) GraphConnection(c as HttpsURLConnection) else c
}

/**
 * The superclass is given c's URL; every call below goes to c.
 */
private class GraphConnection(private val c: HttpsURLConnection) : HttpsURLConnection(c.url) {
    /**
     * Null until the SDK sets a chunk length; a request that writes no body never passes it on to
     * c.
     */
    private var chunkLength: Int? = null
    override fun setChunkedStreamingMode(chunklen: Int) { chunkLength = chunklen }
    /**
     * The chunk length reaches c only when the body's stream is asked for, so only requests with a
     * body are streamed in chunks.
     */
    override fun getOutputStream(): OutputStream { chunkLength?.let(c::setChunkedStreamingMode); return c.outputStream }
    override fun connect() = c.connect()
    override fun disconnect() = c.disconnect()
    override fun usingProxy() = c.usingProxy()
    override fun getCipherSuite(): String = c.cipherSuite
    override fun getLocalCertificates(): Array<Certificate>? = c.localCertificates
    override fun getServerCertificates(): Array<Certificate> = c.serverCertificates
    override fun setRequestMethod(method: String) { c.requestMethod = method }
    override fun getRequestMethod(): String = c.requestMethod
    override fun setRequestProperty(key: String, value: String?) = c.setRequestProperty(key, value)
    override fun addRequestProperty(key: String, value: String?) = c.addRequestProperty(key, value)
    override fun getRequestProperty(key: String): String? = c.getRequestProperty(key)
    override fun getRequestProperties(): Map<String, List<String>> = c.requestProperties
    override fun setConnectTimeout(timeout: Int) { c.connectTimeout = timeout }
    override fun getConnectTimeout() = c.connectTimeout
    override fun setReadTimeout(timeout: Int) { c.readTimeout = timeout }
    override fun getReadTimeout() = c.readTimeout
    override fun setDoOutput(dooutput: Boolean) { c.doOutput = dooutput }
    override fun getDoOutput() = c.doOutput
    override fun setUseCaches(usecaches: Boolean) { c.useCaches = usecaches }
    override fun getInputStream(): InputStream = c.inputStream
    override fun getErrorStream(): InputStream? = c.errorStream
    override fun getResponseCode() = c.responseCode
    override fun getResponseMessage(): String? = c.responseMessage
    override fun getHeaderField(name: String?): String? = c.getHeaderField(name)
    override fun getHeaderField(n: Int): String? = c.getHeaderField(n)
    override fun getHeaderFieldKey(n: Int): String? = c.getHeaderFieldKey(n)
    override fun getHeaderFields(): Map<String?, List<String>> = c.headerFields
}
