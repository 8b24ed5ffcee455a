/*
 * Runs a four-page intro tour, logs each page viewed, and records on exit that the first run is
 * over. When needsAccountSetup() is true, the final intro page swaps the skip button for the next
 * button. In that case finishing also sets the skip-setup preference and hands off to
 * AccountSetupActivity.
 */
package com.dorderio.app

import app.billing2.AnalyticsLogger
import android.view.View
import android.widget.ScrollView
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.utilities.needsAccountSetup
import com.dorderio.certificates.R
import com.dorderio.core.activity.TourActivity
import org.jetbrains.anko.startActivity
import app.util.Prefs

class IntroActivity : TourActivity() {

    override fun getLayoutRes() = R.layout.activity_intro

    override val doneTextRes
        get() = R.string.get_started

    val isSkipAllowed
        get() = needsAccountSetup()

    val isNextAllowed
        get() = needsAccountSetup()

    /**
     * After the base reload, the scroll view, if the layout has one, is scrolled to its bottom.
     */
    override fun reload(isPortrait: Boolean, isTablet: Boolean) {
        super.reload(isPortrait, isTablet)

        (findViewById<View>(R.id.scrollView) as? ScrollView)?.fullScroll(View.FOCUS_DOWN)
    }

    override fun loadPages() {
        repeat(4) {
            addPageWithDefaults(Screen.TOUR_INTRO)
        }
    }

    /**
     * Set only by onTourFinished; finish() reads it to tell a completed tour from a dismissed one.
     */
    private var completed = false

    override fun onTourFinished() {
        completed = true

        AnalyticsLogger.logEventSimple("Completed intro", true, true)
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        val lastIsDest = needsAccountSetup()

        // Index of the last intro page: when setup is needed the final page is treated as the
        // destination. With count 5, lastIx is 3 in that case and 4 otherwise.
        val lastIx = count - if (lastIsDest) 2 else 1
        
        // The destination page is not logged as an intro page.
        if (!lastIsDest || position < count - 1)
            AnalyticsLogger.logEventSimple("Viewing intro ${position + 1}", true, true)

        if (needsAccountSetup()) {
            when {
                position > lastIx ->
                    return
                position == lastIx -> {
                    nextButton?.visibility = View.VISIBLE
                    // INVISIBLE keeps the button's space in portrait; GONE removes it in
                    // landscape.
                    skipButton?.visibility = if (isLandscape) View.GONE else View.INVISIBLE
                }
                else -> {
                    nextButton?.visibility = if (isLandscape) View.GONE else View.INVISIBLE
                    skipButton?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun finish() {
        // Written on every exit, whether the tour was completed or dismissed.
        Prefs.put(Prefs.getPreferences(null), "first_run", false)

        if (!completed)
            AnalyticsLogger.logEventSimple("Dismissed intro", true, true)

        if (needsAccountSetup()) {
            Prefs.put(Prefs.getPreferences(null), "prefsKeySkipSetup", true)

            // Started before super.finish() so the account setup screen follows the intro.
            startActivity<AccountSetupActivity>()
        }

        super.finish()
    }
}
