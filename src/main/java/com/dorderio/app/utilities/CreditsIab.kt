/*
 * Sells credit packs through either the store's billing flow or a card form, and checks after each
 * purchase that the server balance really rose. A spinner choice goes through checkPaymentMethod,
 * which for cards may reload cached card prices before selectPaymentMethod runs, and payForProduct
 * then sends the pack to the card form or to store billing. After billing setup, queryPurchases
 * looks for a pack still owned and passes it to server validation. A valid receipt triggers a
 * credit fetch: the purchase is consumed only if the balance grew, otherwise a retry and feedback
 * dialog appears.
 */
package com.dorderio.app.utilities

import analytics.Analytics
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.test.paymentMethods
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.unlockOrientation
import com.dorderio.core.util.Logger2
import helpers.launchActivity
import org.json.JSONObject
import com.dorderio.app.utilities.prefs
import app.util.Prefs
import com.dorderio.core.util.showToastRes
import ui.findToolbarActivity

/**
 * Also a spinner listener whose item positions are read as indexes into PaymentMethod.values().
 */
interface CreditsIab : Iab, AdapterView.OnItemSelectedListener {

    /** The credit packs the screen sells (unflavoured SKUs, e.g. "credits.1.1"). */
    val skuIds: List<String>

    /**
     * Unflavoured ids, used to match events and cache keys; the store is queried with the
     * flavoured ids from productDetailsList.
     */
    val productIds: List<String> get() = skuIds

    /** The store's details of [sku], once loaded. */
    fun getSkuDetails(sku: String): SkuDetails?

    override fun getSkuDetailsFor(sku: String): SkuDetails? = getSkuDetails(sku)

    /** Card payments go through the card form for the pack [orderId]. */
    fun setOrderId(orderId: String) = showCardPayment(orderId)

    /**
     * Store queries use this flavoured form, while productIds keep the plain ids.
     */
    fun String.formatSku(): String = flavored()

    /** Starts the store's purchase of [skuDetails]; the error when it could not start. */
    fun getSkuError(skuDetails: SkuDetails?): Throwable? = skuDetails?.let { startPurchase(it) }

    /** The purchase flow is over (done, failed or cancelled): progress goes, the screen stays. */
    fun finishPurchaseFlow() = dismissProgressAndUnlockOrientation()

    /**
     * Every purchase handed over by the billing layer, new or found later, is checked on the
     * server before credit is granted.
     */
    override fun processPurchase(purchase: Purchase, skuDetails: SkuDetails?, justPurchased: Boolean) =
        validateIabReceiptOnServer(purchase, skuDetails, justPurchased)

    // Connected: packs bought but not yet credited are looked for first.
    override fun runAfterSetup(andDo: (() -> Unit)?) = queryPurchases(andDo)

    /**
     * A failed setup clears the progress so the screen is not left blocked.
     */
    override fun onSetupFailed() = finishPurchaseFlow()

    /**
     * Logs the tap with the processor's flow and the pack, then routes by payment method; methods
     * other than CARD, GOOGLE and GOOGLE_PAY only get logged.
     */
    fun payForProduct(product: String) {
        val payment = paymentMethod

        Analytics.logEvent(
            "eventTappedPaymentButton",
            mapOf(
                Pair("processor", payment.flow),
                Pair("product", product)
            )
        )

        // For every method except GOOGLE the progress is cleared here; with GOOGLE it stays until
        // payWithGoogle or validation ends the flow.
        if (payment != PaymentMethod.GOOGLE) {
            Logger2.info("$logName dismissProgress")

            dismissProgress()

            (this as? ScreenFragment)?.dismissProgressDialog() ?: toolbarActivity?.dismissDialog()
        }

        when (payment) {
            PaymentMethod.CARD -> setOrderId(product)
            PaymentMethod.GOOGLE, PaymentMethod.GOOGLE_PAY -> payWithGoogle(product)
            else -> {}
        }
    }

    /**
     * The host comes from the implementer itself when it is an activity, or from the fragment's
     * activity; null when neither applies.
     */
    private val toolbarActivity: ToolbarActivity?
        get() = this as? ToolbarActivity ?: (this as? Fragment)?.findToolbarActivity()

    /**
     * With GOOGLE and loaded details, the store's own price string is shown as is; in every other
     * case the numeric value is formatted.
     */
    fun String.getPriceString(details: SkuDetails?, paymentMethod: PaymentMethod): String =
        if (paymentMethod == PaymentMethod.GOOGLE)
            details?.price ?: getPriceValue(details, paymentMethod).formatPrice()
        else
            getPriceValue(details, paymentMethod).formatPrice()

