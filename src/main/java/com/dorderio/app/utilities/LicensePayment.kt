/*
 * Licenses a cart of stock media into a brand kit asset library, paying with credits, a card token
 * or Google Pay, and optionally sells a subscription plan along with the licences. setup picks the
 * Stripe key before the GooglePay base setup runs; restoreState and setupViews then rebuild the
 * summary and wire the buttons. pay chooses between spending credits, an upgrade or pricing page,
 * credit packs, card tokenizing or a direct submit. submitPayment builds the request and sets
 * licenses, and onPaid matches the returned assets against those licenses before onLicensed posts
 * cmdOnLicensed and trims the cart. Several steps swap the contents of the shared cartItems list
 * around submitPayment, which reads it, and restore it right after.
 */
package com.dorderio.app.utilities

import app.billing2.Defaults
import app.resources.EnvironmentConfig

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.GravityCompat
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.StockMedia as Licensable
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.contains
import com.dorderio.core.util.into
import com.dorderio.core.util.jsonString
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.resize
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.PaymentConfiguration
import com.dorderio.core.util.logError
import logging.logWarning
import helpers.openActivity
import com.dorderio.app.network.sanitized
import kotlin.math.max
import app.model.BrandKitAsset as BrandKitElement
import app.model.BrandKitIcon
import org.json.JSONArray
import org.json.JSONObject
import resources.color
import resources.dpToPx
import app.util.ThemeUtils.getQuantityString
import app.util.string
import com.dorderio.core.util.toHexColor
import helpers.fromHtml

/**
 * A mixin over GooglePay: the implementing screen supplies the properties and views below, and the
 * default methods tie them into the payment flow.
 */
interface LicensePayment : GooglePay {

    /** The asset library the licensed media goes to. */
    var brandKitContext: BrandKitContext

    /** The licences being paid for now. */
    var licenses: List<Licensable>

    /** The brand kit assets licensed on this screen so far. */
    var licensedAssets: List<BrandKitElement>

    /** What the cart holds, e.g. "2 x 1, 3 x A" (count x price code or credits). */
    var summary: String

    /**
     * True while a payment is in flight; it is set by notifyPaymentProgress and
     * cmdNotifyPaymentProgress, saved as IS_PAYING, and it blocks removing cart rows in
     * ViewHolder.
     */
    var isPaying: Boolean

    /**
     * Its ordinal is saved as PAYMENT_METHOD and mapped back through PaymentMethod.values() in
     * setupViews, so reordering the enum changes what restored state selects.
     */
    var paymentMethod: PaymentMethod

    /**
     * Shared mutable cart; pay and the cmdNotifyProUnlocked handler replace its contents for one
     * submitPayment call and put the full cart back afterwards.
     */
    val cartItems: MutableList<Licensable>

    /**
     * A value above 0.0 means a plan is sold with the licences; it switches the Stripe key,
     * productId, price, the request body and several labels.
     */
    var upsellPrice: Double

    /** The plan model offered with the licences ("" for none). */
    var upsellModel: String

    /**
     * Alias of upsellModel; productId, saveState and the company plan checks read this name.
     */
    val plan: String get() = upsellModel

    /**
     * Reported as productId whenever no priced plan applies.
     */
    val licenseProductId: String

    /** The screen is still there to take the payment. */
    val isActive: Boolean

    /**
     * All views are nullable and used through ?., so the methods run without effect on views that
     * are absent.
     */
    val secondaryButton: android.widget.Button?
    val addToAssetsButton: android.widget.Button?
    val cardInput: android.widget.EditText?
    val creditsText: android.widget.TextView?
    val paymentMethodLayout: TextInputLayout?
    val priceText: android.widget.TextView?
    val upgradeButton: android.widget.Button?
    val subtitleLayout: LinearLayout?

    fun refreshCart()

    /** The payment is being processed: the screen shows it. */
    fun showProcessing()

    /**
     * Sums requiredCredits over the cart; items needing 2, 0 and 3 credits give 5, and with
     * creditsEnabled off the result is 0 whatever the cart holds.
     */
    fun getRequiredCredits(): Int =
        if (creditsEnabled) cartItems.asSequence().map { it.requiredCredits }.sum() else 0

