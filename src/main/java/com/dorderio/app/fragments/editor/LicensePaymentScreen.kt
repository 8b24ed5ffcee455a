/*
 * A fragment lists stock media to license and drives the payment through the LicensePayment
 * interface, supplying the cart and forwarding its lifecycle callbacks to setup, restoreState,
 * saveState and handleActivityResult. The cart comes from the "argLicenseables" argument in
 * onCreate, and refreshCart writes it back there. When a license change succeeds, the new assets
 * go to the activity and the screen leaves. When it fails during a payment, the screen retries
 * with defaults. setLoading(false) clears isPaying and posts a payment-progress event.
 */
package com.dorderio.app.fragments.editor

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.model.BrandKitAsset
import com.dorderio.app.model.Event
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.GooglePay
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.handleLicensedAssets
import com.dorderio.app.utilities.credits
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putJson
import com.google.gson.reflect.TypeToken
import ui.findToolbarActivity

import org.json.JSONObject

abstract class LicensePaymentScreen : RecyclerScreenFragment<StockMedia>(), LicensePayment {
    override var paymentMethod = PaymentMethod.CARD
        set(value) {
            field = value
            // Redraws on each assignment, so the UI follows the selected method.
            updateUi()
        }
    override var isPaying = false
    override var supportsGooglePay: Boolean? = null
        get() = checkGooglePayEnabled(field)
    override lateinit var paymentsHolder: GooglePay.PaymentsClientHolder
    override var upsellPrice = 0.0
    override var upsellModel = ""
    override var summary = ""
    /**
     * Set in onCreate, so cartItems and cache throw if they are read before then.
     */
    lateinit var licenseables: MutableList<StockMedia>
    override val cartItems: MutableList<StockMedia>
        get() = licenseables
    override var licenses: List<StockMedia> = emptyList()
    override var licensedAssets: List<BrandKitAsset> = emptyList()

    override val licenseProductId get() = sku
    override val isActive get() = isAdded && !isRemoving
    override val productTitle: String get() = getString(R.string.confirm_and_pay)
    override val price: Double get() = super<LicensePayment>.price
    /**
     * Card details are needed only when credits fall short, e.g. 3 credits against 5 required
     * gives true.
     */
    override val shouldFetchCardDetails get() = credits < getRequiredCredits()

    override val sku: String
        get() = "Licensing"

    /**
     * Both tokens describe the same list type: this one writes the argument in refreshCart, the
     * other reads it in onCreate.
     */
    class LicenseablesTypeToken : TypeToken<MutableList<StockMedia>>()
    class ArgLicenseablesTypeToken : TypeToken<MutableList<StockMedia>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * A missing argument or bundle gives an empty list, after which loadData leaves the
         * screen.
         */
        licenseables = arguments?.getFromBundle("argLicenseables", ArgLicenseablesTypeToken()) ?: ArrayList()
        restoreState(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The !! throws if the fragment is not hosted by a toolbar activity.
        setup(savedInstanceState, findToolbarActivity()!!)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handleActivityResult(requestCode, resultCode, data)
    }

    override val toolbarActivity: ToolbarActivity?
        get() = findToolbarActivity()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveState(outState)
    }

    override fun onEventMainThread(event: Event) {
        super<LicensePayment>.onEventMainThread(event)
    }

    /**
     * A missing progress view counts as offline, since null is never equal to VISIBLE.
     */
    override fun isOfflineMode() = rootView?.visibility != View.VISIBLE

    /**
     * The progress view, which showProcessing makes visible.
     */
    override val rootView: View? get() = view?.findViewById(R.id.progressMain)

    override val topMargin: Int? get() = 4

    override fun refreshCart() {
        // Stores the edited cart back into the arguments, so a recreated fragment's onCreate reads
        // the current items.
        arguments?.putJson("argLicenseables", licenseables, LicenseablesTypeToken())
        updateUi()
        updatePriceLabel()
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        setupViews(savedInstanceState)
        // An empty cart leaves the screen only after the views are set up.
        if (licenseables.isEmpty()) goBack()
    }

    override val isPageLoading get() = false

    override fun onCheckoutFinished() {}
    override val sourceName: String? get() = "USD"
    override val cache: List<StockMedia> get() = licenseables

    /**
     * A zero total means the purchase is covered by credits.
     */
    val paymentFlow get() = if (price > 0.0) paymentMethod.flow else "using_credits"

    override fun onPaymentMethodSelected(method: PaymentMethod) {
        // Skips assignment of the same method, which would otherwise redraw through the setter.
        if (method != paymentMethod)
            paymentMethod = method
    }

    override fun onLicensesChanged(assetsByLicenseId: Map<String, Collection<BrandKitAsset>>, assets: List<BrandKitAsset>, joParams: JSONObject, success: Boolean) {
        if (success) {
            // Hands over the earlier licensed assets together with the new ones.
            activity?.handleLicensedAssets(licensedAssets + assets, null)
            goBack()
        } else if (isPaying) {
            // A failed change during a payment retries with the default payment settings.
            payWithDefaults()
        }
        // The base handler runs after this screen's handling in every case.
        super.onLicensesChanged(assetsByLicenseId, assets, joParams, success)
    }

    override val isCvcFieldEnabled get() = false

    // An accepted licence payment: the response lists the licensed assets, which onPaid files
    override fun matchesPurchase(purchase: JSONObject?, joParams: JSONObject): Boolean {
        // Returns true for any purchase, a null one included.
        onPaid(purchase, joParams)
        return true
    }

    override fun removeLicense(licenseId: String, silent: Boolean) {
        // Removes every item with that licenseId, and the base removal and list refresh run only
        // if at least one was removed.
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super.removeLicense(licenseId, silent)
            refreshList()
        }
        // Leaves on an empty cart even when nothing was removed, but not while a payment is in
        // progress.
        if (licenseables.isEmpty() && !isPaying)
            goBack()
    }

    override fun showProcessing() {
        rootView?.visibility = View.VISIBLE
    }

    override fun setLoading(loading: Boolean) {
        // The end of a payment step ends the payment progress, which other screens follow
        // through the event.
        if (!loading) {
            // Clearing this stops onLicensesChanged from retrying a failed change.
            isPaying = false
            Event("cmdNotifyPaymentProgress", flag = false).post(0L)
        }
    }
}
