/*
 * Shared helpers for the job tests. startBackend or startRecordingBackend comes first: it marks
 * the device online, writes the backend's URL as the environment override and routes https through
 * the backend's TLS port. register and signIn create accounts over HTTP and store what the app's
 * sign-in would. waitFor drives the main looper and is how every asynchronous step is awaited.
 * nextStarted reads the intents Robolectric records instead of launching. The screen helpers chain
 * these to walk multi-screen flows. Prefs, system properties, Picasso's singleton and
 * FileProvider's cache outlive a single test, so callers reset them.
 */
package com.dorderio.app.jobs

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.Prefs
import com.dorderio.app.utilities.processLoginInfo
import com.dorderio.app.utilities.processLoginResponse
import com.dorderio.app.utilities.setEnvironment
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.fetchThenProcessCompaniesThenDo
import com.dorderio.app.utilities.processCompanies
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendServer
import stubs.server.T2RecordingFront
import java.net.HttpURLConnection
import java.net.URL

/** Shared setup of the job tests: the stub backend, a signed-in user, waiting on the main looper. */
object JobSupport {
    /** Robolectric's default network lacks the "validated" capability AppUtils.isOnline asks for: make it a validated wifi one. */
    fun online() {
        // Replaces the capabilities of whatever network is active with wifi, internet and
        // validated.
        val cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Starts the stub backend and points the app at it (device online).
     * With [freshConfig] the app's config is taken from the stand-in's config/app_default.json and
     * counted as fresh, so that the app does not fetch it again at start.
     */
    fun startBackend(freshConfig: Boolean = false): BackendServer {
        online()
        // The backend is started before anything points at it, because useConfigOf reads from it
        // right away.
        val server = BackendServer.start(0)
        // Stored in prefs and applied at once, so both the running app code and later starts use
        // the backend's URL.
        pointAppAt(server.overrideUrl())
        // Runs on every start, so the proxy always targets the TLS port of the latest backend.
        tunnelFixedHosts(server)
        if (freshConfig) useConfigOf(server.url())
        return server
    }

    /** Like [startBackend], behind a front that records each request line. */
    fun startRecordingBackend(freshConfig: Boolean = false): T2RecordingFront {
        online()
        val server = T2RecordingFront(BackendServer.start(0))
        pointAppAt(server.overrideUrl())
        tunnelFixedHosts(server.backend)
        // The recording front's config is read over its own port on 127.0.0.1.
        if (freshConfig) useConfigOf("http://127.0.0.1:${server.port}/")
        return server
    }

    private fun useConfigOf(baseUrl: String) {
        // Stamping the last config update with the current time makes the app treat its config as
        // fresh.
        Prefs.getPreferences(null).edit().putLong("prefsKeyLastConfigUpdate", System.currentTimeMillis()).commit()
        // What fetchConfig's callback does with config/app_default.json, here with the stand-in's copy
        com.dorderio.app.Dorderio.config = JSONObject(URL(baseUrl + "config/app_default.json").readText())
    }

    private fun pointAppAt(overrideUrl: String) {
        Prefs.getPreferences(null).edit().putString("prefsKeyEnvironmentOverride", overrideUrl).commit()
        setEnvironment(overrideUrl, false)
    }

    /** The fixed https hosts (PDF engines, static CDN, S3, Google Fonts) are answered by the stand-in's TLS front. */
    private fun tunnelFixedHosts(server: BackendServer) {
        // JVM-wide properties. Every HttpsURLConnection in the process, app code included, goes
        // through this proxy, and nothing here clears them, so later tests inherit the last values
        // set.
        System.setProperty("https.proxyHost", "localhost")
        System.setProperty("https.proxyPort", server.tlsPort().toString())
    }

    fun baseUrl(server: BackendServer) = server.url()
    /**
     * For the recording front the base URL uses the host api.localhost on the front's port.
     */
    fun baseUrl(server: T2RecordingFront) = "http://api.localhost:${server.port}/"

    /** Registers an email account on the backend over HTTP (without signing the app in). */
    fun register(baseUrl: String, email: String, password: String = "secret1", firstName: String? = null): JSONObject {
        val c = URL(baseUrl + "business/users").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        val json = JSONObject().put("email", email).put("password", password)
        if (firstName != null) json.put("first_name", firstName)
        c.outputStream.use { it.write(json.toString().toByteArray()) }
        // Any status other than 200 throws IllegalStateException with the code. The body returned
        // is the login response that signIn stores.
        check(c.responseCode == 200) { "register: ${c.responseCode}" }
        val body = c.inputStream.bufferedReader().readText()
        c.disconnect()
        return JSONObject(body)
    }
    fun register(server: BackendServer, email: String, password: String = "secret1", firstName: String? = null) =
        register(server.url(), email, password, firstName)

    /** How a test stores the sign-in of a freshly registered user. */
    enum class SignInStore {
        /** processLoginResponse, then what SignIn.enter(offline = false) stores. */
        LOGIN_RESPONSE,
        /** processLoginInfo as the app's sign-in calls it, plus a push token (Firebase messaging is not set up). */
        LOGIN_INFO,
        /** The credential prefs and the account details (FetchUserDetailsCallback -> Cache.setUserDetails). */
        PREFS
    }

    /** Registers a user on the backend over HTTP and stores its login as the app's sign-in does. */
    fun signIn(baseUrl: String, email: String, store: SignInStore, firstName: String? = null): JSONObject {
        // Every user made this way gets the password "secret1", which LOGIN_INFO passes on to
        // processLoginInfo.
        val login = register(baseUrl, email, "secret1", firstName)
        val edit = Prefs.getPreferences(null).edit()
        // The three stores differ in what gets written: app sign-in code for LOGIN_RESPONSE and
        // LOGIN_INFO, raw credential keys for PREFS.
        when (store) {
            SignInStore.LOGIN_RESPONSE -> {
                RuntimeEnvironment.getApplication().processLoginResponse(login)
                edit.putBoolean("offline_mode", false)
            }
            SignInStore.LOGIN_INFO -> {
                RuntimeEnvironment.getApplication().processLoginInfo(login, "secret1", false, true, null, null)
                edit.putString("prefsKeyFirebaseToken", "t3-push-token")
            }
            SignInStore.PREFS -> {
                edit.putString("user_token", login.getString("user_token"))
                    .putString("user_hash", login.getString("user_hash"))
                    .putString("user_id", login.getString("user_id"))
                    .putString("user_email", email)
                    .putString("username", login.getString("nickname"))
            }
        }
        // All edits from the branch above are committed together here, with this flag.
        edit.putBoolean("not_logged_in", true).commit() // what SignIn.enter stores for a signed-in user (sic)
        // Runs after the commit. Only PREFS saves the response's details array into Cache.
        if (store == SignInStore.PREFS) com.dorderio.app.model.Cache.saveUserDetails(login.getJSONArray("details"))
        return login
    }

    /** A call to the backend as the owner of [creds] would make it from another device (Basic token:hash). */
    fun call(baseUrl: String, creds: JSONObject?, method: String, path: String, json: String? = null): String {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (creds != null) {
            // Basic auth over user_token:user_hash, Base64 encoded, the same pair the app stores
            // at sign-in.
            val auth = java.util.Base64.getEncoder().encodeToString((creds.getString("user_token") + ":" + creds.getString("user_hash")).toByteArray())
            c.setRequestProperty("Authorization", "Basic $auth")
        }
        if (json != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(json.toByteArray()) }
        }
        // Below 400 the body is read, otherwise the error stream. Callers get error bodies as text
        // instead of an exception, and no status is returned.
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()
    }
    fun call(server: BackendServer, creds: JSONObject?, method: String, path: String, json: String? = null) =
        call(server.url(), creds, method, path, json)