    /**
     * True when every item is credit-priced; an empty cart also gives true, as all() does with no
     * elements.
     */
    fun hasRequiredCredits(): Boolean = cartItems.all { it.requiredCredits > 0 }

    /**
     * Binds one cart row (thumbnail, description, price) and handles its remove button.
     */
    class ViewHolder(
        recycler: Recycler<Licensable>,
        v: View
    ): RecyclerViewHolder<Licensable>(recycler, v, true) {
        val imageView: ImageView = v.findViewById(R.id.ivImage)
        val descriptionView: android.widget.TextView = v.findViewById(R.id.tvDescription)
        val priceView: android.widget.TextView = v.findViewById(R.id.tvProductPrice)

        init {
            val removeView = v.findViewById<View>(R.id.bRemove)

            // Removing a row takes it out of the recycler and tells the payment to drop the
            // licence; nothing happens while isPaying is set or when the recycler is not a
            // LicensePayment.
            setOnItemClickListener(removeView) { position ->
                val payment = this.recycler as? LicensePayment

                if (payment != null && !payment.isPaying) {
                    // Not silent, so removeLicense posts cmdRemoveFromCart; the !! expects remove
                    // to return the item at that position.
                    payment.removeLicense(recycler.remove(position)!!.licenseId, false)
                }
            }
        }

        override fun bind(i: Int, item: Licensable) {
            descriptionView.text = item.description
            priceView.text = item.formattedPrice

            // With credits disabled, a credit-priced row hides its price and gets three
            // description lines and a 4 dp top margin; other rows show the price with one line and
            // 8 dp.
            if (!creditsEnabled) {
                val requiredCredits = item.requiredCredits > 0
                priceView.visibility = if (requiredCredits) View.GONE else View.VISIBLE
                (descriptionView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = dpToPx(if (requiredCredits) 4 else 8)
                descriptionView.setLines(if (requiredCredits) 3 else 1)
            }

            val thumbSize = item.thumbSize

            // With no thumbnail URL, the best thumbnail version for the device class is used.
            val thumbUrl = item.thumbUrl ?: run {
                // The fragment's layout flag wins over the activity's, even when it is not set
                val screen = recycler?.fragment as? ScreenFragment
                val isTablet = if (screen != null) screen.isTablet else recycler?.toolbarActivity?.isTablet
                // Comparing with true turns a null from a missing activity into false.
                item.getBestThumbVersion(isTablet == true)?.url
            }

            // A known positive size resizes to exactly that size and crops anchored at top start;
            // otherwise the image is fitted to the view and centre-cropped.
            if (thumbSize != null && thumbSize.width > 0f && thumbSize.height > 0f)
                loadAsap(thumbUrl).resize(thumbSize.width, thumbSize.height).centerCrop(Gravity.TOP or GravityCompat.START).into(this) { holder, requestCreator ->
                    requestCreator.into(holder.imageView)
                }
            else loadAsap(thumbUrl).into(this) { holder, requestCreator ->
                requestCreator.fit().centerCrop().into(holder.imageView)
            }
        }
    }

    /**
     * With upsellPrice 9.0 and a non-empty plan this is the plan; with upsellPrice 0.0 or an empty
     * plan it is licenseProductId.
     */
    override val productId: String
        get() = if (upsellPrice > 0.0 && plan.isNotEmpty()) plan else licenseProductId

    /**
     * The larger of plan price and item total, not their sum: items at 3.0 and 4.0 give 10.0 with
     * upsellPrice 10.0 and 7.0 with upsellPrice 0.0.
     */
    override val price: Double
        get() = max(upsellPrice, cartItems.asSequence().map { it.price }.sum())

    /**
     * The key is settled before super.setup, so the base setup already sees the right key.
     */
    override fun setup(savedInstanceState: Bundle?, activity: ToolbarActivity) {
        // Four keys: plan or licence, each test or live; staging counts as live.
        val stripeKey = if (upsellPrice > 0.0) {
            if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) string(R.string.upsell_stripe_key_test)
            else string(R.string.upsell_stripe_key_live)
        } else {
            if (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) string(R.string.license_stripe_key_test)
            else string(R.string.license_stripe_key_live)
        }

        PaymentConfiguration.init(
            activity,
            stripeKey
        )

        // A new key clears the remembered account id; the same key keeps it.
        if (stripeKey != GooglePay.stripePublishableKey) {
            GooglePay.stripePublishableKey = stripeKey
            GooglePay.stripeAccountId = null
        }

        super.setup(savedInstanceState, activity)
    }

