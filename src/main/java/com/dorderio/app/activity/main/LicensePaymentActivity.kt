/*
 * Lists stock media items to license and runs their payment through the LicensePayment interface,
 * picking between RecyclerActivity and LicensePayment where both define a member. onCreate takes
 * the items from intent extras, drops any equal to an entry in the shared companion cart, removes
 * duplicate licenseIds, and only then calls setup and the list's onCreate. As licenses are bought
 * or removed, the cart and licenseables are changed together. finish copies the screen's items
 * into the cart when addToCart is set, so they show up on a later visit.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.GooglePay
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.handleLicensedAssets
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.getIntentExtra
import com.dorderio.core.util.toJson
import com.dorderio.core.view.CollapsingToolbarLayoutWithScrimListener
import com.google.gson.reflect.TypeToken
import com.stripe.android.model.Token
import com.dorderio.app.utilities.tintDrawable
import app.model.BrandKitAsset
import org.json.JSONObject
import app.util.ThemeUtils
import app.util.string
import com.dorderio.app.utilities.credits
import com.dorderio.core.util.setVisibilityAnimated

abstract class LicensePaymentActivity : RecyclerActivity<StockMedia>(), LicensePayment {

    /** The payment's loading state is the list's (Recycler and GooglePay both declare it). */
    override fun setLoading(loading: Boolean) = super<RecyclerActivity>.setLoading(loading)

    /**
     * The cart is changed by onCreate (as a filter), finish, removeLicense and onLicensesChanged,
     * and every instance of this screen sees the same list.
     */
    companion object {
        // Items put aside with "add to cart", kept between instances of this screen
        val cart = ArrayList<StockMedia>()
    }

    override var upsellPrice = 0.0

    var promoCode = ""

    /**
     * Each read passes the stored value through checkGooglePayEnabled, so the getter can return
     * something other than what was last assigned.
     */
    override var supportsGooglePay: Boolean? = null
        get() = checkGooglePayEnabled(field)

    override var upsellModel = ""

    /**
     * onCreate assigns this before setup runs, and cartItems reads it, so touching either before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var licenseables: MutableList<StockMedia>

    override val cartItems: MutableList<StockMedia>
        get() = licenseables

    /**
     * Every assignment refreshes the UI, which is why onPaymentMethodSelected returns early when
     * the method is unchanged.
     */
    override var paymentMethod = PaymentMethod.CARD
        set(value) {
            field = value
            updateUi()
        }

    override var licenses: List<StockMedia> = emptyList()

    /**
     * Backs isPaying, and removeLicense will not close the screen while it is true.
     */
    private var keepOpen = false

    var primaryItem: StockMedia? = null

    override var isPaying: Boolean
        get() = keepOpen
        set(value) { keepOpen = value }

    /**
     * The toolbar scrim listener sets this, and getToolbarColor reads it.
     */
    var collapsed = false

    /**
     * When this is true at finish, the cart is replaced with the current items.
     */
    var addToCart = false

    override lateinit var paymentsHolder: GooglePay.PaymentsClientHolder

    override var licensedAssets: List<BrandKitAsset> = emptyList()

    override val isCvcFieldEnabled
        get() = false

    override val sku
        get() =  "Licensing"

    override val topMargin: Int?
        get() = 4

    override val needsRefresh get() = false

    override fun getMenuRes(): Int = R.menu.add_to_cart

    override var summary = ""

    override val licenseProductId get() = sku

    override val isActive get() = !isFinishing && !isDestroyed

    override val productTitle get() = string(R.string.confirm_and_pay)

    override val sourceName: String
        get() = "USD"

    override val price: Double
        get() = super<LicensePayment>.price

    override fun onCardFormInitialized() {}

    /**
     * If price is 0 the flow is "using_credits"; otherwise it is the selected method's flow.
     */
    val paymentFlow
        get() = if (price > 0) paymentMethod.flow else "using_credits"

    override fun getStripeClient(key: String) = super<LicensePayment>.getStripeClient(key)

    /**
     * Card details are skipped when credits already cover the required amount.
     */
    override val shouldFetchCardDetails
        get() = !hasCredits()

    override val rootView: View?
        get() = findViewById(R.id.progressMain)

    fun hasItems() = itemCount != 0

    // Lifecycle =======================================================================================================

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<RecyclerActivity>.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // This is a single optional item, used when no list extra is present and as primaryItem.
        val item = intent.extras?.getFromBundle("item", object : TypeToken<StockMedia>() {})

        licenseables = intent.getIntentExtra("argLicenseables", object : TypeToken<MutableList<StockMedia>>() {})
            ?: if (item != null) mutableListOf(item) else mutableListOf()
        // This is read from the saved state first. Otherwise it is true when the first incoming
        // item's licenseId is already in the cart, for example cart [a] and incoming [a, b] gives
        // true. It is worked out before the cart filter below.
        addToCart = savedInstanceState?.getBoolean("ADD_TO_CART") ?: cartItems.firstOrNull()?.let { c -> cart.any { it.licenseId == c.licenseId } } ?: false

        // minus drops elements that equal a cart entry, and distinctBy then keeps the first item
        // for each licenseId.
        licenseables = licenseables
            .asSequence()
            .minus(cart)
            .distinctBy { it.licenseId }
            .toMutableList()

        primaryItem = item ?: cartItems.firstOrNull()

        // Runs before the list's onCreate, with licenseables already filled and filtered.
        setup(savedInstanceState, this)

        super<RecyclerActivity>.onCreate(savedInstanceState)

        setupViews(savedInstanceState)

        (collapsingToolbar as? CollapsingToolbarLayoutWithScrimListener)?.apply {
            // When the toolbar collapses, this swaps the status bar style, retints the up arrow to
            // match getToolbarColor and redraws the menu.
            scrimListener = { isCollapsed ->
                collapsed = isCollapsed
                setLightStatusBar(!collapsed)
                supportActionBar?.setHomeAsUpIndicator(ThemeUtils.getDrawable(R.drawable.ic_arrow_back_24dp, this@LicensePaymentActivity).tintDrawable(getToolbarColor()))
                invalidateOptionsMenu()
            }
        }
        setTitle(R.string.confirm_and_pay)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super<RecyclerActivity>.onRestoreState(savedInstanceState)
        restoreState(savedInstanceState)
        // If nothing is left to license after restoring, the screen closes.
        if (licenseables.isEmpty())
            finish()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super<RecyclerActivity>.onSaveInstanceState(outState)
        saveState(outState)
        // onCreate reads this back before it falls back to checking the cart.
        outState.putBoolean("ADD_TO_CART", addToCart)
    }

    override fun onEventMainThread(event: Event) {
        super<LicensePayment>.onEventMainThread(event)
    }

    // Options ======================================================================================================

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == R.id.add_to_cart) {
        // finish sees the flag and stores the current items in the cart.
        addToCart = true
        finish()
        true
    } else super.onOptionsItemSelected(item)

    override fun getToolbarColor(): Int = if (collapsed) ThemeUtils.getColorOnPrimary(this) else Color.WHITE

    // Account =========================================================================================================

    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        if (paymentMethod == this.paymentMethod) return
        this.paymentMethod = paymentMethod
    }

    // Purchases =======================================================================================================

    override fun refreshCart() {
        // Writes the current items back into the intent extra that onCreate reads, so the screen
        // is rebuilt from the edited list.
        intent.putExtra("argLicenseables", toJson(object : TypeToken<List<StockMedia>>() {}, cartItems))
        updateUi()
        updatePriceLabel()
    }

    override fun onLicensesChanged(
        assetsByLicenseId: Map<String, Collection<BrandKitAsset>>,
        assets: List<BrandKitAsset>,
        joParams: JSONObject,
        finished: Boolean
    ) {
        // A finished payment empties the cart and clears addToCart, so finish will not fill the
        // cart again. The screen closes only after the licensed assets are handled.
        if (finished) {
            addToCart = false
            cart.clear()
            setResult(RESULT_OK)
            handleLicensedAssets(licensedAssets + assets) { finish() }
        } else cart.removeAll { assetsByLicenseId.containsKey(it.licenseId) }
        super<LicensePayment>.onLicensesChanged(assetsByLicenseId, assets, joParams, finished)
    }

    override fun removeLicense(licenseId: String, revoke: Boolean) {
        // The cart always drops the license. The interface callback and the list refresh run only
        // when an item was actually removed.
        cart.removeAll { it.licenseId == licenseId }
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super<LicensePayment>.removeLicense(licenseId, revoke)
            refreshList()
        }
        // An empty list closes the screen, except while a payment is in progress.
        if (licenseables.isEmpty() && !isPaying)
            finish()
    }

    override fun finish() {
        if (addToCart) {
            cart.clear()
            // Replaces the cart's contents rather than adding to them.
            cart += cartItems
        }
        super<RecyclerActivity>.finish()
    }

    // Stripe ==========================================================================================================

    override fun onSuccess(token: Token) {
        super<LicensePayment>.onSuccess(token)
    }

    /**
     * True when the available credits are at least the number required, including when they are
     * equal.
     */
    fun hasCredits() = credits >= getRequiredCredits()

    override fun showError(source: String?, message: String, error: JSONObject?) {
        super<LicensePayment>.showError(source, message, error)
    }

    override fun showProcessing() = showHideProgress(true)

    // An accepted licence payment: the response lists the licensed assets, which onPaid files
    override fun matchesPurchase(purchase: JSONObject?, joParams: JSONObject): Boolean {
        onPaid(purchase, joParams)
        return true
    }

    fun showHideProgress(show: Boolean) {
        // Hiding the progress view also refreshes the UI.
        rootView?.setVisibilityAnimated(if (show) View.VISIBLE else View.GONE)
        if (!show)
            updateUi()
    }

    override fun showCommonError(userMessage: String?, closeActivity: Boolean) {
        super<LicensePayment>.showCommonError(userMessage, closeActivity)
    }

}
