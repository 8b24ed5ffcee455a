/*
 * The plan flags here are getters and plain functions over user-state values, so each read
 * evaluates the current state instead of caching it. Store and settings screens are opened with
 * intents from an Activity, and missing handlers are caught as ActivityNotFoundException. Purchase
 * validation and role refresh go through server calls whose answers come back in callbacks. Small
 * function-object classes adapt SubscriptionIab and Play Purchase data for those callbacks.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.alertCompatSelector
import org.json.JSONObject

/*
 * Helpers of the in-app purchase flows (Iab, SubscriptionIab): the store pages, the server's
 * validation of Play purchases, and the plan checks the flows make. The server's roles decide
 * every plan; nothing here unlocks one.
 */

/** The signed-in user's id, as the purchase flows name it. */
val USER_ID: String get() = userId

/** The app's flavour, as the purchase flows name it. */
val flavor: String get() = flavour

/** A lifetime video plan: video unlocked without a subscription. */
val isVideoLifetimeUnlocked: Boolean get() = isVideoCert && isVideoUnlocked && !hasActiveSubscription

/** A lifetime pro plan: pro unlocked without a subscription. */
val isProLifetimeUnlocked: Boolean get() = isProUnlocked && !hasActiveSubscription

/** Workspace members do not pay in the app; their company does. */
val isPaymentDisabled: Boolean get() = isCompanyFlow

/** A guest who wants to upgrade signs up first, then comes back to the purchase. */
val isUpgradeFlow: Boolean get() = isGuest

/** A plan whose payment is on hold in the store does not unlock anything. */
fun isUnlockRestricted(): Boolean = isAccountOnHold

/** The server reports a paid plan for the user. */
fun isUnlockAvailable(): Boolean = hasActiveSubscription || isProUnlockedActive

/**
 * A pro unlock counts as the pro plan only while isProPlus is false.
 */
fun isProPlan(): Boolean = isProUnlocked && !isProPlus

fun isTeamPlan(): Boolean = hasBusinessRole

fun isPdfPlan(): Boolean = isPdfUnlocked

/** Play billing is how this user pays. */
fun isIabEnabled(): Boolean = !isPaymentDisabled

/** Inserts the store flavour after the first part of a product id ("credits.1.1" -> "credits.<flavor>.1.1"). */
fun String.applyFlavor(flavor: String?): String =
    if (flavor.isNullOrEmpty() || contains(".$flavor.")) this
    else substringBefore('.') + ".$flavor." + substringAfter('.')

/** Fetches the store flavour of the user; null when it could not be read. */
fun Activity.requestUserFlavor(callback: (String?) -> Unit) = fetchIabFlavor(this) { callback(it) }

/**
 * Whether a failed server answer is reported to the user: offline, a retry dialog is shown instead
 * and false returned.
 */
fun shouldReportError(activity: ToolbarActivity?, noConnection: Boolean, retry: () -> Unit): Boolean =
    assertUserIsOnline(activity, noConnection, retry)

/** On success [success] runs and false is returned; otherwise true when online (offline a retry dialog shows). */
fun ToolbarActivity?.assertUserIsOnline(succeeded: Boolean, success: () -> Unit): Boolean {
    // A success runs success and returns false. A failure delegates to the assertUserIsOnline that
    // takes an activity, a flag and a retry, passing false and a retry that does nothing.
    if (succeeded) {
        success()
        return false
    }
    return assertUserIsOnline(this, false) {}
}

/** Sends this Play purchase to the server for validation (payment/gateway/google-wallet/process). */
fun Purchase.processGooglePayment(activity: Activity?, details: SkuDetails?, isSubscription: Boolean, callback: (ApiResponse<Any>) -> Unit) {
    // The cast only changes the generic type of the response handed to callback. A null activity
    // falls back to appContext for recordPurchase.
    @Suppress("UNCHECKED_CAST")
    recordPurchase(activity ?: appContext, details, isSubscription) { callback(it as ApiResponse<Any>) }
}

/** Opens the store's page of the subscription [sku], where it is managed or its payment fixed. */
fun Activity.manageSubscription(sku: String) {
    // The sku and this app's package fill the query of the store's subscription page.
    val url = "https://play.google.com/store/account/subscriptions?sku=$sku&package=${App.THIS.packageName}"
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    } catch (e: ActivityNotFoundException) {
        // Without an app to view the page, the exception is logged and nothing opens.
        logThrowable(e, 5)
    }
}