    /**
     * Clears this screen's licences and results, rebuilds summary, then either logs the first
     * visit and fetches credits or restores the values saveState wrote.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        licenses = emptyList()
        licensedAssets = emptyList()

        // Groups by price code or credits, sorts by key and counts; items keyed B, A, B give "1 x
        // A, 2 x B".
        summary = 
            cartItems.groupingBy { it.getPriceCodeOrCredits() }.eachCount().entries.sortedBy { it.key }.joinToString {
                "${it.value} x ${it.key}"
            }
        

        if (savedInstanceState == null) {
            Analytics.logEvent(
                "License payment",
                mapOf(
                    "product" to productId
                )
            )

            // Credits are fetched only when some item costs credits.
            if (cartItems.any { it.requiredCredits > 0 })
                toolbarActivity.fetchCredit(null)
        } else {
            isPaying = savedInstanceState.getBoolean("IS_PAYING")
            // getDouble returns 0.0 for a missing key, which means no plan price.
            upsellPrice = savedInstanceState.getDouble("UPSELL_PRICE")
            // A missing model keeps the current plan.
            upsellModel = savedInstanceState.getString("UPSELL_MODEL") ?: plan
        }
    }

    /**
     * Selects the payment method, shows the progress overlay if a payment was running, and binds
     * the method field and buttons.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupViews(savedInstanceState: Bundle?) {

        // A saved ordinal wins over paymentMethod; a bundle without the key gives 0, the first
        // enum value.
        onPaymentMethodSelected(
            savedInstanceState?.getInt("PAYMENT_METHOD")?.let { PaymentMethod.values()[it] } ?: paymentMethod
        )

        if (isPaying)
            rootView?.setVisibilityAnimated(View.VISIBLE)

        // The field works as a button: a released touch opens the method picker, and returning
        // true consumes every touch so the field itself never handles it.
        cardInput?.setOnTouchListener { _, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP)
                // cmdExecuteAction events carrying this hashCode are taken as the chosen method in
                // onEventMainThread.
                toolbarActivity.showPaymentMethods(hashCode())
            true
        }

        updatePriceLabel()

        // The add-to-assets row shows only with a workspace and the assets_manage permission,
        // labelled for workspace or personal assets by brandKitContext.
        if (hasWorkspace() && hasPermission("assets_manage")) {
            addToAssetsButton?.text = string(R.string.add_to_s, string(if (brandKitContext.isCompany) R.string.workspace_assets else R.string.my_assets))
            addToAssetsButton?.setOnClickListener {
                payWithDefaults()
            }
            (addToAssetsButton?.parent as? View)?.visibility = View.VISIBLE
        }

        // Both buttons start the same default payment.
        upgradeButton?.setOnClickListener {
            payWithDefaults()
        }

        secondaryButton?.setOnClickListener {
            // The credits the cart needs are bought on the credit packs screen.
            toolbarActivity.showCreditPacks(getRequiredCredits(), "License payment")
        }
    }

    /**
     * Reacts to posted events by key; events that carry this object's hashCode are treated as this
     * screen's own.
     */
    fun onEventMainThread(event: Event) {
        when (event.key) {
            "cmdNotifyPaymentProgress" -> {
                // A null flag counts as false; each listening screen shows or hides its overlay to
                // match.
                isPaying = event.flag == true
                rootView?.setVisibilityAnimated(if (isPaying) View.VISIBLE else View.GONE)
            }
            "cmdNotifyCreditChanged" ->
                updateUi()
            "cmdNotifyProUnlocked" -> {
                if (isBusinessAccount) {
                    // Once the pro plan is unlocked, the credit items that are not business
                    // upsells are licensed through submitPayment(null, null), which reads the cart, so
                    // the cart is narrowed for the call and then restored.
                    val upsells = cartItems.toList()
                    // Business upsells are left out, as they are paid through the plan.
                    val licensed = cartItems.filterTo(ArrayList()) { it.requiredCredits > 0 && !it.businessUpsell }
                    cartItems.apply { clear(); addAll(licensed) }
                    submitPayment(null, null)
                    cartItems.apply { clear(); addAll(upsells) }
                }
            }
            "cmdExecuteAction" ->
                if (event.number == hashCode())
                    onPaymentMethodSelected(event.payload as PaymentMethod)
            "cmdOnLicensed" ->
                if (event.number != hashCode()) {
                    @Suppress("UNCHECKED_CAST")
                    val assetsByLicense = event.extra as Map<String, Set<BrandKitElement>>
                    for (licenseId in assetsByLicense.keys)
                        removeLicense(licenseId, true)
                }
            "cmdNotifyOwnedLicensesChanged" -> Cache.ownedLicenses.let { ownedLicenses ->
                val itemsToRemove = cartItems.filter { it.licenseId in ownedLicenses }

                if (cartItems.removeAll(itemsToRemove)) {
                    refreshCart()

                    @Suppress("UNCHECKED_CAST")
                    (this as? Recycler<Licensable>)?.removeAll {
                        it.licenseId in ownedLicenses
                    }

                    itemsToRemove.forEach {
                        removeLicense(it.licenseId, false)
                    }

                    // licenses is set to the removed items so the posted cmdOnLicensed carries
                    // them; startOver is true once the cart is empty, which skips the cart refresh
                    // and licensedAssets update.
                    licenses = itemsToRemove
                    onLicensesChanged(ownedLicenses, ownedLicenses.values.flatten(), JSONObject(), cartItems.isEmpty())
                    updateUi()
                    updatePriceLabel()
                }
            }
        }
    }

