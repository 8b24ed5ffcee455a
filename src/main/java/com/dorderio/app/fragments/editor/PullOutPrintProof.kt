/*
 * Shows the proof step of a print order as a pull-out panel: it asks for the proof PDF, shows
 * whether the proof is loading, ready or failed, and lets the user go on only after reviewing it
 * and ticking two boxes. Requests go out as a cmdCheckProof event, and answers come back through
 * onEventMainThread as download, failure or progress events. Those events set the shared fields
 * success, urlString, item and status, then call updateUi to redraw. success has three values:
 * null while loading, true when ready, false on failure. That state and the reviewed flag survive
 * recreation through the saved-instance bundle, and each redraw reports the content height to the
 * picker.
 */
package com.dorderio.app.fragments.editor

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import java.io.File
import app.billing2.Defaults
import app.model.PrintOrder
import app.model.UploadNotification
import com.dorderio.core.util.FragmentArgs.startActivityWithArgs as startActivityWith
import app.resources.EnvironmentConfig
import app.search.SelectableLinkMovement
import com.dorderio.core.util.getToolbarActivity
import helpers.fromHtml
import app.search.isAlive
import app.search.isHttpUrl
import app.search.setBackgroundTint
import app.util.ThemeUtils.getString
import app.util.getFragmentColor
import app.util.ThemeUtils.getFragmentColor
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.screenHeightCache
import com.dorderio.app.Screen
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isPrintAllowed
import com.dorderio.app.utilities.isPrintBlocked
import com.dorderio.app.utilities.openFile
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.PermissionUtils
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.putJson
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.ImageView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken

class PullOutPrintProof : ScreenFragment() {

    /** A view of this screen by id (for the Java click listeners). */
    fun findCachedView(id: Int): View? = view?.findViewById(id)
    override val screen = Screen.PULL_OUT_PRINT_PROOF

