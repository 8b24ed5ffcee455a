/*
 * Takes card payments through Stripe for a screen that implements this interface. A saved card can
 * be fetched from the server to prefill the form, and submitting either reuses that saved card or
 * turns the typed card into a Stripe token. Either way control reaches purchase, and
 * processPayment sends the request JSON to the top-level processPayment along with a
 * PaymentResultHandler. The views' tags are shared state: cardWidget.tag holds the saved card id,
 * and each field's tag holds the text it was prefilled with, so later code can tell whether the
 * user edited it. saveCardState and initCardForm carry these tags across recreation under matching
 * keys.
 */
package com.dorderio.app.utilities

import app.resources.EnvironmentConfig

import app.billing2.AnalyticsLogger
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.dorderio.app.model.PaymentMethod
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.test.cardPayment
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showTooltipRes
import com.dorderio.core.util.toLowerUs
import com.google.gson.reflect.TypeToken
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.exception.StripeException
import com.stripe.android.exception.CardException
import com.stripe.android.model.CardBrand
import com.stripe.android.model.Token
import com.stripe.android.view.CardMultilineWidget
import com.stripe.android.view.StripeEditText
import com.dorderio.core.util.logError
import com.dorderio.core.util.logThrowable
import helpers.setInputColor
import java.util.Calendar
import java.util.UUID
import app.model.PaymentCard
import org.json.JSONObject
import resources.dpToPxInt
import app.util.string
import com.stripe.android.Stripe as StripeClient

/**
 * A screen that takes a card (or Google Pay) payment through Stripe for one product or a cart. The
 * implementing screen names what is bought and shows the card form; the payment is processed by
 * the server ("payment/gateway/stripe/process").
 */
interface Stripe : ApiResultCallback<Token> {
    /** The screen the payment runs on; nothing is done without one. */
    val toolbarActivity: ToolbarActivity?

    /** The progress view shown while the payment is sent. */
    val rootView: View?

    val productId: String

    /** What is bought, as the purchase is logged. */
    val productTitle: String

    /**
     * Only used for analytics here; a null price is logged as -1.0.
     */
    val price: Double?

    val sku: String?

    /** The currency code of the price (e.g. "USD"). */
    val sourceName: String?

    val cardWidget: CardMultilineWidget?
    val isCvcFieldEnabled: Boolean
    /**
     * Extra top margin in dp for the card number row and the second row, applied in initCardForm;
     * null leaves the layout as inflated.
     */
    val topMargin: Int?

    /** Whether the customer's saved card is fetched to prefill the form. */
    val shouldFetchCardDetails: Boolean

    /**
     * Called with false on every error path in this interface before a dialog or tooltip is shown.
     */
    fun setLoading(loading: Boolean)

    /** The payment was sent: the screen may close its checkout step. */
    fun onCheckoutFinished() {}

    /** Whether the server's answer [purchase] is the payment for [joParams]. */
    fun matchesPurchase(purchase: JSONObject?, joParams: JSONObject): Boolean

    /**
     * Called with CARD once a saved card has been put into the form.
     */
    fun onPaymentMethodSelected(method: PaymentMethod)

    /** Pays with a new card token ([source]) or a saved card ([card]). */
    fun purchase(source: String? = null, card: String? = null)

    /**
     * The message is wrapped as {"message": ...} only when non-null; otherwise no JSON data is
     * logged.
     */
    fun reportError(error: String?, message: String?) {
        logEvent("payment_error", error, message?.let { JSONObject().put("message", it) })
    }

    /** The payment could not go through: [message] tells why; [isRetryable] lets the user try again. */
    fun setPendingState(message: String, isRetryable: Boolean) {
        // Loading and the progress view are cleared first, so the alert is not shown over a
        // spinner; isRetryable only changes the button label, and the button itself only closes
        // the dialog.
        setLoading(false)
        rootView?.setVisibilityAnimated(View.GONE)
        showAlertDialog(toolbarActivity?.alertCompatMessage(message, null) {
            positiveButton(if (isRetryable) R.string.retry else android.R.string.ok) {}
        })
    }