    /**
     * With enough credits, the method chooser is shown only if something still needs money: a
     * non-credit item, or a business upsell with a plan price. A card widget without a tag makes
     * Google Pay the method.
     */
    override fun onGooglePayReady() {
        if (credits >= getRequiredCredits()) {
            if (cartItems.any { it.requiredCredits == 0 || it.businessUpsell && upsellPrice > 0.0 })
                paymentMethodLayout?.visibility = View.VISIBLE
        }

        if (cardWidget?.tag == null)
            onPaymentMethodSelected(PaymentMethod.GOOGLE_PAY)
    }

    fun payWithDefaults() {
        // The default flow skips the isActive check that the recursive retry keeps.
        pay(paymentMethod, checkActive = false)
    }

    /**
     * Decides how to pay for the cart. After a plan price load it calls itself again with
     * checkActive true, so a screen closed in the meantime stops the flow.
     */
    private fun pay(
        paymentMethod: PaymentMethod,
        itemsThatRequireCredits: List<Licensable> = cartItems.filter { it.requiredCredits > 0 },
        checkActive: Boolean = true
    ) {
        val requiredCredits = itemsThatRequireCredits.asSequence().map { it.requiredCredits }.sum()

        // An empty cart does nothing.
        if ((!checkActive || isActive) && cartItems.isNotEmpty()) {
            // Too few credits and no plan price: instead of paying, the user is sent to a plan
            // upgrade, a pricing page or credit packs.
            if (credits < requiredCredits && upsellPrice <= 0.0) {
                setLoading(false)
                val itemType = itemsThatRequireCredits.first().contentType?.toLowerUs() ?: "image"
                val proUpsell = cartItems.firstOrNull { it.businessUpsell }

                // A business upsell with a model, for a user with a workspace, needs its plan's
                // price loaded first.
                if (proUpsell?.model != null && hasWorkspace()) {
                    rootView?.setVisibilityAnimated(View.VISIBLE)

                    // Company models are sold through the first role based plan when one is configured
                    val plan = Dorderio.config?.optJSONObject("shutterstock")?.optJSONObject("models")?.let { models ->
                        (if (models.optJSONArray("company")?.contains(proUpsell.model) == true)
                            models.optJSONArray("role_based")?.optString(0)
                        else null) ?: proUpsell.model
                    }

                    // plan is null only when the config, its provider object or its models object
                    // is missing.
                    if (plan != null) {
                        // Two flags gate continueWhenLoaded; here the one price request sets both.
                        var planLoaded = false
                        var pricesLoaded = false
                        var upgradeRequired = false

                        // Continues only once both loads have finished
                        fun continueWhenLoaded() {
                            if (planLoaded && pricesLoaded) {
                                rootView?.setVisibilityAnimated(View.GONE)

                                if (upgradeRequired) {
                                    setLoading(false)
                                    toolbarActivity.showUpgradeScreen("Use paid media", proPlus = true)
                                } else
                                    pay(paymentMethod, itemsThatRequireCredits)
                            }
                        }

                        // A null result is read as the plan being unavailable, so the upgrade
                        // screen opens; otherwise pay runs again with the same items.
                        FirestarterK<JSONObject>(toolbarActivity, "payment/prices/plans/%s".format(plan), env = EnvironmentConfig.getApiUrl()) { response ->
                            upgradeRequired = response.result == null
                            planLoaded = true
                            pricesLoaded = true
                            continueWhenLoaded()
                        }
                        // Returns at once; the flow goes on in the callback.
                        return
                    }

                    rootView?.setVisibilityAnimated(View.GONE)
                    toolbarActivity.showUpgradeScreen("Use paid media", proPlus = true)
                    return
                } else if (proUpsell != null) {
                    toolbarActivity?.let { a ->
                        val url = Dorderio.config?.optJSONObject("shutterstock")?.let {
                            jsonString("upsell_from_${userPrefs.getString("account", null) ?: "pro"}", null, it)
                        } ?: "${EnvironmentConfig.getWebsiteUrl()}pricing/"
                        openActivity(a, WebContainerActivity::class.java, "text" to url)
                    }
                    return
                } else {
                    // Plain credit shortage: logs the first item and how many others need credits
                    // (three items give "2"), then opens credit packs for the total needed.
                    Analytics.logEvent(
                        "Insufficient credits for $itemType",
                        mapOf(
                            itemType to itemsThatRequireCredits.first().licenseId,
                            "extra_licenses" to "${itemsThatRequireCredits.size - 1}"
                        )
                    )
                    toolbarActivity.showCreditPacks(requiredCredits, "Use paid $itemType")
                    return
                }
            }

            // The company already has the plan: only business upsells are submitted, then the full
            // cart is restored.
            if (plan.isNotEmpty() && company.plan == plan) {
                if (cartItems.any { it.businessUpsell }) {
                    val licensed = cartItems.toList()
                    val upsells = cartItems.filterTo(ArrayList()) { it.businessUpsell }
                    cartItems.apply { clear(); addAll(upsells) }

                    notifyPaymentProgress(true)
                    submitPayment(null, null)
                    cartItems.apply { clear(); addAll(licensed) }
                    return
                }
            }

            if (cartItems.any { it.requiredCredits > 0 } && credits >= requiredCredits) {
                // The whole cart is stashed and only credit-priced items are set, because
                // submitPayment(null, null) acts on cartItems; the full cart is put back right
                // after, so card or Google Pay items stay for a later payment.
                val upsells = cartItems.toList()
                val licensed = cartItems.filterTo(ArrayList()) { it.requiredCredits > 0 }
                cartItems.apply { clear(); addAll(licensed) }

                notifyPaymentProgress(true)
                submitPayment(null, null)
                cartItems.apply { clear(); addAll(upsells) }
            } else if (paymentMethod != PaymentMethod.GOOGLE && paymentMethod != PaymentMethod.GOOGLE_PAY) {
                if (paymentMethod == PaymentMethod.CARD) {
                    notifyPaymentProgress(true)
                    cardWidget?.let { card ->
                        // The card becomes a token (or its saved id is used), which comes back
                        // through purchase() to submitPayment; an invalid form stops the progress.
                        submitCard(card) { notifyPaymentProgress(false) }
                    }
                }
            } else {
                // Google methods submit with no token or card id; processPayment receives
                // paymentMethod to tell them apart.
                notifyPaymentProgress(true)
                submitPayment(null, null)
            }
        }
    }

