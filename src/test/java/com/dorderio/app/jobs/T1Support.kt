package com.dorderio.app.jobs

import android.os.Looper
import app.util.Prefs
import com.dorderio.app.utilities.setEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** Starts the stub backend and points the app at it. */
fun t1Backend(): BackendServer {
    t1Online()
    val server = BackendServer.start(0)
    Prefs.getPreferences(null).edit().putString("prefsKeyEnvironmentOverride", server.overrideUrl())
        // The config lives on a fixed https static host the stand-in cannot serve: count it as fresh
        .putLong("prefsKeyLastConfigUpdate", System.currentTimeMillis()).commit()
    setEnvironment(server.overrideUrl(), false)
    // What fetchConfig's callback does with config/app_default.json, here with the stand-in's copy
    com.dorderio.app.Dorderio.config = org.json.JSONObject(URL(server.url() + "config/app_default.json").readText())
    return server
}

/** Runs the main looper until [cond] holds or 10 s pass. */
fun t1Await(cond: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return true
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return cond()
}

/** Registers an email account on the backend; the stored password is what the app's sign-in sends. */
fun t1Register(server: BackendServer, email: String, passwordSent: String): org.json.JSONObject {
    val c = URL(server.url() + "business/users").openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    c.outputStream.use { it.write("{\"email\":\"$email\",\"password\":\"$passwordSent\"}".toByteArray()) }
    check(c.responseCode == 200) { "register: ${c.responseCode}" }
    val body = c.inputStream.bufferedReader().readText()
    c.disconnect()
    return org.json.JSONObject(body)
}

/** Robolectric's default network lacks the "validated" capability the app requires to be online. */
fun t1Online() {
    val cm = org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** The activity [activity] starts next, waiting up to 10 s for it. */
fun t1NextStarted(activity: android.app.Activity): android.content.Intent? {
    var started: android.content.Intent? = null
    t1Await { started = shadowOf(activity).nextStartedActivity; started != null }
    return started
}

fun t1Login(email: String, forgot: Boolean = false): com.dorderio.app.activity.main.LoginActivity {
    val c = com.dorderio.app.activity.main.LoginActivity::class.java
    return org.robolectric.Robolectric.buildActivity(c,
        android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), c).putExtra("item", email).putExtra("FORGOT_PASSWORD", forgot)
    ).setup().get()
}
