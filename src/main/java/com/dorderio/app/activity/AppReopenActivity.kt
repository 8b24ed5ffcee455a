/*
 * Reopens the app from an intent, first switching to the company given in argCompanyId when
 * needed. A switch is tried only when the id is nonzero, the user is signed in, the company is not
 * already active, and the cached company list contains it. A failed switch or an unknown company
 * shows a not-a-member dialog, and reopen still runs afterwards. reopen sends the user to
 * notifications or to the first visible tab, or does neither, then logs the free-version offer
 * when flagged and finishes.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.pm.ShortcutManagerCompat
import app.util.ThemeUtils.formatString
import base.runningActivityCount
import app.util.ThemeUtils.getString
import com.dorderio.app.BottomTab
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.NotificationsActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.notificationsDisabled
import com.dorderio.app.utilities.notificationsInMenu
import com.dorderio.app.utilities.notificationsInTabs
import com.dorderio.app.utilities.requestSignIn
import com.dorderio.app.utilities.switchCompany
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import helpers.createIntent
import com.dorderio.core.util.logThrowable
import app.billing2.AnalyticsLogger

class AppReopenActivity : ToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0 means no company was requested.
        val companyId = intent.getIntExtra("argCompanyId", 0)
        if (
            companyId != 0 &&
            isSignedIn &&
            activeCompanyId != companyId
        ) {
            // A null company cache counts as not being a member.
            if (Cache.companies?.any { it.id == companyId } == true) {
                switchCompany(companyId, this, { success ->
                    if (success)
                        reopen()
                    else
                        showNotPartOfCompany(companyId)
                })
            } else {
                showNotPartOfCompany(companyId)
            }
        } else {
            reopen()
        }
    }

    private fun reopen() {
        // Adds one for this activity to the count of activities about to close. An extra of 2
        // gives 3, and comparing runningActivityCount against it asks whether any other activity
        // would stay open.
        val closingActivities = (intent.getIntExtra("ACTIVITIES_ABOUT_TO_CLOSE", 0) + 1)

        // The notifications path needs the flag, notifications placed in tabs or the menu, and
        // notifications not disabled.
        if (intent.getBooleanExtra("OPEN_NOTIFICATIONS_SCREEN", false) && (notificationsInTabs() || notificationsInMenu()) && !notificationsDisabled()) {
            if (isSignedIn) {
                createIntent(this, NotificationsActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(this)
                }
            } else if (runningActivityCount > closingActivities) {
                showToastRes(this, R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in)

                Dorderio.activityCallback = { activity ->
                    createIntent(this@AppReopenActivity, NotificationsActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }
                }
            } else {
                // Signed out with nothing else open: sign-in is requested with the same message,
                // and notifications open from the activity passed back.
                requestSignIn(
                    this,
                    R.string.you_will_be_taken_to_the_right_screen_after_you_sign_in
                ) { activity ->
                    createIntent(this@AppReopenActivity, NotificationsActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(this)
                    }
                }
            }
        } else if (runningActivityCount <= closingActivities) {
            RedirectTarget.TAB.go(this, BottomTab.getFirstVisibleTab().name)
        }

        if (intent.getBooleanExtra("REDIRECT_TO_FREE_VERSION", false))
            AnalyticsLogger.logEventSimple("Opened free version offer", true, true)

        // Finishes on every branch; the callbacks set above run later.
        finish()
    }

    private fun showNotPartOfCompany(companyId: Int) {
        try {
            // Drops the dynamic shortcut for this company; a failure is logged so the dialog still
            // shows.
            ShortcutManagerCompat.removeDynamicShortcuts(this, listOf("company_$companyId"))
        } catch (e: Throwable) {
            logThrowable(e, 5)
        }

        // The buttons do nothing themselves, and reopen is attached to dismissal. If
        // showAlertDialog returns no dialog, reopen runs at once instead.
        showAlertDialog(alertCompat(
            formatString(R.string.please_ask_your_admin_to_make_you_a_member_or_visit_s_etc,
                getString(R.string.dorderio_com_enterprise)
            ),
            null
        ) {
            positiveButton(android.R.string.ok) {  }
            negativeButton(android.R.string.cancel) {  }
        })?.setOnDismissListener { reopen() } ?: reopen()
    }

    /** Reopens the app (what dismissing this screen's dialog does), for Java callers. */
    fun reopenApp() = reopen()

    override fun getLayoutRes() = R.layout.activity_container_no_toolbar
}