    /** A card token ([source]) or saved card ([card]) is ready: the licences are paid with it. */
    override fun purchase(source: String?, card: String?) = submitPayment(source, card)

    /**
     * Builds the request from the current cartItems and hands it to processPayment; it sets
     * licenses, which onPaid later matches against the returned assets.
     */
    fun submitPayment(token: String?, paymentMethodId: String?) {
        val itemsByType = JSONObject()

        // A plan price with a business upsell buys a monthly plan in US dollars and licenses
        // nothing, so licenses becomes empty; otherwise every cart item is licensed and assigned
        // to the company or the membership.
        licenses = 
            if (upsellPrice > 0.0 && cartItems.any { it.businessUpsell }) {
                itemsByType
                    .put("currency", "usd")
                    .put("plan", plan)
                    .put("account", "sing-sub")
                    .put("skip_trial", true)
                    .put("interval", "month")

                emptyList()
            } else {
                // Without a company no assignment fields are sent.
                company?.let { cd ->
                    itemsByType.put("assign_to", if (brandKitContext.isCompany) "company" else "membership")
                    itemsByType.put("company_domain", cd.domain)
                }

                cartItems.toList()
            }
        

        // Each licence adds its purchase JSON; an empty list sends an empty items array.
        val items = JSONArray()

        for (item in licenses)
            items.put(item.joPurchase)

        itemsByType.put("items", items)

        // The last two arguments say whether any and whether every licence uses credits; one
        // credit item plus one paid item give true, false, and no licences give false, false.
        processPayment(
            token,
            paymentMethodId,
            itemsByType,
            paymentMethod,
            licenses.any { it.requiredCredits > 0 },
            licenses.isNotEmpty() && licenses.all { it.requiredCredits > 0 }
        )
    }

