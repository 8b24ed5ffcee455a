package com.dorderio.app.jobs

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.util.Prefs
import com.dorderio.app.utilities.processLoginResponse
import com.dorderio.app.utilities.setEnvironment
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import stubs.server.T2RecordingFront
import java.net.HttpURLConnection
import java.net.URL

/** Points the app at the stub backend and signs a fresh user in the way SignIn stores a login. */
object T2Support {
    lateinit var login: JSONObject

    /** A design the signed-in user made on the backend (POST brand/companies/1/designs), as the server returns it. */
    fun createDesign(server: T2RecordingFront, json: JSONObject): JSONObject {
        val con = URL("http://api.localhost:${server.port}/brand/companies/1/designs").openConnection() as HttpURLConnection
        con.requestMethod = "POST"; con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json")
        val auth = login.getString("user_token") + ":" + login.getString("user_hash")
        con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth.toByteArray()))
        con.outputStream.use { it.write(json.toString().toByteArray()) }
        return JSONObject(con.inputStream.bufferedReader().readText())
    }

    /** Robolectric's default network has no VALIDATED capability, which AppUtils.isOnline asks for. */
    fun deviceOnline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun startSignedIn(email: String = "t2-${System.nanoTime()}@example.com"): T2RecordingFront {
        initFirebase()
        deviceOnline()
        val server = T2RecordingFront(BackendServer.start(0))
        Prefs.getPreferences(null).edit().putString("prefsKeyEnvironmentOverride", server.overrideUrl()).commit()
        setEnvironment(server.overrideUrl(), false)
        val con = URL("http://api.localhost:${server.port}/business/users").openConnection() as HttpURLConnection
        con.requestMethod = "POST"; con.doOutput = true
        con.setRequestProperty("Content-Type", "application/json")
        con.outputStream.use { it.write(JSONObject().put("email", email).put("password", "secret1").toString().toByteArray()) }
        val body = con.inputStream.bufferedReader().readText()
        login = JSONObject(body)
        RuntimeEnvironment.getApplication().processLoginResponse(login)
        // What SignIn.enter(offline = false) stores once a user is signed in
        Prefs.getPreferences(null).edit().putBoolean("not_logged_in", true).putBoolean("offline_mode", false).commit()
        return server
    }

    /** The harness has no google-services config, so the default FirebaseApp the app expects is made here. */
    fun initFirebase() {
        val ctx = RuntimeEnvironment.getApplication()
        if (com.google.firebase.FirebaseApp.getApps(ctx).isEmpty())
            com.google.firebase.FirebaseApp.initializeApp(ctx, com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("AIzaStubStubStubStubStubStubStubStubStu").setProjectId("stub").setGcmSenderId("1").build())
    }

    /** Each test gets a new Application, but Picasso keeps its static singleton: drop it after a test. */
    fun resetPicasso() {
        val f = com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton")
        f.isAccessible = true
        f.set(null, null)
    }

    fun get(server: T2RecordingFront, path: String, auth: Boolean = false): String {
        val con = URL("http://api.localhost:${server.port}/$path").openConnection() as HttpURLConnection
        if (auth) con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
            .encodeToString((login.getString("user_token") + ":" + login.getString("user_hash")).toByteArray()))
        return con.inputStream.bufferedReader().readText()
    }

    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean): Boolean {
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