    /** Logs a failed payment step ([event]: "stripe", "google_pay", ...). */
    fun logEvent(event: String, description: String?, json: JSONObject?) {
        // Every payment issue shares one event name, and the step name goes in "source"; null
        // description or JSON become empty strings.
        AnalyticsLogger.logEvent(
            "Payment issue",
            mapOf("source" to event, "product" to productId, "description" to description.orEmpty(), "data" to json?.toString().orEmpty())
        )
    }

    /**
     * Builds the data JSON from a receiver lambda, e.g. logEvent("x") { put("k", 1) } logs {"k":1}
     * with no description.
     */
    fun logEvent(event: String, details: JSONObject.() -> Unit) = logEvent(event, null, JSONObject().apply(details))

    /** Starts the payment part of the screen (Google Pay readiness for [GooglePay]). */
    fun setup(savedInstanceState: Bundle?, activity: ToolbarActivity) {}

    fun restoreState(savedInstanceState: Bundle?) {}

    fun saveState(outState: Bundle) = saveCardState(outState)

    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {}

    /**
     * Needs toolbarActivity to be set, because the !! throws otherwise; the key is the publishable
     * key read from PaymentConfiguration.
     */
    fun getStripeClient(key: String): StripeClient {
        return StripeClient(toolbarActivity!!, key)
    }