    /**
     * Handles the payment response: caches the returned assets, checks that each requested licence
     * got one, finishes a plan purchase by refreshing the user and running again, and otherwise
     * hands grouped assets to onLicensed or opens a support dialog.
     */
    fun onPaid(joResponse: JSONObject?, joParams: JSONObject) {
        // A missing info array leaves assets null, which outside a plan purchase ends in the
        // missing-licence dialog.
        val assets = joResponse?.optJSONArray("info")?.mapObjectsTo(ArrayList<BrandKitElement>()) {
            BrandKitElement.fromJson(it, brandKitContext)
        }

        if (assets != null)
            brandKitContext.addToCache(assets)

        // Starts as every requested licence; only when assets exist is it narrowed to those with
        // no matching asset, each miss logged with all returned assets.
        var missingLicenses = licenses

        if (assets != null) {
            missingLicenses = missingLicenses.filter { license ->
                val licenseId = license.licenseId
                val missing = assets.none { it.licenseId == licenseId }

                if (missing) {
                    val joAssets = JSONArray()
                    for (asset in assets)
                        joAssets.put(asset.toJson().put("licence", asset.licence).put("client_code_checking_license_id", asset.licenseId))
                    logWarning("Missing license with ID $licenseId from returned assets $joAssets")
                }

                missing
            }
        }

        // Assets with no licence id or an id never requested; they are only logged, at the end.
        val redundantAssets = assets?.filter { asset ->
            val licenseId = asset.licenseId
            licenseId == null || licenses.none { it.licenseId == licenseId }
        } ?: emptyList()

        // A plan purchase licenses nothing: cached media with upsold models become subscription
        // media, then the user is refreshed and onPaid runs again with upsellPrice 0.0, so the
        // second pass skips this branch.
        if (upsellPrice > 0.0 && plan.isNotEmpty() && licenses.isEmpty()) {
            rootView?.setVisibilityAnimated(View.VISIBLE)

            val upsoldModels = cartItems.asSequence().filter { it.businessUpsell }.mapNotNull { it.model }.toSet()

            for (mediaList in Cache.mediaCollections.values)
                for (media in mediaList)
                    if (media.model in upsoldModels)
                        media.model = "subscription"

            toolbarActivity.refreshUserDetails {
                upsellPrice = 0.0
                onPaid(joResponse, joParams)
            }
        } else if (assets != null && missingLicenses.isEmpty()) {
            // Groups assets by licence id in first-seen order; ids a, a, b give a with two assets
            // and b with one.
            val assetsByLicenseId = LinkedHashMap<String, MutableSet<BrandKitElement>>()

            for (asset in assets) {
                // Non-null is assured, since no license is missing and only ids from licenses
                // were matched; an asset without an id would still throw here.
                val licenseId = asset.licenseId!!
                val set = assetsByLicenseId[licenseId]
                if (set != null)
                    set.add(asset)
                else
                    assetsByLicenseId[licenseId] = mutableSetOf(asset)
            }

            // An EditorElement licence must come back as a BrandKitIcon; if not, only an error is
            // logged and the flow goes on.
            if (licenses.any { license -> license is EditorElement && assets.none { it.licenseId == license.licenseId && it is BrandKitIcon } })
                logError(Exception("Unexpected marketplace API result (wrong type for item loaded from vectors endpoint, expecting icon but got image) $joParams, result $joResponse"))

            // Every asset needs a non-empty title; otherwise a support dialog appears that can
            // still continue with the same assets.
            if (assets.all { !it.getTitle(null).isNullOrEmpty() })
                onLicensed(assetsByLicenseId, assets, joParams)
            else {
                val e = Exception("Unusable marketplace API result (missing source URL) for license ${joParams.toString().sanitized()}, result ${joResponse.toString().sanitized()}")
                logError(e)
                val activity = toolbarActivity

                // Without an activity the assets are used as they are.
                if (activity != null)
                    activity.showSupport(
                        "marketplace_api_error_missing_source",
                        onContinue = { onLicensed(assetsByLicenseId, assets, joParams) },
                        onContactSupport = { joData ->
                            joData.put("params", joParams).put("response", joResponse).put("error", e.message)
                        }
                    )
                else
                    onLicensed(assetsByLicenseId, assets, joParams)
            }
        } else {
            // Missing licences are logged and reported to support with their ids; the cart is left
            // unchanged.
            val e = Exception("Unusable marketplace API result (license missing) for license ${joParams.toString().sanitized()}, result ${joResponse.toString().sanitized()}")
            logError(e)
            toolbarActivity?.showSupport(
                "marketplace_api_error_missing_license",
                onContactSupport = { joData ->
                    joData.put("params", joParams).put("response", joResponse).put("error", e.message)
                        .put("licenses", missingLicenses.joinToString { it.licenseId })
                }
            )
        }

        // Checked after every branch, the plan purchase pass included.
        if (redundantAssets.isNotEmpty())
            logError(Exception("Unexpected marketplace API result (redundant assets not matching any requested license) $joParams, result $joResponse, redundant: ${redundantAssets.joinToString { it.licenseId.toString() }}"))
    }

