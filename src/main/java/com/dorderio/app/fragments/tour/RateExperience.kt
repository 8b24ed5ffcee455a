/*
 * Lets the user rate their experience on a seek bar and acts once they let go of the thumb.
 * onStopTrackingTouch logs the rating and marks the project as rated. It then chooses a path: a
 * low score asks for feedback, a top score not yet acted on opens the rating page, and any other
 * score gets a thank-you. If low-score feedback is declined or cannot be shown, skipFeedback
 * offers a second prompt, and closing that prompt also dismisses this fragment.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.onPositiveRating
import com.dorderio.app.utilities.openRatingPage
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import extensions.projectId
import ui.formatInt
import extensions.getFlag
import helpers.setFlag
import kotlinx.android.synthetic.main.dialog_rate_experience.*

class RateExperience : DialogScreenFragment(), SeekBar.OnSeekBarChangeListener {
    companion object {
        const val ZERO = 0
    }

    override val screenName = "Rate Experience"
    override val layoutRes: Int
        get() = R.layout.dialog_rate_experience

    // Both buttons, and any other way of closing this prompt, end in the dismiss listener, which
    // closes this fragment.
    fun skipFeedback(rating: Int) {
        alertCompat(R.string.can_one_of_our_developers_check_your_file_to_investigate_this_further_q, null) {
            positiveButton(R.string.send_pdf) { }
            negativeButton(android.R.string.cancel) { }
        }.showAlertDialog(feedback.button.contact.key)?.run {
            // Setting the button's listener after show takes over its click handling, so the
            // dialog must be closed here explicitly.
            getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                activity?.showFeedbackForm(Support.UNHAPPY, true,
                    augmentPayload = { payload ->
                        payload.put("reason", "bad_pdf").put("project_id", projectId()).put("rating", rating)
                    })
                dismissSafely()
            }

            setOnDismissListener { this@RateExperience.dismiss() }
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        bClose.setOnClickListener { dismiss() }

        sbRating.setOnSeekBarChangeListener(this)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Progress is zero-based: progress 4 gives rating 5, the first score that skips the
        // feedback prompt.
        val rating = seekBar.progress + 1

        AnalyticsLogger.logEventWithFlags("experience_rating", "pdf".let { item ->
            "dorderioCert".let { app ->
                rating.toString().let { rating ->
                    mapOf("item" to item, "app" to app, "rating" to rating)
                }
            }
        })

        // Remember that the current project has been rated
        userPrefs().setFlag("prefsKeyProjectWasRated_" + projectId(), true)

        val titleRes = R.string.thank_you_for_giving_us_feedback

        when {
            rating < 5 -> {
                // Stays true unless Send feedback is pressed, so Skip or any other dismissal falls
                // through to skipFeedback.
                var skipped = true
                alertCompat(R.string.please_explain_what_we_can_do_to_improve_your_experience, titleRes) {
                    positiveButton(R.string.send_feedback) {
                        skipped = false

                        // Read before dismiss() because the form is opened after this fragment is
                        // dismissed; with no activity, skipFeedback is used instead.
                        val currentActivity = activity

                        dismiss()

                        if (currentActivity != null)
                            currentActivity.showFeedbackForm(Support.UNHAPPY, true,
                                augmentPayload = { payload ->
                                    payload.put("reason", "bad_pdf").put("project_id", projectId()).put("rating", rating)
                                }
                            )
                        else
                            skipFeedback(rating)
                    }
                    negativeButton(R.string.skip) { }
                }.showAlertDialog(feedback.button.contact.key)?.apply {
                    setOnDismissListener { if (skipped) skipFeedback(rating) }
                } ?: skipFeedback(rating)
            }
            // The flag is set at once, so this branch runs only once and later ratings of 9 or
            // more take the thank-you path.
            rating >= 9 && !userPrefs().getFlag("prefsKeyDoNotShowRating") -> {
                userPrefs().setFlag("prefsKeyDoNotShowRating", true)
                onPositiveRating()
                activity?.showToastRes(R.string.great_let_other_people_know_of_your_opinion)
                activity?.openRatingPage()
                dismiss()
            }
            else -> {
                // Reached by ratings 5 to 8, and by high ratings once the do-not-show flag is set.
                activity?.showToastRes(titleRes)
                dismiss()
            }
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        tvRating?.text = (progress + 1).formatInt()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }
}
