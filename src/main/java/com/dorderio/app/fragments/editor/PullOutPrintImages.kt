/*
 * Shows the image-quality step of the print flow, using the tri-state imageQualityOk: null while
 * checking, true when passed and false when failed. On first view it posts cmdCheckImageQuality
 * for the first page unless a result already exists. onEventMainThread takes started and finished
 * events, updates the flag and calls updateUi. updateUi redraws the status box, icon and buttons
 * and reports the new content height. The flag survives recreation through the "PASSED" key, which
 * onSaveInstanceState writes and onCreate reads.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.view.Button
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken
import app.search.FragmentUtils
import helpers.TintUtils
import app.model.PrintOrder
import app.util.ThemeUtils

class PullOutPrintImages : ScreenFragment() {

    override val screen = Screen.PULL_OUT_PRINT_IMAGES

    lateinit var order: PrintOrder
    /**
     * null means unknown; onCreate may restore true or false from saved state, and that skips a
     * new check in onCreateView.
     */
    var imageQualityOk: Boolean? = null
    var pullOutHeight = 0

    class OrderTypeToken : TypeToken<PrintOrder>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvStep).text =
                ThemeUtils.formatString(
                        R.string.step_d1_of_d2,
                        arguments?.getInt("argPrintStepCurrent", 1) ?: 1,
                        arguments?.getInt("argPrintStepTotal", 3) ?: 3
                )

        /**
         * Runs before the check is posted, so a null flag shows the loading layout first.
         */
        updateUi()

        /**
         * After a restore with a saved result, no new check is sent and the stored outcome is
         * shown as it is.
         */
        if (imageQualityOk == null) {
            Event("cmdCheckImageQuality", pages = order.project!!.pages!!.first()).post(0)
        }

        requireView().findViewById<Button>(R.id.bSkip).setOnClickListener {
        }
    }

    fun updateUi() {
        view?.findViewById<View>(R.id.progressLoading)?.let {
            setVisibilityAnimated(if (imageQualityOk == null) View.VISIBLE else View.GONE, it)
        }
        // Once a result exists, the spinner is also set to GONE directly, not only through the
        // animated helper.
        if (imageQualityOk != null) view?.findViewById<View>(R.id.progressLoading)?.visibility = View.GONE

        view?.findViewById<RelativeLayout>(R.id.rlStatus)?.run {
            // The when yields the background drawable and sets the icon, buttons and message along
            // the way; for example, false gives the failure background, a visible Skip button and
            // Continue labelled with the fix string.
            setBackgroundResource(
                    when (imageQualityOk) {
                        null -> {
                            view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.INVISIBLE
                            view?.findViewById<Button>(R.id.bSkip)?.visibility = View.GONE
                            view?.findViewById<Button>(R.id.bContinue)?.visibility = View.INVISIBLE
                            view?.findViewById<TextView>(R.id.tvMessage)?.setText(R.string.loading)
                            R.drawable.rectangle_neutral_rounded
                        }
                        true -> {
                            view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.VISIBLE
                            view?.findViewById<Button>(R.id.bSkip)?.visibility = View.GONE
                            view?.findViewById<Button>(R.id.bContinue)?.visibility = View.VISIBLE
                            view?.findViewById<Button>(R.id.bContinue)?.setOnClickListener {
                            }
                            view?.findViewById<Button>(R.id.bContinue)?.setText(R.string.action_continue)
                            view?.findViewById<TextView>(R.id.tvMessage)?.setText(R.string.your_images_are_high_quality_and_will_look_clear_and_sharp_when_printed)
                            view?.findViewById<ImageView>(R.id.ivIcon)?.let {
                                TintUtils.tint(ThemeUtils.getFragmentColor(this@PullOutPrintImages, R.color.green), it)
                            }
                            view?.findViewById<ImageView>(R.id.ivIcon)?.setImageResource(R.drawable.ic_done_24dp)
                            R.drawable.rectangle_success_rounded
                        }
                        false -> {
                            view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.VISIBLE
                            view?.findViewById<Button>(R.id.bSkip)?.visibility = View.VISIBLE
                            view?.findViewById<Button>(R.id.bContinue)?.visibility = View.VISIBLE
                            view?.findViewById<Button>(R.id.bContinue)?.setOnClickListener {
                            }
                            view?.findViewById<Button>(R.id.bContinue)?.setText(R.string.fix)
                            view?.findViewById<TextView>(R.id.tvMessage)?.setText(R.string.your_images_are_low_quality_and_will_look_blurry_or_pixelated_when_printed)
                            view?.findViewById<ImageView>(R.id.ivIcon)?.let {
                                TintUtils.tint(ThemeUtils.getFragmentColor(this@PullOutPrintImages, R.color.error), it)
                            }
                            view?.findViewById<ImageView>(R.id.ivIcon)?.setImageResource(R.drawable.ic_exclamation_24dp)
                            R.drawable.rectangle_failure_rounded
                        }
                    }
            )
        }

        // While loading, onLaidOut reports every height change; once a result is shown, the height
        // is instead read once after 100 ms.
        if (imageQualityOk == null) {
            view?.findViewById<RelativeLayout>(R.id.rlContent)?.onLaidOut(this) {
                if (it.height != pullOutHeight) {
                    pullOutHeight = it.height
                    Event("cmdSetPullOutPickerHeight", it.height).post(0)
                }
            }
        } else {
            runDelayed(100L) {
                // view is read again when the delay runs, so nothing is posted if the view is gone
                // by then.
                view?.findViewById<RelativeLayout>(R.id.rlContent)?.height?.let { height ->
                    if (height != pullOutHeight) {
                        pullOutHeight = height
                        Event("cmdSetPullOutPickerHeight", height).post(0)
                    }
                }
            }
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdCheckImageQualityStarted" -> {
                // Ignored after a pass, so a late started event cannot clear a true result; a
                // false result goes back to null and the loading layout is redrawn.
                if (FragmentUtils.isAlive(this) && imageQualityOk != true) {
                    view?.findViewById<View>(R.id.progressLoading)?.let { setVisibilityAnimated(View.VISIBLE, it) }
                    view?.findViewById<ImageView>(R.id.ivIcon)?.visibility = View.INVISIBLE

                    if (imageQualityOk == false) {
                        imageQualityOk = null
                        updateUi()
                    }
                }
            }
            "cmdCheckImageQualityFinished" -> {
                if (FragmentUtils.isAlive(this)) {
                    // Posted on every finished event while the fragment is alive, before the
                    // result is stored.
                    Event("cmdPrintPullOutPickerStillAlive").post(0L)

                    // A missing enabled counts as failure just like false, because null == true is
                    // false.
                    imageQualityOk = event.enabled == true

                    updateUi()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null flag writes no key, so onCreate keeps the field's default null and the check runs
        // again.
        imageQualityOk.let {
            if (it != null)
                outState.putBoolean("PASSED", it)
            else
                outState.remove("PASSED")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        order = arguments?.getFromBundle("argPrintOrder", OrderTypeToken()) ?: PrintOrder()
        // containsKey is needed because getBoolean returns false for a missing key, which would
        // read as a failed check.
        imageQualityOk = if (savedInstanceState != null && savedInstanceState.containsKey("PASSED")) savedInstanceState.getBoolean("PASSED") else imageQualityOk
    }

    override fun getLayoutId() = R.layout.fragment_pull_out_print_images
}

/** Shows or hides [view] with the fade the core helper gives. */
private fun setVisibilityAnimated(visibility: Int, view: View) = view.setVisibilityAnimated(visibility)
