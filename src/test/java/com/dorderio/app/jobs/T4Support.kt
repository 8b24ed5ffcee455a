package com.dorderio.app.jobs

import android.os.Looper
import app.util.Prefs
import com.dorderio.app.utilities.setEnvironment
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** Points the app at a fresh stub backend and signs a new (free) user in through the prefs the app reads. */
object T4Support {
    fun startServer(): BackendServer {
        initFirebase()
        goOnline()
        val server = BackendServer.start(0)
        Prefs.getPreferences(null).edit().putString("prefsKeyEnvironmentOverride", server.overrideUrl()).commit()
        setEnvironment(server.overrideUrl(), false)
        return server
    }

    /** Registers a user on the stub over HTTP and stores its credentials as the app's sign-in does. */
    fun signIn(server: BackendServer, email: String = "t4user@example.com"): JSONObject {
        val c = URL(server.url() + "business/users").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$email","password":"secret1","first_name":"Tess"}""".toByteArray()) }
        val body = JSONObject(c.inputStream.bufferedReader().readText())
        Prefs.getPreferences(null).edit()
            .putString("user_token", body.getString("user_token"))
            .putString("user_hash", body.getString("user_hash"))
            .putString("user_id", body.getString("user_id"))
            .putString("user_email", email)
            .putString("username", body.getString("nickname"))
            .putBoolean("not_logged_in", true) // what SignIn.enter stores for a signed-in user (sic)
            .commit()
        // Sign-in stores the account's details (FetchUserDetailsCallback -> Cache.setUserDetails)
        com.dorderio.app.model.Cache.saveUserDetails(body.getJSONArray("details"))
        return body
    }

    /** A call to the stub as [email]'s owner would make it from another device (Basic token:hash). */
    fun call(server: BackendServer, creds: JSONObject, method: String, path: String, json: String? = null): String {
        val c = URL(server.url() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        val auth = java.util.Base64.getEncoder().encodeToString((creds.getString("user_token") + ":" + creds.getString("user_hash")).toByteArray())
        c.setRequestProperty("Authorization", "Basic $auth")
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }

    /** Registers without signing the app in. */
    fun register(server: BackendServer, email: String): JSONObject {
        val c = URL(server.url() + "business/users").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$email","password":"secret1","first_name":"Olly"}""".toByteArray()) }
        return JSONObject(c.inputStream.bufferedReader().readText())
    }

    /** Each test gets a new Application, but Picasso keeps its static singleton: drop it after a test. */
    fun resetPicasso() {
        val f = com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton")
        f.isAccessible = true
        f.set(null, null)
    }

    /** Robolectric's device has a connected network that is not "validated": make it a validated one, as on a phone online. */
    fun goOnline() {
        val cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** On a device FirebaseInitProvider (from google-services) sets up the default FirebaseApp; Robolectric has no such provider. */
    fun initFirebase() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        if (com.google.firebase.FirebaseApp.getApps(ctx).isEmpty())
            com.google.firebase.FirebaseApp.initializeApp(ctx, com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("t4-test").setApiKey("AIzaT4TestKey00000000000000000000000000").build())
    }

    fun waitFor(timeoutMs: Long = 10000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return cond()
    }
}
