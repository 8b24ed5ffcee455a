@file:JvmName("SupportKt")

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.billing2.Defaults
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import com.dorderio.app.model.Country
import com.dorderio.app.model.Project
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.rm3l.maoni.Maoni
import org.rm3l.maoni.common.contract.Handler
import org.rm3l.maoni.common.model.Feedback
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference

/*
 * The support channel: the feedback form (Maoni), the "contact us" dialogs that lead to it, and
 * the ticket that a sent form becomes (support/tickets on the API host, with the attachments
 * uploaded to S3 by SubmitFeedbackWork).
 */

/** Keys of the feedback data that the form fills itself and callers may not override. */
val reservedFeedbackKeys = setOf("email", "account_email", "comment", "subject", "type", "app", "device")

/** Cancellation times of the purchase flow, kept to tell repeated cancellations apart. */
private val lastCancelledTimes = ArrayList<Long>()

/** The feedback form that is open now, so a flow can close it again. */
private var openForm: WeakReference<MaoniHandler>? = null

/**
 * Opens the feedback form. The data callbacks (whatever name the caller gives them) fill the JSON
 * sent with the ticket; [support] picks the subject; logs are attached when asked for.
 */
fun Activity.showFeedbackForm(
    support: Support = Support.LIVE_BUG,
    includeLogs: Boolean = false,
    attachment: File? = null,
    email: String? = null,
    name: String? = null,
    includeScreenshot: Boolean = includeLogs,
    // Other names callers give the log flag
    log: Boolean = false,
    includeDiagnostics: Boolean = false,
    attachLogs: Boolean = false,
    includeReport: Boolean = false,
    forceContact: Boolean = false,
    forceGain: Boolean = false,
    showAllProjectsToAdd: Boolean = false,
    // Other names callers give the data callback
    data: ((JSONObject) -> Unit)? = null,
    logData: ((JSONObject) -> Unit)? = null,
    jsonData: ((JSONObject) -> Unit)? = null,
    dataSetter: ((JSONObject) -> Unit)? = null,
    extraInfo: ((JSONObject) -> Unit)? = null,
    unlockLogger: ((JSONObject) -> Unit)? = null,
    populate: ((JSONObject) -> Unit)? = null,
    appendData: ((JSONObject) -> Unit)? = null,
    reason: ((JSONObject) -> Unit)? = null,
    metaCustomizer: ((JSONObject) -> Unit)? = null,
    augmentPayload: ((JSONObject) -> Unit)? = null,
    otherJsonData: ((JSONObject) -> Unit)? = null,
    func: ((JSONObject) -> Unit)? = null,
    contactCallback: ((JSONObject) -> Unit)? = null,
    // Runs once the form is shown
    onLoaded: (() -> Unit)? = null,
    callback: ((JSONObject) -> Unit)? = null
) {
    // Every callback writes into this one object before the form opens, so the data is fixed at
    // this point. They run in the listed order, callback first, so a later one overwrites a key an
    // earlier one put.
    val joData = JSONObject()
    listOfNotNull(
        callback, data, logData, jsonData, dataSetter, extraInfo, unlockLogger, populate, appendData, reason,
        metaCustomizer, augmentPayload, otherJsonData, func, contactCallback
    ).forEach { it(joData) }
    // Any of the log aliases turns on log capturing, and so do forceContact and forceGain.
    val logs = includeLogs || log || includeDiagnostics || attachLogs || includeReport || forceContact || forceGain
    val handler = MaoniHandler(this, support, joData, email, name, attachment, showAllProjectsToAdd, onLoaded)
    // This replaces any earlier form, so closeFeedbackForm can no longer reach the previous one.
    openForm = WeakReference(handler)

    // The authority must match the FileProvider declared for the package, or sharing the
    // screenshot and log files fails.
    Maoni.Builder(this, "$packageName.fileprovider")
        .withWindowTitle(getString(support.subjectId))
        .withExtraLayout(R.layout.feedback_extra)
        .withLogsCapturingFeature(logs)
        .withScreenCapturingFeature(includeScreenshot || logs)
        .withHandler(handler)
        .build()
        .start(this)
}

