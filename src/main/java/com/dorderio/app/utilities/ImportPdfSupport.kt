package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import app.networkcheck.ApiResponse
import com.dorderio.app.Dorderio
import com.dorderio.app.DrawerItem
import com.dorderio.app.model.Event
import org.json.JSONObject

/*
 * What the PDF import screen asks: its options from the config, the notification check that
 * follows a running import, and the ways to the upgrade screen.
 */

/** The bubble game is offered while a PDF imports (config "pdf.bubble_game"). */
val isBubbleGameEnabled: Boolean get() = Dorderio.config?.optJSONObject("pdf")?.optBoolean("bubble_game") == true

/** The PDF terms must be accepted (prefsKeyAcceptedPdfTerms) before a PDF is imported. */
val isFullCpp: Boolean get() = showsPdfTerms()

/** Whether the PDF terms count as accepted before the user ticks them: only where they are not shown. */
val acceptedPdfTermsDefault: Boolean get() = skipPdfTerms()

/** A PDF may be imported without a paid plan (the free imports are not used up, or the plan allows it). */
val goIfNotPremium: Boolean get() = isPdfUnlocked || hasActiveSubscription || isFreePdfImports

/** The PDFs have their own item in the navigation drawer. */
fun hasPdfsDrawer(): Boolean = !usesBottomNavigation && DrawerItem.PDFS.isEnabled

/** Forgets the imported PDF [uri]: its stored files, names and import data. */
fun forgetPdf(uri: String) = clearPdfData(uri)

/**
 * Asks the server for new notifications (the badge and the state of a running PDF import);
 * [onDone] gets whether an import is still being processed. [force] asks even without a badge.
 */
fun Context.checkNotifications(onDone: (isUpdating: Boolean) -> Unit, force: Boolean = false) =
    checkForNewNotifications(onDone, force)

/** The answer of "inkive/checknotifications": the badge count, and whether a PDF import is still running. */
internal class CheckNotificationsCallback(
    private val context: Context,
    private val callback: ((Boolean) -> Unit)?,
    private val force: Boolean
) : (ApiResponse<JSONObject>) -> Unit {
    // A request without a result changes no badge and posts no event, but the callback still runs.
    override fun invoke(response: ApiResponse<JSONObject>) {
        val json = response.result
        if (json != null) {
            Dorderio.updateBadgeCount(json)
            // The notifications are reloaded only when forced or when the badge count "bdg" is
            // above 0.
            if (force || json.optInt("bdg") > 0)
                Event("cmdCheckNotifications").post(0L)
        }
        // A missing result or flag reads as false: no import running.
        callback?.invoke(json?.optBoolean("updating") == true)
    }
}

/** The premium feature [feature] (3: PDF import) needs an upgrade: the upgrade screen says so. */
fun Fragment.showPremiumFeatureDialog(feature: Int) =
    activity.showUpgradeScreen(if (feature == 3) "Import PDF" else "Premium feature")

/** The upgrade screen for [reason], with the offer [offerIndex] (0: the default plans) first. */
fun Activity.showUpgradeOptions(offerIndex: Int, reason: String) = showUpgradeScreen(reason, offerIfAvailable = offerIndex == 0)

fun Activity.showUpgradeDialog(reason: String) = showUpgradeScreen(reason)