    /**
     * Makes a workspace on the backend for the signed-in [me] and switches the app into it as a reopen with
     * "argCompanyId" does (AppReopenActivity, after the app loaded the user's companies); its id.
     */
    fun enterWorkspace(baseUrl: String, me: JSONObject, name: String = "Studio"): Int {
        // The workspace is created on the server first; its id comes from the response.
        val companyId = JSONObject(call(baseUrl, me, "POST", "brand/companies", JSONObject().put("name", name).toString())).getInt("id")
        var loaded = false
        // Loads and processes the user's companies, which now include the new one. The flag set in
        // the callback is what waitFor polls, and check throws on timeout.
        RuntimeEnvironment.getApplication().fetchThenProcessCompaniesThenDo { array, _, _ -> processCompanies(array, false); loaded = true }
        check(waitFor { loaded })
        val c = com.dorderio.app.activity.AppReopenActivity::class.java
        org.robolectric.Robolectric.buildActivity(c, android.content.Intent(RuntimeEnvironment.getApplication(), c).putExtra("argCompanyId", companyId)).setup()
        // The switch counts as done only once the active company id matches and member permissions
        // are loaded.
        check(waitFor { activeCompanyId == companyId && com.dorderio.app.model.Cache.memberPermissions != null })
        return companyId
    }