/** The form opened from a payment error: reason, status and result of the failed calls. */
fun Activity.showFeedbackForm(reason: String, status: Int, result: Any?, unlockStatus: Int?, unlockResult: Any?) =
    showFeedbackForm(Support.PURCHASE, true) {
        // org.json drops a key whose value is null, so http_result is absent when result is null.
        it.put("reason", reason).put("http_status", status).put("http_result", result?.toString())
        // The unlock fields are added only when the unlock call has a status or result.
        unlockStatus?.let { s -> it.put("unlock_http_status", s) }
        unlockResult?.let { r -> it.put("unlock_http_result", r.toString()) }
    }

@JvmName("showFeedbackFormFor")
fun showFeedbackForm(activity: Activity?, support: Support = Support.LIVE_BUG, logData: ((JSONObject) -> Unit)? = null) {
    activity?.showFeedbackForm(support, logData = logData)
}

/** For Java callers: each set bit of [defaults] leaves the argument at that position to its default. */
@JvmName("showFeedbackForm")
fun showFeedbackFormWithDefaults(
    activity: Activity, support: Support?, includeLogs: Boolean, attachment: File?, email: String?, name: String?,
    includeScreenshot: Boolean, callback: ((JSONObject) -> Unit)?, defaults: Int
) = activity.showFeedbackForm(
    support?.takeIf { defaults and 1 == 0 } ?: Support.LIVE_BUG,
    includeLogs && defaults and 2 == 0,
    attachment?.takeIf { defaults and 4 == 0 },
    email?.takeIf { defaults and 8 == 0 },
    name?.takeIf { defaults and 16 == 0 },
    if (defaults and 32 == 0) includeScreenshot else includeLogs && defaults and 2 == 0,
    callback = callback?.takeIf { defaults and 64 == 0 }
)

/** Closes the feedback form opened by [showFeedbackForm], if it is still open. */
fun closeFeedbackForm() {
    // The weak reference may already be cleared. The slot is emptied either way.
    openForm?.get()?.close()
    openForm = null
}

/** Opens the feedback form with one reason and an error attached. */
fun Activity.contactSupport(
    support: Support = Support.LIVE_BUG,
    includeLogs: Boolean = true,
    withConsent: Boolean = false,
    callback: ((JSONObject) -> Unit)? = null
) = showFeedbackForm(support, includeLogs || withConsent, callback = callback)

fun Activity.contactSupport(reason: String, throwable: Throwable? = null) =
    showFeedbackForm(func = ContactErrorJson(reason, throwable))

@JvmName("contactSupportFor")
fun contactSupport(activity: Activity?, reason: String? = null, throwable: Throwable? = null) {
    // A missing reason is sent as "unknown". The dialog paths use "unknown_error" instead.
    activity?.showFeedbackForm(func = ContactErrorJson(reason ?: "unknown", throwable))
}

/** For Java callers (see [showFeedbackFormWithDefaults]). */
@JvmName("contactSupport")
fun contactSupportWithDefaults(
    activity: Activity, reason: String?, throwable: Throwable?, messageRes: Int, a: Any?, b: Any?, c: Any?, defaults: Int
) = contactSupport(activity, reason?.takeIf { defaults and 1 == 0 }, throwable?.takeIf { defaults and 2 == 0 })

/** Reports an error through the feedback form. */
fun Activity.reportError(reason: String, throwable: Throwable? = null) = showContactErrorDialog(reason, throwable)

/**
 * Bit 1 of defaults drops reason and bit 2 drops throwable. For example, defaults = 3 sends
 * "unknown_error" with no error.
 */
@JvmName("reportError")
fun reportErrorWithDefaults(
    activity: Activity, reason: String?, throwable: Throwable?, messageRes: Int, a: Any?, b: Any?, c: Any?, defaults: Int
) = activity.showContactErrorDialog(reason?.takeIf { defaults and 1 == 0 } ?: "unknown_error", throwable?.takeIf { defaults and 2 == 0 })

/** Same as [contactSupport] with a data callback. */
fun Activity.reportSupport(callback: (JSONObject) -> Unit) = showFeedbackForm(Support.LIVE_BUG, true, callback = callback)

/** Opens the form for one reason, from a screen that has no other way to recover. */
fun openSupport(activity: Activity?, reason: String) {
    activity?.showFeedbackForm(func = ContactErrorJson(reason, null))
}

fun Activity.reportProblem(reason: String) = openSupport(this, reason)

/**
 * Tells the user something failed and offers to contact support, which opens the feedback form
 * with the reason and error.
 */
