package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import app.networkcheck.ApiResponse
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.CreditPacksActivity
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.network.PdfImportService
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.startServiceSafely

/*
 * The checks run when a session starts or a screen shows (SessionListener): purchases made in the
 * store, an account on hold, interrupted purchases and PDF imports, and the limited offer.
 */

/** Sends this store purchase to the server for validation; [callback] gets the server's answer. */
fun Purchase.validate(activity: Activity, skuDetails: SkuDetails?, isSubscription: Boolean, callback: (ApiResponse<Any>) -> Unit) =
    processGooglePayment(activity, skuDetails, isSubscription, callback)

/**
 * Reads the account again until [hasAccess] is true (the server unlocked the purchase), trying up
 * to 5 times with growing pauses; then [onUpdated] runs, or [onTimeout] when access never showed.
 */
fun Activity.awaitAccountUpdate(hasAccess: () -> Boolean, onTimeout: (() -> Unit)?, attempt: Int = 1, onUpdated: () -> Unit) {
    // Each attempt reads the account first, so hasAccess() is checked against the freshly read
    // details.
    refreshUserDetails {
        when {
            hasAccess() -> onUpdated()
            // Pauses grow by 3 s per try: 3, 6, 9 and 12 s after attempts 1 to 4, about 30 s of
            // waiting in all. Attempt 5 does not retry. A destroyed activity stops the retries at
            // once and falls to onTimeout.
            attempt < 5 && !isDestroyed -> runDelayed(3000L * attempt) { awaitAccountUpdate(hasAccess, onTimeout, attempt + 1, onUpdated) }
            else -> onTimeout?.invoke()
        }
    }
}

/** The store variant (flavour) of the user's SKUs, as [normalizeSku] takes it; null when unknown. */
fun Activity.fetchSkuVariant(callback: (String?) -> Unit) = requestUserFlavor(callback)

/** The store holds the account ([product] could not be renewed): the user is asked to fix the payment. */
fun Activity.resumeAccountHold(product: String) = showAccountHoldDialog(product)

/** The SKUs of a purchase that was started but not seen to finish. */
fun pendingAction(): Set<String> = userPrefs.getStringSet("prefsKeyPendingOrderIds", null).orEmpty()

/** Opens the screen that sells [skus] again, which checks the store for the interrupted purchase. */
fun Activity.processPendingAction(skus: Set<String>, reason: String?) {
    // One "credits." SKU is enough to send the whole set to the credit packs screen, even when
    // plan SKUs are in it too.
    if (skus.any { it.startsWith("credits.") })
        startActivity(Intent(this, CreditPacksActivity::class.java).putExtra("argReason", reason ?: "Pending purchase"))
    else
        showUpgradeScreen(reason ?: "Pending purchase", offerIfAvailable = false)
}

/** Starts the import of the PDF at [url] again when it was still running ([active]) as the app closed. */
fun Activity.resumePdfImports(url: String?, active: Boolean) {
    // Nothing restarts unless the import was still running and its URL is known.
    if (active && url != null)
        startServiceSafely(Intent(this, PdfImportService::class.java).putExtra("item", url))
}

/** Shows the limited offer ([offer]) if the user may get it, at once or once the app is in front. */
fun Activity?.showLimitedOfferDialogOnceForegrounded(offer: LimitedOffer? = LimitedOffer.currentOffer, immediately: Boolean = false) {
    // A null activity shows nothing.
    val activity = this ?: return
    // No offer or an ineligible one shows nothing and schedules no delayed check.
    if (offer == null || !offer.isEligible()) return
    // With immediately, the foreground check is skipped. Otherwise a background app gets a single
    // check after 1 s. If the app is still in the background or the activity is destroyed by then,
    // the offer is not shown and nothing tries again.
    if (immediately || isAppInForeground())
        offer.show(activity, 1122, "Limited offer")
    else
        runDelayed(1000L) { if (!activity.isDestroyed && isAppInForeground()) offer.show(activity, 1122, "Limited offer") }
}

/** Screens that close right away (redirects, trampolines) leave the session checks to the next one. */
fun Activity.skipsSessionChecks(): Boolean = isFinishing