    /** Runs the main looper until [cond] holds or [timeoutMs] pass. */
    fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean): Boolean {
        // Wall-clock deadline. Between checks the main looper is idled and the thread sleeps 50
        // ms, letting background work finish.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(50)
        }
        // One last idle and check after the deadline, so a condition met during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle()
        return cond()
    }

    /** Taps [buttonId] and gives the message of the alert that follows, past a progress dialog (which has none). */
    fun tapForAlert(activity: android.app.Activity, buttonId: Int): String {
        // The dialog showing before the tap is remembered so the wait can skip it.
        val before = ShadowDialog.getLatestDialog()
        val message = { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString() }
        activity.findViewById<View>(buttonId).performClick()
        // Waits for a newer dialog that is showing and has a message. The wait's result is
        // ignored, so on timeout the latest dialog's message is returned anyway.
        waitFor { ShadowDialog.getLatestDialog().let { it != before && it?.isShowing == true } && message().isNotEmpty() }
        return message()
    }

    /** The activity [activity] starts next, waiting up to [timeoutMs] for it. */
    fun nextStarted(activity: android.app.Activity, timeoutMs: Long = 10_000): android.content.Intent? {
        var started: android.content.Intent? = null
        // nextStartedActivity pops the recorded intent, so a later call sees the next start.
        waitFor(timeoutMs) { started = shadowOf(activity).nextStartedActivity; started != null }
        return started
    }

    /**
     * Opens [link] ("<app_scheme>://app/...") as a tap on it does: the manifest must hand it to RedirectActivity;
     * gives what that starts.
     */
    fun openLink(link: String): android.content.Intent? {
        val app = RuntimeEnvironment.getApplication()
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link))
        // Resolves through the manifest's intent filters. check throws naming the handler found if
        // that is not RedirectActivity.
        val handler = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        check(handler == com.dorderio.app.RedirectActivity::class.java.name) { "$link opens $handler" }
        // setClassName makes the intent explicit for the activity being built.
        val redirect = org.robolectric.Robolectric.buildActivity(com.dorderio.app.RedirectActivity::class.java, intent.setClassName(app, handler!!)).setup().get()
        return nextStarted(redirect)
    }

    /** Each test gets a new Application, but Picasso keeps its static singleton: drop it after a test. */
    fun resetPicasso() {
        // Reflection sets the private static field to null, so the next Picasso use builds a new
        // instance for the current Application.
        com.squareup.picasso.Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    /** A first launch: [email] entered on the landing screen and sent; the screen that it opens next. */
    fun continueWithEmail(email: String): android.content.Intent? {
        val landing = org.robolectric.Robolectric.buildActivity(com.dorderio.app.LandingActivity::class.java).setup().get()
        landing.findViewById<android.widget.EditText>(com.dorderio.certificates.R.id.etEmail).setText(email)
        // Sends the entered address; the landing screen then decides between log-in and
        // registration.
        landing.findViewById<View>(com.dorderio.certificates.R.id.bAuthenticateEmail).performClick()
        return nextStarted(landing)
    }

    /** The log-in screen as the landing screen opens it for the known address [email]. */
    fun loginFromLanding(email: String): com.dorderio.app.activity.main.LoginActivity {
        val intent = continueWithEmail(email)
        // Throws if the landing screen opened anything else, such as registration for an unknown
        // address.
        check(intent?.component?.className == com.dorderio.app.activity.main.LoginActivity::class.java.name) { "landing opened $intent" }
        return org.robolectric.Robolectric.buildActivity(com.dorderio.app.activity.main.LoginActivity::class.java, intent).setup().get()
    }

    /**
     * Builds the log-in screen directly, with the address as "item" and the forgot-password flag
     * as extras, skipping the landing screen.
     */
    fun login(email: String, forgot: Boolean = false): com.dorderio.app.activity.main.LoginActivity {
        val c = com.dorderio.app.activity.main.LoginActivity::class.java
        return org.robolectric.Robolectric.buildActivity(c,
            android.content.Intent(RuntimeEnvironment.getApplication(), c).putExtra("item", email).putExtra("FORGOT_PASSWORD", forgot)
        ).setup().get()
    }

    /** What the web editor's script hands to the `Android` bridge. */
    fun editorEvent(event: String, params: JSONObject = JSONObject()) =
        com.dorderio.app.utilities.editor.EditorWebViewer.EditorJsInterface().trigger(JSONObject().put("event", event).put("params", params).toString())

    /** A tap on the row of [screen]'s item at [index], its list laid out as on a phone's screen. */
    fun tapItem(screen: com.dorderio.core.base.recycler.Recycler<*>, index: Int) {
        // A -1 from indexOfFirst fails here with the list's items.
        check(index >= 0) { "no such item in ${screen.items}" }
        val list = screen.recyclerView
        // Scrolling to the row before an exact 1080x1920 measure and layout lays out rows around
        // the target, so its view holder exists even far down the list.
        list.scrollToPosition(screen.toAdapterPosition(index))
        list.requestLayout()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // On failure the message lists the adapter position and height of every laid-out child,
        // plus the item count and layout manager.
        checkNotNull(list.findViewHolderForAdapterPosition(screen.toAdapterPosition(index))) { "no row ${screen.toAdapterPosition(index)} of ${list.adapter?.itemCount} (${(0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) to list.getChildAt(it).height }} shown, ${list.layoutManager})" }.itemView.performClick()
    }

    /**
     * The projects tab of the home screen, where a tap on the row of [design] opens it in the editor; unless [loaded]
     * is false, the editor's page then reports the design loaded.
     */
    fun editorFromProjects(design: JSONObject, loaded: Boolean = true): com.dorderio.app.activity.main.DesignEditorActivity {
        val home = org.robolectric.Robolectric.buildActivity(com.dorderio.app.activity.main.MainActivity::class.java).setup().get()
        home.findViewById<com.dorderio.app.widget.AHBottomNavigation>(com.dorderio.certificates.R.id.bottomNavigation)
            .getViewAtPosition(com.dorderio.app.BottomTab.PROJECTS.displayIndex)!!.performClick()
        var projects: com.dorderio.app.fragments.UserProjects? = null
        // The row index of the project whose encoded_id matches the design, or -1 while the
        // fragment or item is not there yet.
        val row = { projects?.items?.indexOfFirst { (it as? com.dorderio.app.model.Project)?.encodedId == design.getString("encoded_id") } ?: -1 }
        // The fragment is looked up again on every poll, because the tab switch installs it
        // asynchronously.
        check(waitFor { projects = home.supportFragmentManager.findFragmentById(com.dorderio.certificates.R.id.container) as? com.dorderio.app.fragments.UserProjects; row() >= 0 })
        tapItem(projects!!, row())
        val editor = org.robolectric.Robolectric.buildActivity(com.dorderio.app.activity.main.DesignEditorActivity::class.java, nextStarted(home)).setup().get()
        if (loaded) {
            // Sends the page's editor.loaded event with the design id as a string.
            editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
            // Gives the editor up to one second to mark itself loaded; the result is not checked.
            waitFor(1000) { editor.isEditorLoaded }
        }
        return editor
    }

    /** As on a device, the public Download folder lies in the external storage that the app's file provider shares (the host keeps them apart). */
    fun downloadsInExternalStorage() {
        // Makes the external storage root the parent of the public Download folder, so downloaded
        // files sit under the storage the provider shares.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment.getExternalStoragePublicDirectory("Download").parentFile!!.toPath())
        // (the provider keeps the folders it first saw for the whole JVM, and each test here has its own)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Print from the editor of [design], opened from the projects tab: the options step's Next, the print checks (images
     * and bleed skipped) and the proof, which the stand-in renders and the device's download manager fetches; looked at
     * and approved, it opens the delivery step, whose intent this gives.
     */
    fun deliveryFromProjects(design: JSONObject): android.content.Intent {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        downloadsInExternalStorage()
        val editor = editorFromProjects(design)
        // Print saves the page (the page answers "editor.page.saved"); the options step makes the order, Next goes back to the editor
        editor.findViewById<View>(com.dorderio.certificates.R.id.bPrintP).performClick()
        // Answers the page save that Print requests, so the editor moves on to the options step.
        editorEvent("editor.page.saved")
        val options = org.robolectric.Robolectric.buildActivity(com.dorderio.app.activity.main.OrderPrintActivity::class.java, nextStarted(editor)).setup().get()
        check(waitFor { options.printOrder != null })
        // No number of copies is refused; 40 is stored on the order, then Next goes on
        val copies = options.findViewById<android.widget.TextView>(com.dorderio.certificates.R.id.etCopies)
        // Blank copies must show an error and start nothing. peekNextStartedActivity reads without
        // popping, so the later nextStarted still sees the real start.
        copies.text = ""
        options.findViewById<View>(com.dorderio.certificates.R.id.bNext).performClick()
        check(copies.error != null && shadowOf(options).peekNextStartedActivity() == null)
        copies.text = "40"
        options.findViewById<View>(com.dorderio.certificates.R.id.bNext).performClick()
        // The first Next with 40 stores the count on the order; the second Next starts the check
        // steps.
        check(waitFor { options.printOrder?.copies == 40 })
        options.findViewById<View>(com.dorderio.certificates.R.id.bNext).performClick()
        // The controller is kept, not just the activity, because the steps are read through
        // checks.get() as they change.
        val checks = org.robolectric.Robolectric.buildActivity(com.dorderio.app.activity.main.DesignEditorActivity::class.java, nextStarted(options)).setup()
        editorEvent("editor.loaded", JSONObject().put("book_id", design.get("id").toString()))
        // The resumed ScreenFragment showing the given step, or null.
        fun step(screen: com.dorderio.app.Screen) = checks.get().supportFragmentManager.fragments
            .firstOrNull { (it as? com.dorderio.core.fragment.ScreenFragment)?.screen == screen && it.isResumed }
        // Images then bleed, each waited for and then skipped in that order.
        for (screen in listOf(com.dorderio.app.Screen.PULL_OUT_PRINT_IMAGES, com.dorderio.app.Screen.PULL_OUT_PRINT_BLEED)) {
            check(waitFor { step(screen) != null }) { screen.name }
            checks.get().findViewById<View>(com.dorderio.certificates.R.id.bEditorActionSkip).performClick()
        }
        check(waitFor { step(com.dorderio.app.Screen.PULL_OUT_PRINT_PROOF) != null })
        val proof = step(com.dorderio.app.Screen.PULL_OUT_PRINT_PROOF)!!.requireView()

        // The proof step asks for the proof: the editor starts the download of its order's proof, which the device's download manager fetches
        var service: android.content.Intent? = null
        // Waits for the started service whose print_order extra contains this order's id, skipping
        // any other starts.
        check(waitFor { service = shadowOf(app).nextStartedService; service?.getStringExtra("print_order")?.contains(checks.get().printOrder!!.orderId!!) == true })
        // Built and started by hand, because Robolectric only records service starts.
        org.robolectric.Robolectric.buildService(com.dorderio.app.network.DownloadProjectService::class.java, service).create().startCommand(0, 1)
        val downloads = shadowOf(app.getSystemService(android.app.DownloadManager::class.java))
        // On timeout, the failure message is the proof step's status text.
        check(waitFor(30_000) { downloads.requestCount > 0 }) { proof.findViewById<android.widget.TextView>(com.dorderio.certificates.R.id.tvMessage).text }
        val request = shadowOf(downloads.getRequest(0))
        // Plays the download manager: fetches the proof bytes from the request URI, writes them to
        // the request's destination, marks the request successful and broadcasts completion with
        // its id to the app's package.
        val file = URL(request.uri.toString()).readBytes()
        java.io.File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(file)
        request.status = android.app.DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        check(waitFor { proof.findViewById<View>(com.dorderio.certificates.R.id.bContinue).isEnabled })
        // The status text must read exactly as the download-complete string once Continue is
        // enabled.
        check(proof.findViewById<android.widget.TextView>(com.dorderio.certificates.R.id.tvMessage).text.toString() == app.getString(com.dorderio.certificates.R.string.download_complete))

        // Satisfied, with the terms agreed: Continue waits for the proof to be looked at
        proof.findViewById<View>(com.dorderio.certificates.R.id.llSatisfied).performClick()
        proof.findViewById<View>(com.dorderio.certificates.R.id.llTerms).performClick()
        proof.findViewById<View>(com.dorderio.certificates.R.id.bContinue).performClick()
        // With the proof not yet viewed, Continue must start nothing within one second.
        check(nextStarted(checks.get(), 1000) == null)
        // "Review PDF proof" opens the downloaded proof in the device's viewer; shown there, the step counts it as reviewed
        proof.findViewById<View>(com.dorderio.certificates.R.id.bAction).performClick()
        val view = nextStarted(checks.get())!!
        // The viewer's content URI must yield exactly the downloaded bytes.
        check(view.action == android.content.Intent.ACTION_VIEW && app.contentResolver.openInputStream(view.data!!)!!.readBytes().contentEquals(file))
        val viewer = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java, view).setup()
        // One second of looper time with the viewer open lets the step record the review before
        // the viewer closes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        viewer.pause().stop().destroy()
        proof.findViewById<View>(com.dorderio.certificates.R.id.bContinue).performClick()
        // The delivery step's intent is the second start after Continue.
        return nextStarted(checks.get())!!
    }

    /** Finds the first RecyclerView under a view. */
    fun firstRecycler(v: View): RecyclerView? {
        if (v is RecyclerView) return v
        // Depth-first, in child order; returns the first match found, so nested lists come before
        // later siblings.
        if (v is ViewGroup) for (i in 0 until v.childCount) firstRecycler(v.getChildAt(i))?.let { return it }
        return null
    }
}
