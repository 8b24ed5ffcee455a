/*
 * Shows three credit packs, lets the user pick one and a payment method, and starts the purchase
 * through the CreditsIab billing flow. onCreate restores the chosen pack, wires the pack buttons
 * and the payment spinner, and animates the chosen pack into place, while onStart calls withSetup.
 * setProductDetails stores the store's details in skuDetailsMap, and selectPaymentMethod then
 * fills each pack's credit count and price. It also hides packs too small for requiredCredits and
 * moves the selection up to a larger pack. The selection survives recreation through the saved
 * state, and billing is disconnected in onDestroy.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut
import com.dorderio.core.util.extractInt
import com.dorderio.core.util.Helpers
import kotlinx.android.synthetic.main.activity_credit_packs.*
import text.stripHtml
import app.util.Prefs
import app.util.ThemeUtils

class CreditPacksActivity : ToolbarActivity(), CreditsIab {

    override var billingHelper: BillingHelper? = null
    var pendingToken = ""
    override var purchasesToReplace: List<Purchase>? = null
    // The flavour segment of the product ids (".<flavor>."), when the store uses flavoured ids
    override var flavor: String? = null
    override var reason: String = ""
    override val skuIds: List<String> = listOf("credits.1.1", "credits.2.1", "credits.3.1")
    // The pack chosen before a recreation, restored in onCreate
    private var restoredSelection: String? = null
    override val logName = "Credit IAB"
    val extraSkus: List<String> = emptyList()
    private val skuDetailsMap = LinkedHashMap<String, SkuDetails>()
    /**
     * Starts on the second id of productIds, and setProductDetails resets to it unless the
     * restored selection is still held.
     */
    private var selectedProduct = productIds[1]
    /**
     * Maps the spinner position to the PaymentMethod at that ordinal, and falls back to position 0
     * while the spinner is null.
     */
    override val paymentMethod: PaymentMethod
        get() = PaymentMethod.values()[sPaymentMethod?.selectedItemPosition ?: 0]

    /**
     * Read from flProduct1's layout value in onCreate; the chosen pack animates to 0 and the
     * others animate to this offset.
     */
    private var hiddenTranslationY = 0f
    /**
     * Stays 0 unless the intent carries "argRequiredCredit", so by default no pack is hidden.
     */
    private var requiredCredits = 0

    override fun getLayoutRes(): Int = R.layout.activity_credit_packs

    val statusBarColor: Int
        get() = ThemeUtils.backgroundColor(this)

    val navigationBarColor: Int
        get() = ThemeUtils.backgroundColor(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super<ToolbarActivity>.onCreate(savedInstanceState)

        super<CreditsIab>.onCreate(savedInstanceState)
        setTitle(R.string.buy_credits)
        window.statusBarColor = statusBarColor
        window.navigationBarColor = navigationBarColor

        requiredCredits = intent.getIntExtra("argRequiredCredit", requiredCredits)

        // Offset used for the products that are not selected
        hiddenTranslationY = flProduct1.translationY

        restoredSelection = savedInstanceState?.getString("SELECTED_PRODUCT")
        // A restored selection wins over the default.
        selectedProduct = restoredSelection ?: selectedProduct

        tvDescription.text =
                ThemeUtils.getString(R.string.stock_up_on_credits_and_unlock_tons_of_content_as_you_go).stripHtml()

        setProductClickListeners()

        sPaymentMethod.apply {
            adapter = Iab.PaymentMethodAdapter(this@CreditPacksActivity)
            onItemSelectedListener = this@CreditPacksActivity
        }

        bBuyCredit.setOnClickListener { payForProduct(selectedProduct) }

        // skuDetailsMap is still empty here, so counts come from the prefs defaults (5, 10, 30),
        // and prices are computed without store details.
        selectPaymentMethod(paymentMethod)

        animateProductSelection()

        // Runs only on first creation, so a rotation neither logs again nor rewrites the pref.
        if (savedInstanceState == null) {
            logPresentedReason("credit packs")
            Prefs.put(userPrefs(), "prefsKeySeenCreditPacksScreen", true)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        creditPacks.dropDown.paymentMethod.set(sPaymentMethod)
        creditPacks.button.credits5.set(bProduct1)
        creditPacks.button.credits10.set(bProduct2)
        creditPacks.button.credits30.set(bProduct3)
        creditPacks.button.buy.set(bBuyCredit)
        appBarLayout?.let { ThemeUtils.applyInsetPadding(it, true) }
        ThemeUtils.setOnApplyWindowInsets(llRoot) { Helpers.setPaddingBottom(it.systemWindowInsetBottom, this) }
        ThemeUtils.applyInsetPadding(llButtons, true)
        ThemeUtils.applyInsetPadding(llContent, true)
    }

    // The buy button pays for the pack chosen on screen
    fun buySelectedProduct() = payForProduct(selectedProduct)

    private fun setProductClickListeners() {
        for ((index, productId) in productIds.withIndex()) {
            // View ids are built from the index (index 0 gives bProduct1), so the layout ids must
            // follow the order of productIds.
            findViewById<View>(ThemeUtils.getResourceId("bProduct${index + 1}", "id")).setOnClickListener {
                selectedProduct = productId

                animateProductSelection()
            }
        }
    }

    private fun animateProductSelection() {
        val duration = ThemeUtils.getInteger(android.R.integer.config_shortAnimTime)

        // For example, with the second id selected, flProduct2 slides to 0 and vProduct2Selection
        // fades in, while packs 1 and 3 slide to hiddenTranslationY and fade out.
        for ((index, productId) in productIds.withIndex()) {
            findViewById<View>(ThemeUtils.getResourceId("flProduct${index + 1}", "id")).animate()
                    .translationY(if (productId == selectedProduct) 0f else hiddenTranslationY)
                    .setDuration(duration.toLong())

            val v = findViewById<View>(ThemeUtils.getResourceId("vProduct${index + 1}Selection", "id"))
            if (productId == selectedProduct)
                v.fadeIn(duration)
            else
                v.fadeOut(duration, true)
        }
    }

    fun fetchProducts(
            products: List<String>?,
            subscriptions: List<String>?,
            onError: ((BillingResult) -> Unit)?,
            callback: (List<SkuDetails>, List<Purchase>) -> Unit
    ) {
        // When a flavor is set, the click listeners are rebuilt from productIds before the query.
        if (flavor != null)
            setProductClickListeners()
        queryInventory(products, subscriptions, onError, callback)
    }

    override fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        for ((index, productId) in productIds.withIndex()) {
            // For Google, the count is the first integer in the store description; otherwise, or
            // when that is missing, it comes from prefs keyed by the unflavoured id. For example,
            // with flavor "pro", "credits.pro.2.1" becomes "credits.2.1" and reads
            // mediumCreditPackAmount (default 10); any id not matched falls to the large pack.
            val creditsAmount = if (paymentMethod == PaymentMethod.GOOGLE) {
                skuDetailsMap[productId]?.description?.extractInt()
            } else {
                null
            } ?: when (if (flavor != null) productId.replace(".$flavor.", ".") else productId) {
                "credits.1.1" -> Prefs.getPreferences(null).getInt("smallCreditPackAmount", 5)
                "credits.2.1" -> Prefs.getPreferences(null).getInt("mediumCreditPackAmount", 10)
                else -> Prefs.getPreferences(null).getInt("largeCreditPackAmount", 30)
            }

            // The last pack is never hidden. With requiredCredits 8 and amounts 5/10/30, pack 1
            // turns INVISIBLE (keeping its space) and a selection on it moves to pack 2, which the
            // next iteration then labels as selected.
            if (creditsAmount < requiredCredits && index < productIds.lastIndex) {
                findViewById<View>(ThemeUtils.getResourceId("flProduct${index + 1}", "id")).visibility = View.INVISIBLE

                if (productId == selectedProduct)
                    selectedProduct = productIds[index + 1]
            } else {
                val price = productId.getPriceString(skuDetailsMap[productId], paymentMethod)

                findViewById<TextView>(ThemeUtils.getResourceId("tvProduct${index + 1}", "id")).text =
                        ThemeUtils.getQuantityString(R.plurals.p_credits, creditsAmount)
                findViewById<TextView>(ThemeUtils.getResourceId("tvProduct${index + 1}Price", "id")).text = price
                if (productId == selectedProduct)
                    // Only the selected pack sets the buy button's price text.
                    bBuyCredit?.text =
                            ThemeUtils.formatString(R.string.buy_for_s, price)
            }
        }
    }

    /**
     * Looks up the pack chosen on screen, trying selectedProduct.formatSku() first and then the
     * plain id.
     */
    override fun getSkuDetails(sku: String): SkuDetails? =
            skuDetailsMap[selectedProduct.formatSku()] ?: skuDetailsMap[selectedProduct]

    override fun setProductDetails(details: List<SkuDetails>) {
        // Keeps a restored selection, and otherwise returns to the second id.
        if (selectedProduct != restoredSelection)
            selectedProduct = productIds[1]

        for (productId in productIds) {
            // Matches on the exact sku. A missing entry is logged and any earlier entry for that
            // id stays in the map.
            val skuDetails = details.firstOrNull { it.sku == productId }
            if (skuDetails != null)
                skuDetailsMap[productId] = skuDetails
            else
                Helpers.logException(Exception("Could not find IAB details of $productId"))
        }

        val paymentMethod = paymentMethod
        // Relabels only for Google, since only that path reads store details.
        if (paymentMethod == PaymentMethod.GOOGLE)
            selectPaymentMethod(paymentMethod)
    }

    /**
     * Closes the flow and the screen whatever productId is passed.
     */
    override fun onPurchaseFinished(productId: String?) {
        finishPurchaseFlow()
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ToolbarActivity>.onSaveInstanceState(outState)
        super<CreditsIab>.onSaveInstanceState(outState)

        // Read back under the same key in onCreate.
        outState.putString("SELECTED_PRODUCT", selectedProduct)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, not only the first.
        withSetup(null)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    // Nothing of a validation is pending on this screen once its result is shown: the flow ends
    override fun resetValidation() = finishPurchaseFlow()

    override fun dismissProgress() = setProgressVisibility(View.GONE)

    // The support form replaces the purchase flow on screen
    override fun closeFeedbackForm() = finishPurchaseFlow()

    override fun onDestroy() {
        // Billing is disconnected before the superclass teardown.
        disconnectBilling()
        super.onDestroy()
    }
}