fun Activity.showContactErrorDialog(
    reason: String? = null,
    error: Throwable? = null,
    message: String? = null,
    @androidx.annotation.StringRes messageRes: Int = 0,
    // Other names callers give the error
    t: Throwable? = null,
    e: Throwable? = null,
    ex: Throwable? = null,
    th: Throwable? = null,
    exception: Throwable? = null,
    // Other names callers give the message
    errorMessage: String? = null,
    @androidx.annotation.StringRes errorRes: Int = 0,
    // Actions: retry, and a custom contact action
    retryButtonAction: (() -> Unit)? = null,
    onAction3: (() -> Unit)? = null,
    action: (() -> Unit)? = null,
    onContact: (() -> Unit)? = null
) {
    // The first non-null alias wins, in this order, and the rest are ignored.
    val throwable = error ?: t ?: e ?: ex ?: th ?: exception
    // Without a reason the error's class name is the key, for example "IOException".
    val key = reason ?: throwable?.javaClass?.simpleName ?: "unknown_error"
    // A value of 0 means no resource. messageRes wins over errorRes.
    val res = messageRes.takeIf { it != 0 } ?: errorRes.takeIf { it != 0 }
    // An explicit text wins over a resource. The resource gets the support email as its format
    // argument.
    val text = message ?: errorMessage
        ?: res?.let { getString(it, Defaults.supportEmail) }
        ?: getString(R.string.something_went_wrong_please_contact_s, Defaults.supportEmail)
    // A caller's action replaces the form entirely, so key and throwable are then not sent
    // anywhere.
    val contact = action ?: onAction3 ?: onContact ?: ContactErrorFormOpener(this, key, throwable)
    AlertDialog.Builder(this)
        .setMessage(text)
        .setPositiveButton(getString(R.string.contact_s, Defaults.supportEmail)) { _, _ -> contact() }
        .apply {
            // The retry button appears only when a retry action is given.
            if (retryButtonAction != null)
                setNeutralButton(R.string.retry) { _, _ -> retryButtonAction() }
        }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/** A contact dialog whose reason is worked out only when it is shown. */
fun Activity.showContactErrorDialog(message: String? = null, reason: () -> String) =
    showContactErrorDialog(reason(), message = message)

fun Activity.showContactErrorDialog(reason: String, @androidx.annotation.StringRes messageRes: Int) =
    showContactErrorDialog(reason, null, null, messageRes)

fun Activity.showContactErrorDialog(throwable: Throwable) = showContactErrorDialog(null, throwable)

@JvmName("showContactErrorDialogFor")
fun showContactErrorDialog(activity: Activity, error: Throwable? = null, reason: String? = null) =
    activity.showContactErrorDialog(reason, error)

/** For Java callers (see [showFeedbackFormWithDefaults]). */
@JvmName("showContactErrorDialog")
fun showContactErrorDialogWithDefaults(
    activity: Activity, reason: String?, error: Throwable?, messageRes: Int, a: Any?, b: Any?, c: Any?, defaults: Int
) = activity.showContactErrorDialog(
    reason?.takeIf { defaults and 1 == 0 }, error?.takeIf { defaults and 2 == 0 },
    messageRes = if (defaults and 4 == 0) messageRes else 0
)

/**
 * Suggests contacting support after a failure that may pass (a busy server, no connection): OK,
 * or contact, which opens the feedback form for [reason] unless the caller gives its own action.
 */
fun Activity.showSuggestContactDialog(
    reason: String? = null,
    message: String? = null,
    // Other names callers give the contact action
    action: (() -> Unit)? = null,
    resolution: (() -> Unit)? = null,
    onAction1: (() -> Unit)? = null,
    callback2: (() -> Unit)? = null,
    onIgnore: (() -> Unit)? = null,
    onContact: (() -> Unit)? = null
) {
    // onIgnore is not a contact alias. It runs from OK.
    val contact = action ?: resolution ?: onAction1 ?: callback2 ?: onContact
        ?: SuggestContactFeedbackAction(this, reason ?: "unknown")
    AlertDialog.Builder(this)
        .setMessage(message ?: getString(R.string.we_could_not_process_your_request_at_this_time))
        .setPositiveButton(android.R.string.ok) { _, _ -> onIgnore?.invoke() }
        .setNeutralButton(getString(R.string.contact_s, Defaults.supportEmail)) { _, _ -> contact() }
        .show()
}

fun Activity.showSuggestContactDialog(reason: String? = null, onContact: () -> Unit) =
    showSuggestContactDialog(reason, null, onContact = onContact)

/** A request failed in a way support should see: the contact dialog for [reason], with [exception]. */
fun Activity.showSupportError(reason: String = "unknown_error", exception: Throwable? = null) =
    showContactErrorDialog(reason, exception)

/** After a sign-in failure: a dialog that lets the user send the details of the failure to support. */
fun showSignInSupportDialog(
    activity: Activity,
    reason: String,
    title: String,
    onDismiss: (() -> Unit)?,
    report: (JSONObject) -> Unit
) {
    // The dismiss listener also fires when the user picks contact, so onDismiss runs before the
    // form is used.
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(activity.getString(R.string.something_went_wrong_please_contact_s, Defaults.supportEmail))
        .setPositiveButton(android.R.string.ok, null)
        .setNeutralButton(activity.getString(R.string.contact_s, Defaults.supportEmail)) { _, _ ->
            activity.showFeedbackForm(Support.LIVE_BUG, true) {
                // The reason goes in first, so report can overwrite it.
                it.put("reason", reason)
                report(it)
            }
        }
        .setOnDismissListener { onDismiss?.invoke() }
        .show()
}

/** Offers support after a failed purchase: the form with the purchase attached. */
fun Activity.offerSupport(reason: String, data: ((JSONObject) -> Unit)? = null) =
    showSuggestContactDialog(reason, onContact = { showFeedbackForm(Support.PURCHASE, true) { it.put("reason", reason); data?.invoke(it) } })

/** Forgets the cancellations of the purchase flow seen so far. */
fun initLastCancelledTimes() {
    // This locks the list itself, the same lock recordCancellation takes.
    synchronized(lastCancelledTimes) { lastCancelledTimes.clear() }
}

/** Records one cancellation; true when the user cancelled more than once within a minute. */
fun recordCancellation(): Boolean = synchronized(lastCancelledTimes) {
    // Wall-clock time is used here. Entries more than 60 000 ms older than now are dropped before
    // adding.
    val now = System.currentTimeMillis()
    lastCancelledTimes.removeAll { now - it > 60_000L }
    lastCancelledTimes += now
    // Cancels at 0 s and 45 s give true. Cancels at 0 s and 61 s give false, because the first is
    // pruned.
    lastCancelledTimes.size > 1
}

/**
 * Sends a report about a PDF (failed import, bad result) to the bug tracker; when that fails the
 * report is offered by email instead (SendPdfResponse).
 */
fun Activity.sendPdfReport(message: String, vararg tags: String, onSuccess: () -> Unit) {
    // Any other activity returns silently, and onSuccess never runs.
    val activity = this as? ToolbarActivity ?: return
    val joData = JSONObject()
        .put("tags", JSONArray(tags.toList()))
        .put("email", prefs(null).getString("user_email", "") ?: "")
        .put("user_id", com.dorderio.app.utilities.userId)
    val subject = "${appName()} PDF report"
    val body = JSONObject().put("title", subject).put("description", message).put("data", joData)
    // The toast is shown before the request starts, not on its result.
    activity.showToastRes(R.string.processing)
    FirestarterK<Any>(
        activity, "newadmin/bugtracker", body.toString().toRequestBody("application/json".toMediaType()),
        EnvironmentConfig.getApiUrl(), returnBodyOnError = true,
        completion = SendPdfResponse(activity, onSuccess, message, joData, subject)
    )
}

/** Where the rolling feedback logs are written: two files, "%g" standing for their index. */
fun getFeedbackHtmlPath(context: Context): String =
    File(File(context.cacheDir, "feedback").apply { mkdirs() }, "feedback_%g.html").path

/** The ticket of a sent form: the note with all its data, or the fallback when there is no ticket. */
fun Context.submitNoteOrFallback(
    ticketId: String, joData: JSONObject, joParams: JSONObject, description: String, type: Support,
    subject: String, comment: String, sendFallbackToPremium: Boolean
) {
    // Copying joParams through its string keeps note and data out of the caller's object.
    FirestarterK<JSONObject>(
        this, "support/tickets/$ticketId/notes",
        JSONObject(joParams.toString()).put("note", description).put("data", joData).toJsonBody(),
        EnvironmentConfig.getApiUrl(), returnBodyOnError = true
    ) { response ->
        if (response.status >= 300)
            // Any status of 300 or above, error bodies included, sends the feedback by the
            // fallback instead.
            submitFallback(joData, joParams, type, subject, comment, sendFallbackToPremium)
    }
}

/** Adds one line to the ticket; used for late attachments and fallbacks. */
fun submitNote(context: Context, ticketId: String?, json: JSONObject, joParams: JSONObject, text: String, support: Support, subscribed: Boolean) {
    // Without a ticket the text goes straight to the fallback, used as both subject source and
    // comment.
    if (ticketId != null)
        context.submitNoteOrFallback(ticketId, json, joParams, text, support, context.getString(support.subjectId), text, subscribed)
    else
        context.submitFallback(json, joParams, support, context.getString(support.subjectId), text, subscribed)
}

/**
 * Sends the feedback without a ticket: to the support address of the plan (premium support for
 * subscribers), through the API's mail relay.
 */
fun Context.submitFallback(joData: JSONObject, joParams: JSONObject, type: Support, subject: String, comment: String, sendFallbackToPremium: Boolean) {
    // Subscribers' fallbacks go to the premium address, others to the general one.
    val to = getString(if (sendFallbackToPremium) R.string.premium_at_app_com else R.string.support_at_app_com)
    FirestarterK<JSONObject>(
        this, "support/fallback",
        JSONObject(joParams.toString())
            .put("to", to).put("subject", subject).put("comment", comment).put("type", type.name).put("data", joData)
            .toJsonBody(),
        EnvironmentConfig.getApiUrl()
    )
}

/**
 * The handler of the feedback form: adds the app's own fields (contact email, the claim country
 * for copyright reports), checks them, and sends the form as a support ticket.
 */
class MaoniHandler(
    context: Activity,
    private val support: Support,
    private val joData: JSONObject,
    private val email: String?,
    private val name: String?,
    private val attachment: File?,
    private val showAllProjectsToAdd: Boolean,
    // Runs once the form's views exist, before they are filled
    private val onLoaded: (() -> Unit)? = null
) : Handler {
    /**
     * A weak reference, so the handler kept in openForm does not hold the activity. It is cleared
     * on dismiss.
     */
    var contextRef: WeakReference<Context>? = WeakReference(context)
    var spinner: Spinner? = null
    var editText: EditText? = null
    private var etComment: EditText? = null
    private var rootView: WeakReference<View>? = null

    override fun onCreate(rootView: View, savedInstanceState: Bundle?) {
        this.rootView = WeakReference(rootView)
        val context = rootView.context
        // This runs before any field is filled.
        onLoaded?.invoke()
        // userTextField4 is consumed once: it is cleared even when email was given, so it never
        // prefills a later form.
        val prefilledEmail = email ?: Support.userTextField4
        Support.userTextField4 = null
        editText = rootView.findViewById<EditText?>(R.id.etEmail)?.apply {
            // The prefill order is the given email, userTextField4, the stored user_email, then an
            // empty field.
            setText(prefilledEmail ?: prefs(null).getString("user_email", "") ?: "")
            MaoniLaidOutListener(this@MaoniHandler)(this)
        }
        etComment = rootView.findViewById<EditText?>(org.rm3l.maoni.R.id.maoni_content)?.also {
            // The action is posted so it runs after the field is laid out.
            it.post(FeedbackLaidOutAction(this, it))
        }
        spinner = rootView.findViewById<Spinner?>(R.id.sClaimCountry)?.apply {
            visibility = if (support == Support.COPYRIGHT) View.VISIBLE else View.GONE
            if (support == Support.COPYRIGHT) {
                // The second choice is the known countryCode, or else the device locale's country.
                val claimCountryTypes = arrayOf(context.getString(R.string.worldwide), countryCode ?: systemLocale.country)
                adapter = ArrayAdapter(context, R.layout.item_spinner, claimCountryTypes)
                // The country is fetched only when countryCode is known.
                countryCode?.let { code -> context.fetchCountry(code, MaoniCountrySelected(claimCountryTypes, this@MaoniHandler)) }
            }
        }
    }

    override fun validateForm(rootView: View): Boolean {
        val comment = etComment?.text?.toString().orEmpty()
        // The trimmed text must be at least 10 characters. For example, "  help  " (4 characters)
        // fails, unless the support type has noMinCharacters.
        if (!support.noMinCharacters && comment.trim().length < 10) {
            etComment?.error = rootView.context.getString(R.string.please_describe_your_issue)
            return false
        }
        val address = editText?.text?.toString().orEmpty()
        // The email is checked only when the layout has the field.
        if (editText != null && !address.isValidEmail) {
            editText?.error = rootView.context.getString(R.string.please_enter_a_valid_email_address)
            return false
        }
        return true
    }

    override fun onDismiss() {
        // Once cleared, a late send returns false and the caret move is skipped.
        contextRef = null
        // This clears openForm only if it still points here, so a newer form stays closable.
        if (openForm?.get() === this) openForm = null
    }

    fun close() {
        (rootView?.get()?.context as? Activity)?.finish()
    }

    override fun onSendButtonClicked(feedback: Feedback): Boolean {
        val activity = contextRef?.get() as? Activity ?: return false
        val userEmail = prefs(null).getString("user_email", "") ?: ""
        // A blank field falls back to the stored user email.
        val contactEmail = editText?.text?.toString()?.trim().takeUnless { it.isNullOrEmpty() } ?: userEmail
        val comment = feedback.userComment?.toString().orEmpty()
        val subject = activity.getString(support.subjectId)
        // These puts change the shared joData at send time. Sending again overwrites the same
        // keys.
        spinner?.selectedItem?.let { joData.put("claim_country", it.toString()) }
        // customReport is consumed once, so it is not attached to the next ticket.
        Support.customReport?.let { joData.put("custom_report", it) }
        Support.customReport = null
        name?.let { joData.put("name", it) }
        // put replaces values, so app, version and device always overwrite whatever the callbacks
        // set.
        joData.put("app", appName()).put("version", "4.8.11").put("device", "${Build.MANUFACTURER} ${Build.MODEL} (${Build.VERSION.RELEASE})")
        val joParams = JSONObject().put("user_id", userId).put("environment", EnvironmentConfig.getEnvironmentName())
        // The body copies joParams, so joParams stays free of email and comment when it is reused
        // for notes and fallbacks.
        val body = JSONObject(joParams.toString())
            .put("email", contactEmail).put("subject", subject).put("comment", comment).put("type", support.name)
        val subscribed = hasActiveSubscription
        val prefs = prefs(null)
        FirestarterK<JSONObject>(
            activity, "support/tickets", body.toJsonBody(), EnvironmentConfig.getApiUrl(), returnBodyOnError = true,
            completion = SubmitFeedbackAction(
                activity, subscribed, support, joData, contactEmail, userEmail,
                feedback.screenshotFile?.takeIf { feedback.includeScreenshot }, feedback.logsFile?.takeIf { feedback.includeLogs } ?: attachment,
                null, false, prefs.getString("prefsKeyExternalPingUrl", null), false, prefs.getString("prefsKeyInternalPingUrl", null),
                false, false, false, joParams, subject, comment
            )
        )
        // Thanks are shown as soon as the request starts, whatever its result.
        activity.showToastRes(R.string.thanks_for_your_feedback)
        return true
    }
}

/** Moves the caret to the end of the email field once the form is laid out. */
internal class MaoniLaidOutDelayed(private val owner: MaoniHandler, private val editText: EditText) : () -> Unit {
    override fun invoke() {
        // This does nothing once the form is dismissed.
        if (owner.contextRef?.get() != null) editText.setSelection(editText.text?.length ?: 0)
    }
}

/** Stack trace of an error, for the data of a report. */
fun Throwable.errorText(): String = StringWriter().also { printStackTrace(PrintWriter(it)) }.toString()

/**
 * A null message becomes empty text. It is capped at 500 characters.
 */
fun errorText(message: String?): String = message.orEmpty().take(500)

/** An error, shortened to what a report field takes. */
fun String.toReportValue(): String = take(4000)

/**
 * The full stack trace is cut to 4000 characters.
 */
fun Throwable.toErrorValue(): String = errorText().toReportValue()

/**
 * Tells the user [reason] went wrong: "contact" opens the feedback form with the data that
 * [onContactSupport] adds; with [onContinue] the user may also carry on.
 */
fun Activity.showSupport(reason: String, onContinue: (() -> Unit)? = null, onContactSupport: (JSONObject) -> Unit) =
    showContactErrorDialog(reason, retryButtonAction = onContinue, onContact = {
        showFeedbackForm(Support.PURCHASE, true, callback = { onContactSupport(it.put("reason", reason)) })
    })
