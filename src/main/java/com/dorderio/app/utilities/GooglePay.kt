/*
 * Adds Google Pay checkout, paid through Stripe tokens, to screens implementing the Stripe
 * contract. setup first settles supportsGooglePay from the card-details flag or saved state and
 * creates a production or test PaymentsClient. When support is still unknown, checkIsReadyToPay
 * asks Google Pay, and on a yes initPayments hands over to onGooglePayReady. requestPayment builds
 * a payment request from the shared Stripe JSON factory and opens the Google Pay sheet under
 * CARD_REQUEST. handleActivityResult turns that result into a Stripe Token for onSuccess, or into
 * a toast, log entry and event, while saveState keeps the support flag across recreation.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.describeIntent
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toLowerUs
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.stripe.android.GooglePayConfig
import com.stripe.android.GooglePayJsonFactory
import com.stripe.android.model.Token
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import org.json.JSONObject
import app.util.ThemeUtils
import java.util.Currency
import kotlin.math.pow
import kotlin.math.roundToInt

interface GooglePay : Stripe {
    /**
     * Wraps the PaymentsClient so implementers can store it in a single property; setup assigns it
     * before any other call here reads it.
     */
    class PaymentsClientHolder(val client: PaymentsClient)
    var paymentsHolder: PaymentsClientHolder
    /**
     * Null means support is not known yet; setup and checkIsReadyToPay fill it in, and saveState
     * carries it across recreation.
     */
    var supportsGooglePay: Boolean?

    // Lazily builds the Stripe JSON factory, using the live or test key depending on the environment
    object JsonFactoryHolder {
        // When set, this key replaces the live or test key resource; the companion setter is the
        // path that also drops the cached factory.
        var stripeKey: String? = null
        var jsonFactory: GooglePayJsonFactory? = null

        // The first call fixes the key: a later change to stripeKey has no effect until
        // jsonFactory is cleared, as the companion setter does. Being an object, the cache is
        // shared by every implementer.
        fun obtainJsonFactory(): GooglePayJsonFactory {
            if (jsonFactory == null) {
                jsonFactory = GooglePayJsonFactory(
                    GooglePayConfig(
                        (stripeKey
                            ?: ThemeUtils.getString(
                            if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) R.string.print_stripe_key_live else R.string.print_stripe_key_test
                        ))
                    ), true
                )
            }
            return jsonFactory!!
        }
    }

    /**
     * Shows progress and arranges that dismissing the dialog clears loading. Only the completion
     * listener decides between initPayments and dismissing the dialog.
     */
    private fun ToolbarActivity.checkIsReadyToPay() {
        showOrUpdateProgress(R.string.loading)
        dialog?.setOnDismissListener { setLoading(false) }

        // The readiness request is built and sent inside the fetch callback, so a config fetch
        // that reports false still goes on to the check after onConfigFetchFailed.
        fetchConfig({ fetched ->
            if (!fetched)
                onConfigFetchFailed(toolbarActivity)

            val joData = JsonFactoryHolder.obtainJsonFactory().createIsReadyToPayRequest(
                GooglePayJsonFactory.BillingAddressParameters(
                    isRequired = false,
                    format = GooglePayJsonFactory.BillingAddressParameters.Format.Full,
                    isPhoneNumberRequired = false
                )
            )
            val joDataString = joData.toString()
            Logger2.logDebug("Google Pay isReadyToPay: $joDataString")

            val readyToPay = paymentsHolder.client.isReadyToPay(IsReadyToPayRequest.fromJson(joDataString))
            readyToPay.addOnCompleteListener { task ->
                val supported = task.isSuccessful && task.result == true
                // A failed task counts as unsupported, so the flag becomes false rather than
                // staying null, and setup will not ask again from saved state.
                supportsGooglePay = supported
                if (supported)
                    initPayments()
                else
                    dismissDialog()
            }
            readyToPay.addOnFailureListener { e ->
                Logger2.logException(e)
                // The request JSON is attached to the event so the failing readiness payload can
                // be seen alongside the exception.
                logEvent("google_pay", e.toString(), joData)
            }
            // A cancel clears loading too; on success the completion listener leaves loading to
            // initPayments.
            readyToPay.addOnCanceledListener { setLoading(false) }
        })
    }
    
    fun requestPayment(clientSecret: String, paymentOption: String) {
        // Without a live activity the request is dropped silently. A missing sourceName falls back
        // to the USD currency code.
        val ts = toolbarActivity ?: return
        val currency = sourceName ?: "USD"

        onCheckoutFinished()
        rootView?.setVisibilityAnimated(View.VISIBLE)
        val jf = JsonFactoryHolder.obtainJsonFactory()
        // The total is given in minor units: price times ten to the currency's fraction digits,
        // rounded. For USD, 12.34 gives 1233.9999… and rounds to 1234; for JPY, with zero digits,
        // 500.0 stays 500. A null price becomes -1.0, so USD sends -100. Currency.getInstance
        // throws for an unknown code before any request is made.
        val request =
            jf.createPaymentDataRequest(
                transactionInfo = GooglePayJsonFactory.TransactionInfo(
                    currencyCode = currency,
                    totalPriceStatus = GooglePayJsonFactory.TransactionInfo.TotalPriceStatus.Final,
                    countryCode = paymentOption,
                    transactionId = clientSecret,
                    totalPrice = ((price ?: -1.0) * 10.0.pow(
                        Currency.getInstance(currency).defaultFractionDigits
                    )).roundToInt(),
                    checkoutOption = GooglePayJsonFactory.TransactionInfo.CheckoutOption.CompleteImmediatePurchase
                ),
                billingAddressParameters = GooglePayJsonFactory.BillingAddressParameters(
                    isRequired = false,
                    format = GooglePayJsonFactory.BillingAddressParameters.Format.Full,
                    isPhoneNumberRequired = false
                ),
                shippingAddressParameters = GooglePayJsonFactory.ShippingAddressParameters(
                    isRequired = false,
                    allowedCountryCodes = emptySet(),
                    phoneNumberRequired = false
                ),
                isEmailRequired = false,
                merchantInfo = GooglePayJsonFactory.MerchantInfo("Sample Merchant Co")
            ).also {
                Logger2.logDebug("Google Pay loadPaymentData: $it")
            }

        val task = paymentsHolder.client.loadPaymentData(PaymentDataRequest.fromJson(request.toString()))

        // The sheet's outcome arrives in handleActivityResult under CARD_REQUEST; a destroyed
        // activity gets no request.
        if (!ts.isDestroyed)
            AutoResolveHelper.resolveTask(task, ts, CARD_REQUEST)
    }
    
    override fun setup(savedInstanceState: Bundle?, activity: ToolbarActivity) {
        // Branch order matters: when card details are not fetched, support is false even if saved
        // state holds true.
        supportsGooglePay = when {
            !shouldFetchCardDetails -> false
            savedInstanceState?.containsKey("SUPPORTS_GOOGLE_PAY") == true -> savedInstanceState.getBoolean("SUPPORTS_GOOGLE_PAY")
            else -> null
        }

        paymentsHolder = PaymentsClientHolder(
            Wallet.getPaymentsClient(
                activity, Wallet.WalletOptions.Builder().setEnvironment(
                    if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging)
                        WalletConstants.ENVIRONMENT_PRODUCTION
                    else
                        WalletConstants.ENVIRONMENT_TEST
                ).build()
            )
        )

        val supported = supportsGooglePay
        if (supported == null)
            activity.checkIsReadyToPay()
        else if (supported)
            // initPayments is handed to runDelayed with zero delay rather than run inline, and
            // anything it throws is logged instead of breaking setup.
            runDelayed(0) {
                try {
                    initPayments()
                } catch (e: Throwable) {
                    Logger2.logError(e)
                }
            }
    }
    
    override fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Handle a Google Pay response

        if (requestCode == CHECK_READY_TO_PAY_REQUEST && resultCode == Activity.RESULT_OK)
            (toolbarActivity ?: return).checkIsReadyToPay()
        else if (requestCode == CARD_REQUEST) {
            // Only the success, cancel and error codes are handled; any other result code for
            // CARD_REQUEST is ignored.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val paymentData = intent?.let(PaymentData::getFromIntent)
                    val token = paymentData?.let {
                        try {
                                // The token field is itself a JSON string, so it is parsed a
                                // second time before Stripe reads it. A null token from fromJson
                                // goes to the missing-data branch below.
                                Token.fromJson(
                                    JSONObject(
                                        JSONObject(it.toJson())
                                            .getJSONObject("paymentMethodData")
                                            .getJSONObject("tokenizationData")
                                            .getString("token")
                                    )
                                )
                        } catch (e: Throwable) {
                            // let is inline, so the return below leaves handleActivityResult
                            // altogether, skipping the token check.
                            rootView?.setVisibilityAnimated(View.GONE)
                            Logger2.logException(e)

                            // Falls back from the localized message to the message to the
                            // exception's class name, so the event always has some text.
                            val msg = e.localizedMessage ?: e.message ?: e::class.java.simpleName
                            // Prefers the full payment data for the event; if even that cannot be
                            // turned into JSON, a description of the intent is sent instead, or
                            // null without one.
                            val json = try {
                                JSONObject(it.toJson())

                            } catch (e1: Throwable) {
                                Logger2.logException(e1)
                                if (intent != null)
                                    JSONObject().put("intent", intent.describeIntent(0))
                                else
                                    null
                            }
                            logEvent("google_pay", msg, json)
                            return
                        }
                    }

                    if (token != null) {
                        onSuccess(token)

                    } else {
                        rootView?.setVisibilityAnimated(View.GONE)
                        val json = if (intent != null) JSONObject().put("intent", intent.describeIntent(0)) else null
                        val msg = "Intent data missing or invalid on Google Pay success ${json ?: ""}"
                        Logger2.logException(Exception(msg))
                        logEvent("google_pay", msg, json)
                    }
                }
                Activity.RESULT_CANCELED -> {
                    rootView?.setVisibilityAnimated(View.GONE)
                    setLoading(false)
                    toolbarActivity?.showToastRes(R.string.request_cancelled)
                }
                AutoResolveHelper.RESULT_ERROR -> {
                    rootView?.setVisibilityAnimated(View.GONE)

                    val status = AutoResolveHelper.getStatusFromIntent(intent)

                    // When showOnlineCheckToast reports true, loading is cleared and the status is
                    // not examined further.
                    if (toolbarActivity?.showOnlineCheckToast() == true) {
                        setLoading(false)

                    } else if (status?.hasResolution() == true) {
                        setLoading(false)
                        Logger2.logWarning(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))

                        // The resolution is launched under CHECK_READY_TO_PAY_REQUEST, so an OK
                        // return re-runs checkIsReadyToPay at the top of this method. The non-null
                        // assertion relies on hasResolution having just returned true.
                        toolbarActivity?.startIntentSenderForResult(status.resolution!!.intentSender, CHECK_READY_TO_PAY_REQUEST, null, 0, 0, 0)

                    } else if (status?.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        Logger2.logWarning(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))

                        toolbarActivity?.showToastRes(R.string.please_check_your_connection)

                    } else if (status?.statusCode == CommonStatusCodes.DEVELOPER_ERROR) {
                        Logger2.logException(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))

                        // The event name is built from the code's constant name passed through
                        // toLowerUs, giving one event name per status code instead of free text.
                        logEvent("google_pay", "google_pay_${CommonStatusCodes.getStatusCodeString(status.statusCode).toLowerUs()}", null)

                    } else if (status != null) {
                        Logger2.logException(Exception("Google Pay failed with status ${status.statusCode} - ${status.statusMessage}"))

                        logEvent("google_pay", "Google Pay ${status.statusCode} - ${status.statusMessage}", null)

                    } else {
                        // With no status at all, the intent description is the only detail that
                        // can be logged.
                        val json = if (intent != null) JSONObject().put("intent", intent.describeIntent(0)) else null
                        val msg = "Intent data missing or invalid on Google Pay failure ${json ?: ""}"
                        Logger2.logException(Exception(msg))
                        logEvent("google_pay", msg, json)
                    }
                }
            }
        }
    }

    /** Google Pay can be used: the screen offers it (by default through [onGooglePayReady]). */
    fun initPayments() = onGooglePayReady()

    /**
     * Does nothing by default; implementers override it to show their Google Pay option.
     */
    fun onGooglePayReady() {}

    override fun saveState(outState: Bundle) {
        super.saveState(outState)

        // The key is removed when support is unknown, so a restore cannot read an older true or
        // false that no longer applies; it is the key setup reads back.
        supportsGooglePay?.let { outState.putBoolean("SUPPORTS_GOOGLE_PAY", it) }
                ?: outState.remove("SUPPORTS_GOOGLE_PAY")
    }

    companion object {
        /** The Stripe key Google Pay tokens are made for (the print key unless a screen sets its own). */
        var stripePublishableKey: String?
            get() = JsonFactoryHolder.stripeKey
            set(value) {
                // The factory is built for one key, so it is made again for the new one.
                JsonFactoryHolder.stripeKey = value
                JsonFactoryHolder.jsonFactory = null
            }

        /** The Stripe account payments go to, when it is not the key's own. */
        var stripeAccountId: String? = null

        /**
         * The two request codes tell the readiness-retry result apart from the payment-sheet
         * result in handleActivityResult.
         */
        const val CHECK_READY_TO_PAY_REQUEST = 4124
        const val CARD_REQUEST = 4123
        val defaultCode = 0
    }
}
