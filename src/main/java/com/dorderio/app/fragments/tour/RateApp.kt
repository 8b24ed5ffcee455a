/*
 * Shows a rating dialog whose star buttons (b1 to b5) or, on layouts without them, yes and no
 * buttons all lead into submit. submit logs the answer, stores a flag, dismisses the dialog and
 * then follows up based on the score. A high score gets a toast and addPiracySite, a middling one
 * a thank-you toast, and a low one a list of improvement suggestions. The picked suggestion is
 * handed to RateAppOptionSelected. onResume records the day the dialog was seen, and initScreen
 * passes every button view to rateApp's slots.
 */
package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.addPiracySite
import com.dorderio.app.utilities.onRatingHandled
import com.dorderio.app.utilities.test.rateApp
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import kotlinx.android.synthetic.main.dialog_rate_app.*
import org.jetbrains.anko.okButton
import app.util.Prefs
import app.util.ThemeUtils
import java.util.Calendar

class RateApp : DialogScreenFragment() {

    /**
     * rating 0 means the yes/no path. rate5Stars defaults to rating >= 5, so submit(5) takes the
     * toast branch, submit(4) gets only the thank-you toast, and submit(3) or submit(rate5Stars =
     * false) opens the suggestion list.
     */
    fun submit(rating: Int = 0, rate5Stars: Boolean = rating >= 5) {
        // If the fragment is detached, nothing is logged or stored.
        activity?.let { activity ->
            if (rating > 0) {
                // Star answers log the count as a string, and yes/no answers log "Love app" or
                // "Hate app".
                AnalyticsLogger.logEvent("rating", mapOf("app" to "exampleApp", "stars" to rating.toString()))
            } else {
                AnalyticsLogger.logEvent(if (rate5Stars) "Love app" else "Hate app", mapOf("app" to "exampleApp"))
            }

            // The flag is set for every score, before any follow-up.
            Prefs.putBoolean(userPrefs, "prefsKeyDoNotShowRating", true)
            onRatingHandled()

            // The dialog is dismissed before the follow-ups, so they are built on the captured
            // activity rather than on this fragment.
            dismiss()

            if (rate5Stars) {
                activity.showToastRes(R.string.great_let_other_people_know_of_your_opinion)
                activity.addPiracySite()
            } else if (rating < 4) {
                // The selector's index is passed along with this same list, so the order of
                // entries matters.
                val suggestions = listOf(
                    R.string.make_it_easier_to_use,
                    R.string.make_it_faster,
                    R.string.add_more_content,
                    R.string.fix_crashes_or_errors,
                    R.string.other
                )

                // This builder may be null; in that case picking a suggestion only shows the
                // thank-you toast.
                val performanceDialogBuilder = activity.alertCompatMessage(
                    ThemeUtils.formatString(R.string.s_depends_on_your_internet_connection_and_device_speed_etc, Defaults.appName()),
                    ThemeUtils.getString(R.string.thank_you_for_giving_us_feedback)
                ) {
                    okButton { }
                }

                val b = activity.alertCompatSelector(
                    ThemeUtils.getString(R.string.oh_no_how_can_we_make_the_app_better_q),
                    suggestions.map { ThemeUtils.getString(it) }
                ) { index ->
                    if (performanceDialogBuilder != null)
                        RateAppOptionSelected(suggestions, activity, performanceDialogBuilder, this@RateApp)(index)
                    else
                        activity.showToastRes(R.string.thank_you_for_giving_us_feedback)
                }

                // The dialog and its list view can each be null here; the result is stored as-is.
                rateApp.suggestionList.set(
                    b.showAlertDialog()?.findViewById<View>(com.facebook.R.id.select_dialog_listview)
                )
            } else {
                activity.showToastRes(R.string.thank_you_for_giving_us_feedback)
            }
        }
    }

    override val screenName = "Rate App"
    override val layoutRes: Int get() = R.layout.dialog_rate_app

    var addScreenshot = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments bundle, or no such key, this stays false.
        addScreenshot = arguments?.getBoolean("argAddScreenshot") ?: false
    }

    override fun onResume() {
        super.onResume()

        // Day of year runs from 1 to 366 and restarts each year; every resume overwrites it.
        Prefs.putInt(userPrefs, "prefsKeySeenRatingDate", Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
    }

    override fun configureBuilder(b: AlertDialog.Builder) {
        // Layouts without star buttons fall back to plain yes / no buttons
        if (view?.findViewById<View>(R.id.b1) == null) {
            // These calls pass rating 0, so the yes/no events are logged instead of a star count.
            b.setPositiveButton(R.string.yes) { _, _ -> submit(rate5Stars = true) }
            b.setNeutralButton(R.string.no) { _, _ -> submit(rate5Stars = false) }
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        // A lookup is null when the current layout has no such button; those nulls still go to
        // rateApp below.
        val rate1 = view?.findViewById<View>(R.id.b1)
        val rate2 = view?.findViewById<View>(R.id.b2)
        val rate3 = view?.findViewById<View>(R.id.b3)
        val rate4 = view?.findViewById<View>(R.id.b4)
        val rate5 = view?.findViewById<View>(R.id.b5)

        rateApp.button.close.set(bClose)
        rateApp.button.rate1.set(rate1)
        rateApp.button.rate2.set(rate2)
        rateApp.button.rate3.set(rate3)
        rateApp.button.rate4.set(rate4)
        rateApp.button.rate5.set(rate5)

        // The title is only rewritten for the star layout.
        if (rate1 != null) {
            tvTitle?.text = ThemeUtils.formatString(R.string.do_you_like_s_q, Defaults.appName())
        }

        bClose.setOnClickListener { dismiss() }

        rate1?.setOnClickListener { submit(1) }
        rate2?.setOnClickListener { submit(2) }
        rate3?.setOnClickListener { submit(3) }
        rate4?.setOnClickListener { submit(4) }
        rate5?.setOnClickListener { submit(5) }

        // The minus and plus labels are revealed only for the star layout in right-to-left
        // locales.
        if (rate1 != null && ThemeUtils.isRtl()) {
            view?.findViewById<View>(R.id.tvMinus)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.tvPlus)?.visibility = View.VISIBLE
        }
    }
}