    /**
     * Posts cmdOnLicensed with this hashCode so other screens drop the same licences while this
     * one skips it; unless starting over, refreshes the cart, puts the new assets before earlier
     * ones and shows processing if a payment is running.
     */
    fun onLicensesChanged(
        assetsByLicenseId: Map<String, Collection<BrandKitElement>>,
        assets: List<BrandKitElement>,
        joParams: JSONObject,
        startOver: Boolean
    ) {
        Event("cmdOnLicensed", number = hashCode(), payload = licenses, extra = assetsByLicenseId).post(0L)

        if (!startOver) {
            refreshCart()
            licensedAssets = assets + licensedAssets

            if (isPaying)
                showProcessing()
        }
    }

    /**
     * Removes the paid licences from the cart; startOver is true only when something was removed
     * and the cart is now empty.
     */
    private fun onLicensed(
        assetsByLicenseId: Map<String, Collection<BrandKitElement>>,
        assets: List<BrandKitElement>,
        joParams: JSONObject
    ) {
        onLicensesChanged(assetsByLicenseId, assets, joParams, cartItems.removeAll(licenses) && cartItems.isEmpty())
    }

    /**
     * Refreshes the cart; unless silent, posts cmdRemoveFromCart with the id and the activity's
     * hashCode, or 0 without an activity.
     */
    fun removeLicense(licenseId: String, silent: Boolean) {
        refreshCart()

        if (!silent) {
            Event("cmdRemoveFromCart", licenseId, toolbarActivity?.hashCode() ?: 0).post(0L)
        }
    }

    /**
     * Writes the keys that restoreState and setupViews read back.
     */
    override fun saveState(outState: Bundle) {
        super.saveState(outState)
        outState.putInt("PAYMENT_METHOD", paymentMethod.ordinal)
        outState.putBoolean("IS_PAYING", isPaying)
        outState.putDouble("UPSELL_PRICE", upsellPrice)
        // Read back into upsellModel by restoreState.
        outState.putString("UPSELL_MODEL", plan)
    }

    /**
     * Sets local state and broadcasts it; the cmdNotifyPaymentProgress handler then updates the
     * overlay on each listening screen.
     */
    private fun notifyPaymentProgress(value: Boolean) {
        isPaying = value
        Event("cmdNotifyPaymentProgress", flag = value).post(0L)
    }