    /**
     * Last height sent with cmdSetPullOutPickerHeight. It starts at 0, so the first measured
     * height that isn't zero is always sent.
     */
    private var contentHeight = 0
    /**
     * Read from the arguments in onCreate, falling back to an empty PrintOrder when the argument
     * is missing. Its orderId filters download events.
     */
    private lateinit var order: PrintOrder
    private var mirrorEdges = false
    /**
     * Becomes true once the proof has been opened or the user has left the screen while a
     * downloaded file exists. continueWithProof refuses to continue until it is set.
     */
    private var reviewed = false
    private var success: Boolean? = null
    private var urlString: String? = null
    /**
     * Local path of the downloaded proof. reviewProof opens it as a File.
     */
    private var item: String? = null
    /**
     * Last progress or failure notification. Its statusMessage replaces the default loading text.
     */
    private var status: UploadNotification? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        order = arguments?.getFromBundle("argPrintOrder", OrderTypeToken()) ?: PrintOrder()
        mirrorEdges = arguments?.getBoolean("argPrintMirrorEdges") == true
        reviewed = savedInstanceState?.getBoolean("REVIEWED") == true
        // The key is only present when success was not null, because onSaveInstanceState removes
        // it for null. A missing key therefore restores the loading state.
        success = savedInstanceState?.takeIf { it.containsKey("SUCCESS") }?.getBoolean("SUCCESS") ?: success
        urlString = savedInstanceState?.getString("argUrlString")
        item = savedInstanceState?.getString("item")
        status = savedInstanceState?.getFromBundle("STATUS", StatusTypeToken())
    }

    override fun getLayoutId(): Int = R.layout.fragment_pull_out_print_proof

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("REVIEWED", reviewed)

        // Keys are removed for null values so that a stale entry from an earlier save can't bring
        // back an old result.
        success?.let { outState.putBoolean("SUCCESS", it) } ?: outState.remove("SUCCESS")
        urlString?.let { outState.putString("argUrlString", it) } ?: outState.remove("argUrlString")
        item?.let { outState.putString("item", it) } ?: outState.remove("item")
        status?.let { outState.putJson("STATUS", it) } ?: outState.remove("STATUS")
    }

    override fun onStop() {
        // Leaving the screen while a downloaded file exists counts as having reviewed it, for
        // example when openFile starts another app.
        if (success == true && item != null)
            reviewed = true

        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request code 9002 is the storage permission asked for by checkProof.
        if (requestCode == 9002) {
            // Denial switches to the failure state, whose Retry button calls checkProof and asks
            // again.
            if (PermissionUtils.isDenied(grantResults)) {
                success = false
                updateUi()
                showFragmentToast(formatString(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, Defaults.appName))
            } else if (grantResults.isNotEmpty()) {
                success = null
                updateUi()
                checkProof()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9002 && resultCode == Activity.RESULT_OK)
            Event("cmdCancelPrintFlow").post(0L)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Fills the step label, using 3 for both the current and the total step when the arguments
        // don't give them.
        requireView().findViewById<TextView>(R.id.tvStep).text = formatString(R.string.step_d1_of_d2, arguments?.getInt("argPrintStepCurrent", 3) ?: 3, arguments?.getInt("argPrintStepTotal", 3) ?: 3)
        requireView().findViewById<TextView>(R.id.tvTerms).run {
            // The terms text links to the print-order terms page under the configured website URL.
            // Tapping a link opens it in WebContainerActivity, and nothing happens if the fragment
            // has no context.
            text = formatString(R.string.i_agree_to_the_s_terms_of_use, "${EnvironmentConfig.getWebsiteUrl()}legal/print-order-terms/?app=1").fromHtml()

            SelectableLinkMovement.instance.applySelectableLinks(this) {
                startActivityWith(context ?: return@applySelectableLinks Unit, WebContainerActivity::class.java, "text" to it)
            }
        }

        // Tapping anywhere on a row toggles its checkbox, not just on the box itself.
        requireView().findViewById<View>(R.id.llSatisfied).setOnClickListener { view?.findViewById<CheckBox>(R.id.cbSatisfied)?.toggle() }
        requireView().findViewById<View>(R.id.llTerms).setOnClickListener { view?.findViewById<CheckBox>(R.id.cbTerms)?.toggle() }
        requireView().findViewById<Button>(R.id.bContinue).setOnClickListener { continueWithProof() }

        updateUi()

        // The proof is only requested on first creation. After recreation the saved state is
        // shown, and any answer comes back through the events.
        if (success == null && savedInstanceState == null)
            checkProof()
    }

    /**
     * Subclassing TypeToken keeps the generic type so Gson can rebuild the object from the bundle
     * JSON.
     */
    class StatusTypeToken : TypeToken<UploadNotification>()

    class OrderTypeToken : TypeToken<PrintOrder>()

    /**
     * Running pulse animators keyed by view id, so that a new pulse can cancel the old one on the
     * same view.
     */
    private val animators = SparseArray<Animator>()

    @SuppressLint("SetTextI18n")
    private fun updateUi() {
        view?.findViewById<View>(R.id.progressLoading)?.setVisibilityAnimated(if (success == null) View.VISIBLE else View.GONE)
        if (success != null)
            /**
             * With a result present, the spinner is also hidden immediately, besides the animated
             * visibility call.
             */
            view?.findViewById<View>(R.id.progressLoading)?.visibility = View.GONE

        view?.findViewById<RelativeLayout>(R.id.rlStatus)?.setBackgroundResource(when (success) {
            true -> {
                view?.findViewById<View>(R.id.ivIcon)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.rlTerms)?.visibility = View.VISIBLE
                view?.findViewById<Button>(R.id.bAction)?.run {
                    visibility = View.VISIBLE
                    setText(R.string.review_pdf_proof)
                    setOnClickListener { reviewProof() }
                }
                // Example: a premium user whose proof arrives sees "finished" rather than
                // "download complete".
                view?.findViewById<TextView>(R.id.tvMessage)?.setText(if (needsProcessing()) R.string.finished else R.string.download_complete)
                view?.findViewById<ImageView>(R.id.ivIcon)?.run {
                    setBackgroundTint(getFragmentColor(R.color.green))
                    setImageResource(R.drawable.ic_done_24dp)
                }

                view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                    isEnabled = true
                    // On success, tvTerms takes the whole color list of tvSatisfied. The other
                    // branches give it only the non-checkable color.
                    view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors)
                }

                view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = true
                view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = true

                view?.findViewById<Button>(R.id.bContinue)?.isEnabled = true

                R.drawable.rectangle_success_rounded
            }
            false -> {
                view?.findViewById<View>(R.id.ivIcon)?.visibility = View.VISIBLE
                view?.findViewById<Button>(R.id.bAction)?.run {
                    visibility = View.VISIBLE
                    setText(R.string.retry)
                    setOnClickListener { checkProof() }
                }
                view?.findViewById<TextView>(R.id.tvMessage)?.setText(formatString(if (needsProcessing()) R.string.failed_to_process_s else R.string.failed_to_download_s, "PDF"))
                view?.findViewById<ImageView>(R.id.ivIcon)?.run {
                    setBackgroundTint(getFragmentColor(R.color.error))
                    setImageResource(R.drawable.ic_exclamation_24dp)
                }

                view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                    isEnabled = false
                    view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), textColors.defaultColor))
                }

                view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = false
                view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = false

                view?.findViewById<Button>(R.id.bContinue)?.isEnabled = false

                R.drawable.rectangle_failure_rounded
            }
            else -> {
                view?.findViewById<View>(R.id.ivIcon)?.visibility = View.GONE
                view?.findViewById<Button>(R.id.bAction)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tvMessage)?.text =
                        status?.statusMessage ?: if (needsProcessing()) getString(R.string.preparing_file) else buildString {
                            append(getString(R.string.preparing_file)).append('\n').append(getString(R.string.check_your_notifications_for_requested_download))
                        }

                view?.findViewById<TextView>(R.id.tvSatisfied)?.run {
                    isEnabled = false
                    view?.findViewById<TextView>(R.id.tvTerms)?.setTextColor(textColors.getColorForState(intArrayOf(-android.R.attr.state_checkable), textColors.defaultColor))
                }

                view?.findViewById<CheckBox>(R.id.cbSatisfied)?.isEnabled = false
                view?.findViewById<CheckBox>(R.id.cbTerms)?.isEnabled = false

                view?.findViewById<Button>(R.id.bContinue)?.isEnabled = false

                R.drawable.rectangle_neutral_rounded
            }
        })

        // Tell the pull-out picker how tall the content now is
        if (success != null || status != null) {
            // With a result or status present, the height is read after a 100 ms delay rather than
            // on layout. The event is only sent when the height differs from contentHeight, so
            // unchanged redraws send nothing.
            runDelayed(100L) {
                view?.findViewById<RelativeLayout>(R.id.rlContent)?.height?.let { height ->
                    if (height != contentHeight) {
                        contentHeight = height
                        Event("cmdSetPullOutPickerHeight", height).post()
                    }
                }
            }
        } else {
            view?.findViewById<RelativeLayout>(R.id.rlContent)?.onLaidOut(this) {
                if (it.height != contentHeight) {
                    contentHeight = it.height
                    Event("cmdSetPullOutPickerHeight", it.height).post()
                }
            }
        }
    }

    /** Whether the proof is prepared remotely instead of being downloaded to the device. */
    private fun needsProcessing() =
            isPremiumUser || order.project?.parsedPdf == true && isPrintAllowed && !isPrintBlocked

    // Points the user at whatever still stops the order from continuing
    private fun continueWithProof() {
        val cbSatisfied = view?.findViewById<CheckBox>(R.id.cbSatisfied)
        val cbTerms = view?.findViewById<CheckBox>(R.id.cbTerms)
        // The checks run in a fixed order, and only the first unmet one pulses: first the review
        // button, then the satisfied box, then the terms box. The approval event, carrying
        // urlString, is sent only when all three pass.
        when {
            !reviewed -> view?.findViewById<Button>(R.id.bAction)?.let { pulseButton(it, this) }
            cbSatisfied?.isChecked != true -> cbSatisfied?.let { pulseButton(it, this) }
            cbTerms?.isChecked != true -> cbTerms?.let { pulseButton(it, this) }
            else -> Event("cmdPrintProofApproved", urlString).post()
        }
    }

    private fun reviewProof() {
        // Snapshot taken before the proof is opened, compared again one second later.
        val originallyRunningActivities = screenHeightCache
        // The downloaded proof opens in a viewer; a proof processed on the server opens in ViewerActivity
        val file = item
        val url = urlString
        if (file != null)
            activity?.let { openFile(it, File(file)) }
        else if (url != null && needsProcessing()) {
            // This path marks the proof reviewed at once and returns, so the delayed check below
            // never runs for it.
            startActivityWith(context ?: return, ViewerActivity::class.java, "argProject" to Project.fromUrl(url).toJsonString(), "argHideImport" to true, "argPrintOrder" to true)
            reviewed = true
            return
        } else
            checkProof()
        // Once another activity showed the proof, count it as reviewed
        runDelayed(1000L) {
            if (screenHeightCache != originallyRunningActivities && success == true && item != null)
                reviewed = true
        }
    }

    private fun checkProof() {
        // Remote processing needs no storage permission. Otherwise nothing is sent when
        // ensurePermissions returns false, and onRequestPermissionsResult calls checkProof again
        // once the permission is granted.
        if (needsProcessing() || PermissionUtils.ensurePermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 9002)) {
            Event(
                    "cmdCheckProof",
                    urlString,
                    mirrorEdges = mirrorEdges
            ).post()
        }
    }

    @SuppressLint("SetTextI18n")
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdPrintPdfDownloaded" -> {
                // Only a payload with the same orderId as this screen's order is accepted, so
                // results for another order are ignored.
                if (isAlive && (event.payload as? PrintOrder)?.orderId == order.orderId) {
                    Event("cmdPrintPullOutPickerStillAlive").post(0L)
                    success = true
                    urlString = event.text
                    item = event.description
                    updateUi()
                    // A proof that arrives while the toolbar activity isn't resumed counts as
                    // reviewed at once.
                    if (getToolbarActivity()?.isResumed != true)
                        reviewed = true
                }
            }
            "cmdPrintPdfDownloadFail" -> if (isAlive) {
                Event("cmdPrintPullOutPickerStillAlive").post(0L)
                success = false

                // The payload is stored as status even when it is null. isWebLink is true only for
                // a non-null notification with an http URL, which makes status!! below non-null.
                val isWebLink = (event.payload as? UploadNotification).let {
                    status = it
                    val uri = it?.uri
                    uri != null && uri.isHttpUrl
                }
                urlString = if (isWebLink) status!!.uri else event.text
                if (status != null) {
                    updateUi()
                    // A failure whose action is CONTACT shows an indefinite error snackbar. Its
                    // Help action opens the feedback form tagged with reason download_timeout.
                    if (status?.action == FileAction.CONTACT) {
                        showSnackbar(status!!.status, Snackbar.LENGTH_INDEFINITE, getFragmentColor(R.color.error), getString(R.string.help)) {
                            activity?.showFeedbackForm(metaCustomizer = { it.put("reason", "download_timeout") })
                        }
                    }
                } else {
                    // A failure with no notification payload is treated as a cancelled request and
                    // closes the screen.
                    showFragmentToastRes(R.string.request_cancelled)
                    goBack()
                }
            }
            "cmdPrintPdfDownloadProgress" -> if (isAlive) {
                Event("cmdPrintPullOutPickerStillAlive").post(0L)
                // Progress always returns to the loading state and replaces status, even after an
                // earlier result.
                success = null
                status = event.payload as? UploadNotification
                updateUi()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /** Briefly scales the button up and back to draw attention to it. */
        @JvmStatic
        fun pulseButton(button: Button, proof: PullOutPrintProof) {
            proof.animators[button.id]?.run {
                cancel()
                button.scaleX = 1f
                button.scaleY = 1f
            }
            // Scales the view to 1.2 over 200 ms, then reverses once, for about 400 ms in total.
            // Before that, any running pulse on the same id is cancelled and the scale is reset to
            // 1, so repeated taps don't stack the growth.
            ObjectAnimator.ofPropertyValuesHolder(button, PropertyValuesHolder.ofFloat("scaleX", 1.2f), PropertyValuesHolder.ofFloat("scaleY", 1.2f)).apply {
                duration = 200L
                repeatCount = 1
                repeatMode = ObjectAnimator.REVERSE
                proof.animators.put(button.id, this)
                start()
            }
        }
    }
}