    /**
     * Prefills the form with the customer's default saved card when the number field is empty, or
     * re-applies the prefilled state when the fields still match their tags. It returns without
     * doing anything if there is no card widget or activity, and the three field ids must exist in
     * the widget.
     */
    fun fetchExistingCardDetails() {
        val cardWidget = cardWidget ?: return

        val etCardNumber = cardWidget.findViewById<StripeEditText>(R.id.et_card_number)!!
        val etExpiry = cardWidget.findViewById<StripeEditText>(R.id.et_expiry)!!
        val etCvc = cardWidget.findViewById<StripeEditText>(R.id.et_cvc)!!
        val stripePublicKey = PaymentConfiguration.getInstance(toolbarActivity ?: return).publishableKey

        if (shouldFetchCardDetails) {
            // The check runs in a delayed block rather than right away, so it reads the field text
            // as it is when the block runs, not at call time.
            runDelayed(0L) {
                val cardNumberBeforeFetching = etCardNumber.trimmedText()

                if (cardNumberBeforeFetching.isEmpty()) {
                    rootView?.setVisibilityAnimated(View.VISIBLE)

                    FirestarterK<JSONObject>(
                        toolbarActivity,
                        "payment/gateway/stripe/%s/customer/info".format(
                            // The server-side Stripe account is picked by the configured publishable key
                            when (stripePublicKey) {
                                // Test keys are compared unless the app runs in production or
                                // staging; if no key matches, the account name falls back to "pdf"
                                // or "dorderio".
                                string(if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) R.string.print_stripe_key_test else R.string.print_stripe_key_live) -> "print"
                                string(if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) R.string.license_stripe_key_test else R.string.license_stripe_key_live) -> "sing-shutter"
                                string(if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) R.string.upsell_stripe_key_test else R.string.upsell_stripe_key_live) -> "sing-sub"
                                else -> if (isPdfApp()) "pdf" else "dorderio"
                            }
                        ),
                        env = EnvironmentConfig.getRegionServerUrl()
                    ) {
                        rootView?.setVisibilityAnimated(View.GONE)
                        val data = it.data
                        // The number is checked again because the user may have typed a card while
                        // the request was running, and a prefill would overwrite it.
                        if (data != null && etCardNumber.trimmedText().isEmpty()) {
                            try {
                            val cards = data.optJSONArray("cards")?.toString()
                                ?.fromJsonSafely(object : TypeToken<List<PaymentCard>>() {}, "")
                            val defaultSourceId = optStringOrDefault("default_source", null, data)

                            val defaultCard = cards?.run {
                                (if (defaultSourceId == null) null else firstOrNull { it.id == defaultSourceId })
                                    ?: firstOrNull()
                            }

                            defaultCard?.run {
                                // The brand is matched by display name, ignoring case, before
                                // falling back to the brand code.
                                val cardBrand = CardBrand.values().find {
                                    brand?.equals(it.displayName, true) == true }
                                    ?: CardBrand.fromCode(brand)

                                val c = Calendar.getInstance()
                                val year = c[Calendar.YEAR]
                                // Calendar.MONTH is zero-based, hence the +1, so it can be
                                // compared with expMonth.
                                val month = c[Calendar.MONTH] + 1

                                // Expired cards are not prefilled. In the same year as expYear,
                                // the card is used when expMonth is 5 and the current month is 5,
                                // but it is skipped when expMonth is 4.
                                if (year < expYear || (year == expYear && month <= expMonth)) {
                                    etCardNumber.shouldShowError = false
                                    etExpiry.shouldShowError = false
                                    etCvc.shouldShowError = false

                                    // The masked number is grouped like the brand's real number,
                                    // with last4 appended: 4-6-5 digits for American Express,
                                    // 4-6-4 for Diners Club and 4-4-4-4 otherwise.
                                    val cardNumberString = when (cardBrand) {
                                        CardBrand.AmericanExpress -> "•••• •••••• •"
                                        CardBrand.DinersClub -> "•••• •••••• "
                                        else -> "•••• •••• •••• "
                                    } + last4

                                    cardWidget.setCardNumber(cardNumberString)
                                    cardWidget.setExpiryDate(expMonth, expYear)
                                    // The CVC is filled with as many dots as the last allowed CVC
                                    // length of the brand.
                                    cardWidget.setCvcCode("•".repeat(cardBrand.cvcLength.last()))

                                    arrayOf<TextView>(etCardNumber, etExpiry, etCvc).forEach { view -> setInputColor(view) }
                                    etCardNumber.shouldShowError = false
                                    etExpiry.shouldShowError = false
                                    etCvc.shouldShowError = false
                                    etCvc.clearFocus()

                                    // These tags record the saved card id and the exact prefilled
                                    // text, which submitCard and saveCardState later compare
                                    // against.
                                    cardWidget.tag = id
                                    etCardNumber.tag = etCardNumber.trimmedText()
                                    etExpiry.tag = etExpiry.trimmedText()
                                    etCvc.tag = etCvc.trimmedText()

                                    onPaymentMethodSelected(PaymentMethod.CARD)
                                }
                            }

                        } catch (e: Throwable) {
                            logThrowable(e, 5)
                            }
                        }
                    }
                } else if (etCardNumber.trimmedText() == etCardNumber.tag && etExpiry.trimmedText() == etExpiry.tag && etCvc.trimmedText() == etCvc.tag) {
                    arrayOf<TextView>(etCardNumber, etExpiry, etCvc).forEach { setInputColor(it) }
                    etCardNumber.shouldShowError = false
                    etExpiry.shouldShowError = false
                    etCvc.shouldShowError = false
                    etCvc.clearFocus()

                    if (cardWidget.tag != null)
                        onPaymentMethodSelected(PaymentMethod.CARD)
                }
            }
        }
    }

    /**
     * Must be called with a non-null cardWidget holding the three field ids. It restores the
     * prefill tags written by saveCardState, so a restored screen still recognises an unedited
     * saved card.
     */
    fun initCardForm(savedInstanceState: Bundle?) {
        val cardWidget = cardWidget!!
        val etCardNumber = cardWidget.findViewById<StripeEditText>(R.id.et_card_number)!!
        val etExpiry = cardWidget.findViewById<StripeEditText>(R.id.et_expiry)!!
        val etCvc = cardWidget.findViewById<StripeEditText>(R.id.et_cvc)!!

        cardPayment.textField.cardNumber.set(etCardNumber)
        cardPayment.textField.expiration.set(etExpiry)
        cardPayment.textField.cvc.set(etCvc)

        cardWidget.tag = savedInstanceState?.getString("PREFILLED_CARD_ID")
        etCardNumber.tag = savedInstanceState?.getString("PREFILLED_CARD_NUMBER")
        etExpiry.tag = savedInstanceState?.getString("PREFILLED_EXPIRY")
        etCvc.tag = savedInstanceState?.getString("PREFILLED_CVC")
        // The postal code field is hidden, so Stripe will not require a postal code for the card.
        cardWidget.setShouldShowPostalCode(false)

        etCardNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT)

        if (isCvcFieldEnabled)
            // The DONE action goes on the CVC field only when it is enabled; otherwise the CVC
            // field keeps its default action.
            etCvc.setImeOptions(EditorInfo.IME_ACTION_DONE)

        topMargin?.let {
            val topMarginValue = it.dpToPxInt
            cardWidget.findViewById<View>(R.id.tl_card_number).apply {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMarginValue
                requestLayout()
            }
            cardWidget.findViewById<View>(R.id.second_row_layout).apply {
                (layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMarginValue
                requestLayout()
            }
        }

        // A hook that runs after all form setup; it does nothing by default.
        onCardFormInitialized()
    }

    fun onCardFormInitialized() {}

    override fun onSuccess(result: Token) {
        // A token created in submitCard arrives here, and its id is sent as the new card source.
        purchase(source = result.id)
    }

    override fun onError(e: Exception) {
        logError(e)

        rootView?.setVisibilityAnimated(View.GONE)
        val errorMessage = e.localizedMessage ?: e.message.orEmpty()

        // If showOnlineCheckToast returns true, only the loading state is cleared and no further
        // dialog is shown.
        if (showOnlineCheckToast(toolbarActivity))
            setLoading(false)
        else when {
            // Card errors that carry a message are shown to the user as they are, since they
            // describe the card problem.
            e is CardException && errorMessage.isNotEmpty() -> {
                setLoading(false)
                showAlertDialog(toolbarActivity?.alertCompatMessage(errorMessage, null) { positiveButton(android.R.string.ok) {} })
            }
            // Non-card Stripe errors are logged, then handled like any other failure.
            else -> {
                if (e is StripeException) logEvent("stripe", errorMessage, null)
                setLoading(false)
                toolbarActivity?.showContactErrorDialog(onContact = {
                    toolbarActivity?.showFeedbackForm(Support.PURCHASE, forceContact = true) {
                        // The feedback form is sent with reason "payment_issue" and the raw Stripe
                        // message.
                        it.put("reason", "payment_issue").put("stripe_error", e.message)
                    }
                })
            }
        }
    }

    /**
     * Writes nothing when no saved card id is tagged, so a typed card is not kept as a prefill
     * across recreation.
     */
    fun saveCardState(outState: Bundle) {
        if (cardWidget?.tag == null)
            return

        cardWidget?.apply {
            outState.putString("PREFILLED_CARD_ID", tag?.toString())
            outState.putString(
                "PREFILLED_CARD_NUMBER",
                findViewById<EditText>(R.id.et_card_number).tag?.toString()
            )
            outState.putString("PREFILLED_EXPIRY", findViewById<EditText>(R.id.et_expiry).tag?.toString())
            outState.putString("PREFILLED_CVC", findViewById<EditText>(R.id.et_cvc).tag?.toString())
        }
    }

    /**
     * A saved card is paid by its id. Otherwise the typed card is tokenized, and the result comes
     * back through onSuccess or onError. If the form is invalid, a tooltip is shown on the widget
     * and listener is invoked.
     */
    fun submitCard(widget: CardMultilineWidget, listener: (() -> Unit)?) {
        val tag = widget.tag?.toString()

        if (tag != null) {
            val cardWidget = cardWidget

            if (cardWidget != null) {
                val etCardNumber = cardWidget.findViewById<StripeEditText>(R.id.et_card_number)!!
                val etExpiry = cardWidget.findViewById<StripeEditText>(R.id.et_expiry)!!
                val etCvc = cardWidget.findViewById<StripeEditText>(R.id.et_cvc)!!

                // The saved card is only reused while none of its prefilled fields were edited
                if (etCardNumber.trimmedText() == etCardNumber.tag && etExpiry.trimmedText() == etExpiry.tag && etCvc.trimmedText() == etCvc.tag) {
                    purchase(card = tag)
                    return
                }
            }
        }

        val stripePublicKey = PaymentConfiguration.getInstance(toolbarActivity ?: return).publishableKey
        val cardParams = widget.cardParams

        if (cardParams != null) {
            onCheckoutFinished()
            rootView?.setVisibilityAnimated(View.VISIBLE)

            // A new random idempotency key is passed on each call, so every submission is a
            // separate token request to Stripe.
            getStripeClient(stripePublicKey).createCardToken(cardParams, UUID.randomUUID().toString(), callback = this)
        } else {
            showTooltipRes(R.string.please_make_sure_all_form_fields_are_valid, widget)
            listener?.invoke()
        }
    }

    /**
     * Adds the payment source to purchaseJson, which is changed in place. A new token is used over
     * a saved card id. If there is neither, the request is dropped unless allowEmpty is set.
     */
    fun processPayment(
        source: String?,
        card: String?,
        purchaseJson: JSONObject,
        method: PaymentMethod,
        shouldSave: Boolean,
        allowEmpty: Boolean
    ) {
        if (source != null)
            purchaseJson.put("source", source)
        else if (card != null)
            purchaseJson.put("card", card)
        else if (!allowEmpty)
            return

        if (!purchaseJson.has("items"))
            // Currency is set only for single-product requests without "items", as the lower-cased
            // sourceName, e.g. "EUR" becomes "eur"; a null sourceName gives "usd".
            purchaseJson.put("currency", sourceName?.toLowerUs() ?: "usd")

        if (rootView?.isVisible != true)
            rootView?.setVisibilityAnimated(View.VISIBLE)

        com.dorderio.app.utilities.processPayment(
            toolbarActivity,
            purchaseJson,
            method,
            false,
            PaymentResultHandler(this, purchaseJson, false, method, source ?: card.orEmpty())
        )
    }

    /**
     * This exact server message clears the three fields and runs submitCard again on the widget.
     * Any other message is shown in an alert.
     */
    fun showCommonError(message: String?, isSweepError: Boolean) {
        if (message == "Missing required param: source.") {
            cardWidget?.apply {
                setLoading(false)
                findViewById<StripeEditText>(R.id.et_card_number).setText(null)
                findViewById<StripeEditText>(R.id.et_expiry).setText(null)
                findViewById<StripeEditText>(R.id.et_cvc).setText(null)
                submitCard(this, null)
            }
        } else {
            setLoading(false)
            showAlertDialog(toolbarActivity?.alertCompatMessage(message.orEmpty(), null) {
                // This runs while the dialog is built, so the progress view is hidden at once
                // unless the error is a sweep error.
                if (!isSweepError)
                    rootView?.setVisibilityAnimated(View.GONE)
            })
        }
    }

    /**
     * The failure is logged only from the suggest-contact dialog's callback, together with a
     * failed purchase event.
     */
    fun showError(localizedFeatureName: String?, error: String, purchaseJson: JSONObject?) {
        setLoading(false)
        toolbarActivity?.showSuggestContactDialog("payment_issue") {
            logEvent("iap_token_check_fail") {
                logPaymentEvent(false)
                put("feature", localizedFeatureName)
                put("message", error)

                // Transaction fields are added only when the JSON has no "style". getString needs
                // an "id" there, while the other two fields fall back to empty strings.
                if (purchaseJson != null && !purchaseJson.has("style")) {
                    put("tx", purchaseJson.getString("id"))
                    put("template", purchaseJson.optString("product_id"))
                    put("transaction_date", purchaseJson.optString("date"))
                }
            }
        }
    }

    fun logPaymentEvent(success: Boolean) {
        // Currency is always logged as "USD" here, whatever sourceName holds.
        AnalyticsLogger.logPurchase(success, productTitle, productId, price ?: -1.0, "USD", sku)
    }

    /**
     * Logs the checkout view with the same product data as logPaymentEvent.
     */
    fun logPaymentView() {
        AnalyticsLogger.logCheckout(productTitle, productId, price ?: -1.0, "USD", sku)
    }
}
