package com.dorderio.app.jobs

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.processLoginInfo
import com.dorderio.app.utilities.setEnvironment
import app.util.Prefs
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.net.HttpURLConnection
import java.net.URL

/** Test setup of group T3: the stub backend and an account registered on it, signed in. */
object T3Session {
    fun start(): BackendServer {
        val server = BackendServer.start(0)
        Prefs.putString(prefs(null), "prefsKeyEnvironmentOverride", server.overrideUrl())
        setEnvironment(server.overrideUrl(), false)
        return server
    }

    /** Registers an account on the stub and stores its login as the app's sign-in does. */
    fun signIn(server: BackendServer, email: String = "t3-${System.nanoTime()}@example.com"): JSONObject {
        val c = URL(server.url() + "business/users").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"$email","password":"secret1"}""".toByteArray()) }
        val json = JSONObject(c.inputStream.bufferedReader().readText())
        RuntimeEnvironment.getApplication()
            .processLoginInfo(json, "secret1", false, true, null, null)
        prefs(null).edit().putBoolean("not_logged_in", true)
            // the device's push token (normally from Firebase, which is not set up under Robolectric)
            .putString("prefsKeyFirebaseToken", "t3-push-token").commit()
        return json
    }

    /**
     * Stops the stub and clears what a real process sets once per process but Robolectric keeps
     * between tests of one run (the app's onCreate installs Picasso's singleton each time).
     */
    fun stop(server: BackendServer) {
        server.stop()
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean): Boolean {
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