/** The store's payment page of [sku] (an account on hold pays there). */
fun Activity.openPaymentPage(sku: String) = manageSubscription(sku)

/** Billing is unavailable (no store account or an old store): opens the store app to fix it. */
fun Activity.fixBillingUnavailable() = openAppInStore(this, "com.android.vending")

/**
 * Delegates to showError with this activity, which may be null.
 */
fun Activity?.showDealErrorAndRelease() = showError(this)

/** Opens the network settings. */
fun Activity.showNetworkSettings() {
    try {
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    } catch (e: ActivityNotFoundException) {
        // When no activity handles the wireless settings, the general settings screen opens
        // instead.
        startActivity(Intent(Settings.ACTION_SETTINGS))
    }
}

/**
 * Reads the user's roles from the server, then runs [allowed] when [check] passes and [denied]
 * with the server's answer when it does not.
 */
fun Activity.runIfAllowedOrAlert(check: () -> Boolean, denied: (ApiResponse<*>) -> Unit, allowed: () -> Unit) {
    // The roles are updated from the response before check runs, so check sees the new roles. A
    // result that is not a JSONObject leaves the roles as they were, and denied still receives the
    // response.
    FirestarterK<Any>(this, "business/users/me", env = EnvironmentConfig.getApiUrl()) { response ->
        (response.result as? JSONObject)?.let { updateUserRoles(it) }
        if (check()) allowed() else denied(response)
    }
}

/** Retries unlocking the plan bought with another payment method. */
class UnlockRetryAction(private val iab: SubscriptionIab, private val product: String) : (DialogInterface) -> Unit {
    /**
     * The dialog argument is ignored; only the retry for product runs.
     */
    override fun invoke(dialog: DialogInterface) = iab.unlockFromOtherPaymentMethod(product)
}

/** The store product of a purchase, without the store flavour. */
class PaymentProductMapper(private val iab: SubscriptionIab) : (Purchase) -> String? {
    /**
     * With flavor x, the sku credits.x.1.1 maps to credits.1.1, and every occurrence of .x. is
     * removed. With a null flavor the sku is returned as is, and a purchase with no skus gives
     * null.
     */
    override fun invoke(purchase: Purchase): String? =
        purchase.skus.firstOrNull()?.let { sku -> iab.flavor?.let { sku.replace(".$it.", ".") } ?: sku }
}

/** Keeps the products that are plans (not credit packs). */
object PaymentProductFilter : (String?) -> Boolean {
    /**
     * Nulls, such as those from purchases with no skus, are dropped along with credit packs.
     */
    override fun invoke(product: String?): Boolean = product != null && !product.startsWith("credits.")
}

/** The billing call succeeded; otherwise [message] and the result are logged. */
fun com.android.billingclient.api.BillingResult.isOk(message: String): Boolean {
    val ok = responseCode == com.android.billingclient.api.BillingClient.BillingResponseCode.OK
    // Only failures are logged, at warning level, with the response code and the debug message.
    if (!ok) com.dorderio.core.util.writeLog(Log.WARN, "$message: $responseCode $debugMessage")
    return ok
}

/**
 * Lets the user pick how to pay; the choice comes back as the event "cmdExecuteAction" whose
 * number is [requester] and whose payload is the [com.dorderio.app.model.PaymentMethod].
 */
fun Activity?.showPaymentMethods(requester: Int) {
    // A null receiver returns before any dialog is built.
    val activity = this ?: return
    // The same values() array supplies both the titles and the lookup by index, so the chosen
    // index maps back to the method shown at that position.
    val methods = com.dorderio.app.model.PaymentMethod.values()
    com.dorderio.core.util.showAlertDialog(
        activity.alertCompatSelector(null, methods.map { app.util.ThemeUtils.getString(it.getTitleRes()) }) { index ->
            com.dorderio.app.model.Event("cmdExecuteAction", number = requester, payload = methods[index]).post(0L)
        }
    )
}

/**
 * A PDF download without a paid plan takes a credit: [callback] gets the user's credit when there
 * is one to use, else null after the credit packs were offered.
 */
fun Activity.requestPdfCredit(callback: (credit: Int?) -> Unit) {
    val activity = this
    // A positive credit goes straight to callback. A credit of 0 first offers credit packs for one
    // download and then gives null. A null credit skips the offer and gives null.
    fetchCredit { credit ->
        if (credit != null && credit > 0)
            callback(credit)
        else {
            if (credit != null) activity.showCreditPacks(1, "Download PDF")
            callback(null)
        }
    }
}
