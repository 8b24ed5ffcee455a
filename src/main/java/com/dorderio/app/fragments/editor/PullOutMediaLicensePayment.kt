/*
 * A payment screen for licensing pulled-out media, built on LicensePaymentScreen, which supplies
 * the items, cart, price and payment state used here. On load it labels the order and skip buttons
 * from the export-flow argument and may show a plan upsell. A tap on an item opens an image
 * viewer. When licenses change it updates the licensed assets or the cart, then on a background
 * thread pings each license's generated link and posts a success or failure event on the UI
 * thread. The view getters at the end hand the layout's widgets to the base class.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.dorderio.core.util.withArgs
import app.model.BrandKitAsset
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.addLicensedAssets
import com.dorderio.app.utilities.isBusinessPlanActive
import com.dorderio.app.utilities.isCompanyAssetsEnabled
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.showCompanyAssets
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.toJsonString
import com.dorderio.core.view.Button
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import com.google.android.material.textfield.TextInputLayout
import com.stripe.android.view.CardMultilineWidget
import kotlinx.android.synthetic.main.fragment_pull_out_media_license_payment.*
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import app.search.FragmentUtils
import app.util.ThemeUtils

class PullOutMediaLicensePayment : LicensePaymentScreen() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Null when the argument is missing or its index is out of range; it picks the button label
     * and is sent as the event name in cmdOnLicensed.
     */
    var exportFlow: ExportFlow? = null
    var exitFlow = false

    override fun getLayoutRes(viewType: Int) = R.layout.item_licenseable_media

    override fun createViewHolder(viewType: Int, v: View) = LicensePayment.ViewHolder(this, v)

    override fun onItemClick(position: Int, v: View) {
        // Without a last screen to host the dialog, the tap is ignored.
        val lastDialog = FragmentUtils.getLastScreen(this) ?: return
        val fragment = DialogScreen.IMAGE_VIEWER.create()
        fragment.withArgs("argLicenseable" to items[position].toJsonString())
        lastDialog.showDialogFragment(fragment, false)
    }

    /**
     * A Kotlin initializer writes the backing field directly, so showCompanyAssets is only kept in
     * step on later assignments.
     */
    override var brandKitContext: BrandKitContext = if (isCompanyAssetsEnabled) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS
        set(value) {
            field = value
            showCompanyAssets = value.isCompany
        }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        requireView().findViewById<NestedScrollView>(R.id.liftOnScrollView).isNestedScrollingEnabled = false

        // A missing argument yields -1, and getOrNull turns it into null; index 2 yields
        // values()[2].
        exportFlow = (arguments ?: Bundle.EMPTY).getInt("argExportFlow", -1).let { ExportFlow.values().getOrNull(it) }
        exitFlow = (arguments ?: Bundle.EMPTY).getBoolean("argExitFlow")

        // A local copy allows a smart cast, since the property is a mutable var.
        val exportFlow = exportFlow
        if (exportFlow != null) {
            val stringId = when (exportFlow) {
                ExportFlow.SHARE -> R.string.buy_and_share
                ExportFlow.DOWNLOAD -> R.string.buy_and_download
                ExportFlow.CONVERT -> R.string.buy_and_convert
                ExportFlow.PRINT -> R.string.buy_and_print
                ExportFlow.SCHEDULE -> R.string.buy_and_schedule
            }
            bOrder.setText(stringId)
            bSkip.setText(R.string.download_watermarked_draft)
        } else if (FragmentUtils.getTextRes(this).toLong() != 0L) {
            bOrder.setText(FragmentUtils.getTextRes(this).toLong().toInt())
        }

        // The upsell text appears only when credits are disabled and the price is zero or less.
        if (!isCreditsEnabled && price <= 0.0) {
            val hasBusinessUpsell = cartItems.any { it.businessUpsell }
            // The Elvis defaults apply only when the config or its shutterstock object is null. A
            // missing key inside an existing object gives optInt's 0. For example, a null config
            // with a business upsell and no active business plan gives 20.
            val imagesCount = if (hasBusinessUpsell && !isBusinessPlanActive) {
                Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_business") ?: 20
            } else {
                Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 0
            }
            // The prefix is added only without a business upsell, e.g. "get pro plus | " followed
            // by the plural text when imagesCount is above 0.
            val message = (hasBusinessUpsell.let {
                if (it)
                    ""
                else
                    "${ThemeUtils.getString(R.string.get_pro_plus)} | "
            } +
                    if (imagesCount > 0)
                        ThemeUtils.getQuantityString(R.plurals.p_unlimited_access_to_over_d_million_professional_shutterstock_images, imagesCount)
                    else
                        ThemeUtils.getString(R.string.unlimited_access_to_over_x_professional_shutterstock_images))
            tvDescription.apply {
                text = message
                visibility = View.VISIBLE
            }
        }

        bSkip.run {
            // Proceeds without licensing (watermarked), see ViewClickDispatcher kind 12.
            setOnClickListener(ViewClickDispatcher(this@PullOutMediaLicensePayment, 12))
        }
    }

    override fun isNotSchedule(): Boolean = false

    override fun onLicensesChanged(assetsByLicenseId: Map<String, Collection<BrandKitAsset>>, assets: List<BrandKitAsset>, joParams: JSONObject, isRegular: Boolean) {
        // The licenses are captured now so the later async event carries the set current at this
        // call.
        val licensed = licenses
        val activity = activity
        if (activity != null) {
            Event("cmdOnLicensedPing", activity.hashCode()).post(0L)
            // Regular changes hand the merged asset list to addLicensedAssets. Other changes
            // refresh the cart, put the new assets first and continue a payment in progress.
            if (isRegular)
                addLicensedAssets(activity, licensedAssets + assets, onChanged = null)
            else {
                refreshCart()
                licensedAssets = assets + licensedAssets
                if (isPaying)
                    payWithDefaults()
            }

            activity.doAsyncDefault {
                // Once false, later licenses are skipped. If it ends as null, neither event is
                // posted.
                var allLoaded: Boolean? = true

                // Wait for the generated link of each license, falling back to the second link when the first fails
                for (license in assetsByLicenseId.values.asSequence().map { it.first() }) {
                    if (allLoaded == true) {
                        val url = license.getTitle(weakRef.get())
                        if (url?.isNotEmpty() == true)
                            // Polling goes on only while the activity is neither finishing nor
                            // destroyed.
                            allLoaded = pingForLinkThatIsGenerating(url, 45) { !activity.isFinishing && !activity.isDestroyed }
                        // The thumb URL is tried only after the title ping returns false. An empty
                        // title URL leaves allLoaded true.
                        if (allLoaded == false) {
                            val url = license.getThumbUrl()
                            if (url.isNotEmpty())
                                allLoaded = pingForLinkThatIsGenerating(url, 45) { !activity.isFinishing && !activity.isDestroyed }
                        }
                    }
                }

                if (allLoaded == true)
                    uiThread {
                        // The success event carries the export flow, licenses, asset map and exit
                        // flag for the listener.
                        Event("cmdOnLicensed", exportFlow?.name, it.hashCode(), licenses = licensed, assets = assetsByLicenseId, exit = exitFlow).post(0L)
                    }
                else if (allLoaded == false)
                    uiThread { Event("cmdOnLicensedFail", it.hashCode()).post(0L) }
            }
        }

        // This runs even when there is no activity.
        if (isRegular)
            Event("cmdHidePullOutPicker").post(0L)
    }

    override fun getLayoutId(): Int = R.layout.fragment_pull_out_media_license_payment

    /**
     * These lookups return null before the view exists or after it is destroyed.
     */
    override fun getElevationView() = view?.findViewById<View>(R.id.vListShadow)

    override val cardWidget get() = view?.findViewById<CardMultilineWidget>(R.id.cardInput)

    override val priceText get() = view?.findViewById<TextView>(R.id.tvPrice)

    override val subtitleLayout: LinearLayout get() = llOrderTotal

    override val cardInput get() = view?.findViewById<TextInputEditText>(R.id.etPaymentMethod)

    override val paymentMethodLayout get() = view?.findViewById<TextInputLayout>(R.id.tilPaymentMethod)

    override val secondaryButton get() = view?.findViewById<Button>(R.id.bBuyCredit)

    override val creditsText get() = view?.findViewById<TextView>(R.id.tvAvailableCredits)

    override val addToAssetsButton get() = view?.findViewById<Button>(R.id.bContext)

    override val upgradeButton get() = view?.findViewById<Button>(R.id.bOrder)

    override val screen = Screen.PULL_OUT_MEDIA_LICENSE_PAYMENT

}
