package com.dorderio.app.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import app.billing2.AnalyticsLogger
import app.listeners2.DowngradeRadioListener
import app.networkcheck.ApiResponse
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.dorderio.core.util.Logger2
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import app.resources.EnvironmentConfig
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast

/**
 * Cancelling the subscription: the user gives a reason, then the paid profile is deleted on the
 * server. A subscription bought in the Play Store is cancelled there, so from outside the app the
 * store's subscription page opens once billing confirms a purchase exists.
 */
class DowngradeActivity : ToolbarActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /** Opened from the settings of this app rather than from a link. */
    var fromInApp = false

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * A view that is found is kept in the map. A view that is not found is not cached, so it is
     * looked up again on each call.
     */
    fun getCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    override fun getLayoutRes() = R.layout.activity_downgrade

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so anything the base class does during creation already sees
        // it.
        fromInApp = intent.getBooleanExtra("argFromInApp", false)

        super.onCreate(savedInstanceState)

        setTitle(R.string.cancel_subscription)

        (getCachedView(R.id.rgReason) as? RadioGroup)?.setOnCheckedChangeListener(DowngradeRadioListener(this))
        getCachedView(R.id.bCancelSubscription)?.setOnClickListener(ActivityClickListener2(this, 2))
        getCachedView(R.id.bStore)?.setOnClickListener(ActivityClickListener(this, 2))
    }

    /** Asks the server to cancel the subscription (DELETE payment/profiles/me) with the user's [reason] and [comment]. */
    fun sendCancellation(reason: String, comment: String) {
        // onCancelled captures reason and comment now, so they reach the analytics event when the
        // server answers.
        FirestarterK<Any>(
            this, "payment/profiles/me", env = EnvironmentConfig.getApiUrl(), method = MethodType.DELETE,
            completion = onCancelled(reason, comment)
        )
    }

    /** The server's answer to the cancellation with [reason] and [comment]. */
    fun onCancelled(reason: String, comment: String): (ApiResponse<Any>) -> Unit = { response ->
        dismissDialog()

        if (response.isSuccessful) {
            // Reason and comment are logged only after the server confirms the cancellation.
            AnalyticsLogger.logEvent("Subscription cancelled", mapOf("reason" to reason, "comment" to comment))
            // This key is read elsewhere by name, so it must keep this exact spelling.
            userPrefs.edit().putBoolean("prefsKeyCancelledInApp", true).apply()
            toast(R.string.subscription_already_cancelled)
            // The opener gets RESULT_OK only on success. On failure the screen stays open so the
            // user can try again.
            setResult(Activity.RESULT_OK)
            finish()
        } else
            toast(R.string.request_cancelled)
    }

    // Purchases made meanwhile are not this screen's business: the Play Store page handles them
    fun purchasesListener() = PurchasesUpdatedListener { result, _ -> Logger2.log("Downgrade: purchases updated, ${result.responseCode}") }

    /** Billing is reachable: the Play Store's subscriptions page takes over the cancellation. */
    fun onBillingConnected(billingHelper: BillingHelper): (BillingResult) -> Unit = { result ->
        dismissDialog()
        billingHelper.disconnect()

        if (result.responseCode == BillingClient.BillingResponseCode.OK)
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?package=$packageName"))
            )
        else
            toast(R.string.payment_cancelled)
    }
}