    // Falls back to fixed prices when neither store details nor a cached price are available
    fun String.getPriceValue(details: SkuDetails?, paymentMethod: PaymentMethod): Double =
        when (paymentMethod) {
            // Micros are divided by a million, e.g. 4990000 becomes 4.99; without details the
            // flavour segment is dropped, so with flavour "x", "credits.x.1.1" becomes
            // "credits.1.1" and maps to 4.99.
            PaymentMethod.GOOGLE -> details?.priceAmountMicros?.div(1E6) ?: when (flavor?.let { replace(".$it.", ".") } ?: this) {
                "credits.1.1" -> 4.99
                "credits.2.1" -> 7.99
                "credits.3.discount.1" -> 7.99
                else -> 19.99
            }
            else -> {
                // Card prices come from the cache under the pack id without its last segment, with
                // "discount" swapped for "offer": "credits.3.discount.1" is looked up as
                // "credits.3.offer"; a missing or non-Double entry falls back to the fixed list.
                val pack = flavor?.let { replace(".$it.", ".") } ?: this
                Cache.sizeCache[pack.substringBeforeLast('.').replace("discount", "offer")] as? Double
                    ?: when (pack) {
                        "credits.1.1" -> 5.0
                        "credits.2.1" -> 8.0
                        "credits.3.discount.1" -> 8.0
                        else -> 20.0
                    }
            }
        }

    /**
     * Rebuilt on each read, so it always follows the current productIds.
     */
    val productDetailsList: ArrayList<String> get() = productIds.mapTo(ArrayList()) { it.formatSku() }

    /**
     * The balance is read when the event arrives and compared with the fetched one: growth opens
     * the reward screen, an unchanged known balance opens the error dialog, and an unknown balance
     * just finishes.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyPaymentSuccessful" -> {
                if (event.text in productIds) {
                    val originalCredit = credits

                    toolbarActivity.fetchCredit { newCreditBalance ->
                        if (newCreditBalance != null && newCreditBalance > originalCredit) {
                            toolbarActivity?.launchActivity(CreditRewardActivity::class.java)

                            onPurchaseFinished(event.text)
                        } else if (newCreditBalance != null) {
                            Logger2.error(Exception("No credit gained after buying credit pack"))

                            toolbarActivity?.showContactErrorDialog("payment_issue_missing_credits", retryButtonAction = {
                                onPurchaseFinished(event.text)
                            }) {
                                toolbarActivity?.showFeedbackForm(Support.PURCHASE, includeDiagnostics = true) {
                                    closeFeedbackForm()
                                    // The feedback form carries the purchase JSON, HTTP status and
                                    // result, kept as a JSONObject when it is one and as its
                                    // string otherwise.
                                    it.put("reason", "payment_issue_missing_credits")
                                        .put("purchase_json", event.o2)
                                        .put("http_status", event.number)
                                        .put("http_result", event.o?.let { it as? JSONObject ?: it.toString() })
                                }
                            }
                        } else
                            onPurchaseFinished(event.text)
                    }
                }
            }

            "cmdNotifyPaymentDismissed" -> {
                // A dismissed payment only unlocks the orientation for this screen's own packs.
                if (event.text in productIds)
                    toolbarActivity?.unlockOrientation()
            }
        }
    }

    /**
     * Only CARD can delay andDo; every other method runs it at once.
     */
    fun checkPaymentMethod(paymentMethod: PaymentMethod, andDo: () -> Unit) {
        if (paymentMethod == PaymentMethod.CARD) {
            // True when every pack has a cache entry under its id without the last segment.
            val updated = !productIds.any {
                !Cache.sizeCache.containsKey(it.substringBeforeLast('.'))
            }

            if (!updated) {
                // The screen is held in place while prices load.
                showProgressAndLockOrientation()

                // The card prices are loaded again; "sent" tells whether that worked.
                fetchOneOffPricing(toolbarActivity ?: return) { sent ->
                    finishPurchaseFlow()

                    // The recheck normalises keys more fully, e.g. "credits.3.discount.1" becomes
                    // "credits.3.offer"; a failed send or a still-missing price leaves the screen
                    // through a back press and andDo is not run.
                    if (!sent || productIds.any {
                        !Cache.sizeCache.containsKey(it.substringBeforeLast('.').removeSuffix(".full").replace(".discount", ".offer"))
                    }) {
                        if (sent)
                            toolbarActivity?.showToastRes(R.string.we_could_not_process_your_request_at_this_time)
                        else
                            dismissProgressAndUnlockOrientation()

                        toolbarActivity?.handleBackPress()
                    } else
                        andDo()
                }

                // Stops the call here so andDo runs only from the pricing callback.
                return
            }
        }

        andDo()
    }

