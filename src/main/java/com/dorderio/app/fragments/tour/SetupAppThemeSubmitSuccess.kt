/*
 * Runs after the theme choice of SetupAppTheme is submitted. It logs the chosen night mode and UI
 * value and uses the setup-finish credit. Then it either just dismisses the dialog, or persists
 * the theme and applies it globally through AppCompatDelegate. After that, depending on platform
 * level and mode, it relaunches LandingActivity as a fresh task for signed-in users, dismisses the
 * dialog for signed-out ones, or restarts the app through the dialog's toolbar activity.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.dorderio.app.DrawerItem
import com.dorderio.app.LandingActivity
import com.dorderio.app.model.Incentive
import com.dorderio.app.utilities.canPurchaseCredits
import com.dorderio.app.utilities.canShowCreditsPage
import com.dorderio.app.utilities.hasPurchasedCredits
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTemplatesUser
import com.dorderio.app.utilities.showsIntroPage
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.toolbarActivity
import com.dorderio.app.utilities.prefs
import app.util.setString
import helpers.setStringRes
import app.model.IncentiveCredit.IncentiveCreditStore

internal class SetupAppThemeSubmitSuccess(
    private val theme: Int,
    private val value: String,
    private val dialog: SetupAppTheme,
    private val context: Context
): () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEventWithFlags("App theme", mapOf("night_mode" to theme.toString()))
        AnalyticsLogger.logEventWithFlags("default_ui", mapOf("value" to value))

        // Uses the setup-finish incentive credit even when the theme is unchanged.
        IncentiveCreditStore.useCredit(Incentive.SETUP_FINISH)

        // Same theme as the dialog already had: nothing to persist or restart, so only the dialog
        // closes.
        if (theme == dialog.theme) {
            dialog.dismiss()
        } else {
            // The theme is saved as the decimal string of its mode int under the theme key, before
            // the global night mode is changed.
            prefs(null).setStringRes(R.string.prefsKeyTheme, theme.toString())

            // SETUP_TEMPLATES_UNLOCKED is recorded under the setup-dialog-on-start key only on
            // this theme-change path, never when the theme was unchanged.
            userPrefs().setString("prefsKeySetupDialogOnStart", "SETUP_TEMPLATES_UNLOCKED")

            AppCompatDelegate.setDefaultNightMode(theme)

            // On Lollipop, or when following the system, the night mode change is applied by a
            // full app restart instead.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && theme != AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                // first_page adds 0 or 1 from the intro check to 0 or 1 from the credits check,
                // where && binds tighter than ||. A premium user who skips the intro and is a
                // templates user gets 0, because the second disjunct needs a non-premium user. A
                // non-premium user who can buy credits and has bought none gets 1 + 1 = 2.
                if (isSignedIn()) {
                    // CLEAR_TASK with NEW_TASK drops the current stack so the landing screen is
                    // rebuilt with the new theme.
                    val i = DrawerItem.CREATE.asIntent.setClass(context, LandingActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("first_page",
                            (if (isPremiumUser() && !showsIntroPage()) 0 else 1) +
                                (if (!isTemplatesUser() && canShowCreditsPage() ||
                                    !hasPurchasedCredits() && canPurchaseCredits() && !isPremiumUser()) 1 else 0)
                        )

                    context.startActivity(i)
                } else {
                    // Signed-out users only have the dialog closed; the night mode set above still
                    // applies.
                    dialog.dismiss()
                }
            } else {
                dialog.toolbarActivity()?.restartApp()
            }
        }
    }
}