    /**
     * Returns null before config loads. Otherwise enabled passes through only if every provider of
     * a non-credit item has google_pay_enabled in config, defaulting to on outside production and
     * staging; a cart of only credit items passes it through too.
     */
    fun checkGooglePayEnabled(enabled: Boolean?): Boolean? {
        if (Dorderio.config == null)
            return null

        val providers = cartItems.mapNotNull { if (it.requiredCredits > 0) null else it.provider }

        return if (providers.isEmpty() || providers.all { provider ->
                Dorderio.config?.optJSONObject(provider.replace("sstk", "shutterstock"))
                    ?.optBoolean("google_pay_enabled", !EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging) == true
            }) enabled
        else false
    }

    /**
     * Redraws the method field, card widget, credit count and button labels from paymentMethod,
     * credits and the cart.
     */
    fun updateUi() {
        val paymentMethod = paymentMethod
        val availableCredits = credits
        val insufficientCredits = availableCredits < getRequiredCredits()
        val coveredByCredits = hasRequiredCredits()

        cardInput?.setText(paymentMethod.titleRes)
        paymentMethodLayout?.setStartIconDrawable(paymentMethod.iconRes)
        paymentMethodLayout?.setStartIconTintList(
            when (paymentMethod) {
                PaymentMethod.GOOGLE,
                PaymentMethod.GOOGLE_PAY -> null
                PaymentMethod.CARD -> ColorStateList.valueOf(color(R.color.iconActive))
            }
        )
        // With credits 5 and a cart needing 3 that also holds a paid item, credits suffice but not
        // every item is credit-priced, so the chooser shows; an all-credit cart hides it unless a
        // plan price is set.
        paymentMethodLayout?.visibility =
            if (!insufficientCredits && !coveredByCredits || upsellPrice > 0.0) View.VISIBLE else View.GONE
        cardWidget?.visibility =
            if ((!coveredByCredits && !insufficientCredits || upsellPrice > 0.0) && paymentMethod == PaymentMethod.CARD) View.VISIBLE
            else View.GONE

        // The credit count shows only when known (above -1) and some item costs credits.
        creditsText?.let { creditsText ->
            creditsText.text = fromHtml(getQuantityString(R.plurals.p_you_have_d_credits, availableCredits, toHexColor(color(R.color.orange))))
            creditsText.visibility =
                if (availableCredits > -1 && cartItems.any { it.requiredCredits > 0 }) View.VISIBLE else View.GONE
        }

        // Business upsell labels come first, then a free trial when credits are short, then use or
        // buy labels when credits suffice.
        upgradeButton?.setText(
            if (cartItems.any { it.businessUpsell }) {
                if (plan.isNotEmpty() && company.plan == plan) R.string.action_continue
                else if (upsellPrice > 0.0) R.string.start_subscription
                else R.string.upgrade_now
            } else if (insufficientCredits && getAnnualFreeTrial(false) > 0) R.string.start_free_trial
            else if (!insufficientCredits) {
                if (coveredByCredits) R.string.use_credit else R.string.buy_and_use
            } else R.string.upgrade_now
        )

        // The credit packs button shows only when credits are short and enabled.
        secondaryButton?.visibility = if (!insufficientCredits || !creditsEnabled) View.GONE else View.VISIBLE
    }

    /**
     * Shows the monthly plan line with a plan price; otherwise price 4.0 with 2 credits shows
     * both, 0.0 with 2 credits shows credits alone, and 0.0 with none shows the formatted zero and
     * hides the subtitle.
     */
    fun updatePriceLabel() {
        val requiredCredits = getRequiredCredits()
        val price = price

        priceText?.let { priceText ->
            priceText.text = if (upsellPrice > 0.0) {
                subtitleLayout?.visibility = View.VISIBLE
                "Shutterstock Unlimited\n${string(R.string.billed_monthly_at_s, price.formatPrice())}"
            } else if (requiredCredits > 0 && price > 0.0)
                "${price.formatPrice()} + ${getQuantityString(R.plurals.p_credits, requiredCredits)}"
            else if (requiredCredits > 0)
                getQuantityString(R.plurals.p_credits, requiredCredits)
            else {
                if (price <= 0.0)
                    subtitleLayout?.visibility = View.GONE
                price.formatPrice()
            }
        }
    }

}