    fun queryPurchases(andDo: (() -> Unit)?) {
        // Queries the store with the flavoured ids; the inventory callback stores the details
        // before any purchase is looked at.
        queryInventory(productDetailsList, null, { andDo?.invoke() }) { detailsList, purchases ->
            setProductDetails(detailsList)

            val allSkus = productDetailsList.plus("credits.3.discount.1".formatSku())
            // Candidates are the plain ids, the flavoured ids and the discount pack in both forms,
            // de-duplicated in first-seen order; the last one that is both owned and has details
            // wins, so only one pack is processed per query.
            val currentPack = productIds.plus(allSkus).plus("credits.3.discount.1").toSet().lastOrNull { sku ->
                purchases.any { sku in it.skus } && detailsList.any { sku == it.sku }
            }

            if (currentPack != null) {
                // first cannot fail, since currentPack was chosen because some purchase lists it.
                val purchase = purchases.first { currentPack in it.skus }
                val skuDetails = detailsList.firstOrNull { it.sku == currentPack }
                processPurchase(purchase, skuDetails, false)
            } else
                andDo?.invoke()

            // With nothing pending and no continuation the flow ends here; when andDo is given, it
            // owns the next step.
            if (currentPack == null && andDo == null)
                finishPurchaseFlow()
        }
    }

    private fun payWithGoogle(product: String) {
        val details = getSkuDetails(product)

        // Billing must be ready and the pack's details loaded; otherwise an alert offers retry
        // after setup or a fix for unavailable billing, and the flow ends.
        if (!requireBillingHelper().isReady || details == null) {
            Logger2.error(Exception("$logName purchase failed, setup not done"))
            toolbarActivity?.alertCompat(R.string.google_sign_in_unavailable_description, null) {
                positiveButton(R.string.retry) {
                    withSetup {
                        payWithGoogle(product)
                    }
                }

                neutralPressed(R.string.fix) {
                    toolbarActivity?.fixBillingUnavailable()
                }
            }.showAlertDialog(creditPacks.button.retry.key, paymentMethods.button.payByCreditCard.key)
            finishPurchaseFlow()
            return
        }

        getSkuError(details)
    }

    /**
     * The balance is captured before the server call, so any rise can be credited to this
     * purchase.
     */
    fun validateIabReceiptOnServer(purchase: Purchase, productDetails: SkuDetails?, justPurchased: Boolean) {
        val originalCredit = credits

        purchase.validateOnServer(productDetails, false) {
            // Any status below 300 counts as success.
            if (it.code < 300) {
                Logger2.info("$logName purchase validation successful")

                toolbarActivity.fetchCredit { newCreditBalance ->
                    if (newCreditBalance != null && newCreditBalance > originalCredit) {
                        // Consuming only after the balance grew leaves an uncredited purchase
                        // unconsumed.
                        requireBillingHelper().consumePurchase(purchase) { _, _ -> }

                        toolbarActivity?.launchActivity(CreditRewardActivity::class.java)
                    } else if (newCreditBalance != null) {
                        Logger2.error(Exception("No credit gained after buying credit pack, purchase was not consumed and will be auto refunded, WAS $originalCredit, IS $newCreditBalance"))
                        toolbarActivity?.showContactErrorDialog("payment_issue_missing_credits", retryButtonAction = {
                            onPurchaseFinished(purchase.skus.firstOrNull() ?: productDetails?.sku)
                        }) {
                            purchase.showFeedbackForm("payment_issue_missing_credits", it.code, it.result)
                        }

                        // Skips onPurchaseFinished; in this case it runs only from the dialog's
                        // retry.
                        return@fetchCredit
                    }

                    // Reached when the balance grew or could not be read.
                    onPurchaseFinished(purchase.skus.firstOrNull() ?: productDetails?.sku)
                }
            } else {
                // A 400 for a purchase found later, not just bought, stores its order id in the
                // "prefsKeyInvalidOrderIds" set, added to any ids already there.
                if (!justPurchased && it.code == 400) {
                    Logger2.info("$logName old purchase bad request, permanently disabling purchase device wide")

                    val preferences = prefs(null)
                    Prefs.putStringSet(preferences, "prefsKeyInvalidOrderIds", Prefs.getStringSet(preferences, "prefsKeyInvalidOrderIds").plus(purchase.orderId))

                    finishPurchaseFlow()
                } else {
                    // Any other failure, including a 400 on a fresh purchase, shows the validation
                    // error.
                    purchase.showValidationError(productDetails, justPurchased, it)
                    finishPurchaseFlow()
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
        // The spinner's order must match the enum's declaration order; a position outside it
        // throws.
        checkPaymentMethod(PaymentMethod.values()[position]) {
            selectPaymentMethod(PaymentMethod.values()[position])
        }
    }

    /**
     * Gets the pack id from the event text, or from the purchase's first SKU or the details' SKU,
     * which can be null.
     */
    fun onPurchaseFinished(productId: String?)

    fun selectPaymentMethod(paymentMethod: PaymentMethod)
}
