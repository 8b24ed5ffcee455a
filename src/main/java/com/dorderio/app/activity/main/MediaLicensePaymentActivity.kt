/*
 * Shows one or more stock media items for licence payment: a description, a price and a large
 * header image, which first loads a small cached thumbnail and then swaps in a larger version. The
 * insets listener, the coordinator layout pass and the image layout each update a shared set of
 * fields (topInset, bottomInset, contentHeight, contentTopOffset), and these set the content's
 * minimum height. onCreate reads the intent extras before the base class runs. onRestoreState sets
 * up insets and visibility, then calls showItem. After a successful payment an event is posted
 * with the licensed asset.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import app.model.BrandKitAsset
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.getPlaceholderDrawable
import com.dorderio.app.utilities.handleError
import com.dorderio.app.utilities.isBusinessPlan
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.replaceUrlSegment
import com.dorderio.app.utilities.setShowCompanyAssets
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fetch
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import android.graphics.drawable.Drawable
import kotlinx.android.synthetic.main.activity_media_license_payment.*
import com.stripe.android.view.CardMultilineWidget
import util.report
import org.json.JSONObject
import app.util.ThemeUtils

/**
 * The placeholder while a stock image loads (a broken image on failure); the image is drawn
 * without the header's parallax offset.
 */
private fun RequestCreator.placeholderOrBrokenImage(placeholder: Drawable?, disableParallax: Boolean) =
    placeholderOrBrokenImage(placeholder, showBrokenImage = disableParallax)

class MediaLicensePaymentActivity : LicensePaymentActivity() {

    // Set only from the intent. While it is non-null, the brandKitContext setter stops changing
    // company-asset visibility, and it is passed on in the post-payment event.
    var intentBrandKitContext: BrandKitContext? = null
    var pickingFlow: MediaPickingFlow? = null
    var topInset = 0
    var bottomInset = 0
    // The coordinator's height. It stays 0 until the coordinator is laid out, and onRestoreState
    // checks for that before it sets a minimum height.
    var contentHeight = 0
    // The y position where the content starts. Example: image 600 px, topInset 72, action bar 168
    // gives max(600, 240) = 600; with contentHeight 2000 and bottomInset 96 the minimum height
    // becomes 2000 − 600 − 96 = 1304.
    var contentTopOffset = 0

    override var brandKitContext: BrandKitContext = BrandKitContext.default()
        set(value) {
            field = value

            // Runs only when the intent gave no context, so only in-screen changes update
            // company-asset visibility.
            if (intentBrandKitContext == null)
                setShowCompanyAssets(value.isCompany)
        }

    private fun showItem(item: StockMedia) {
        // The loader callbacks compare against primaryItem to drop results for an item that is no
        // longer shown.
        primaryItem = item

        // If credits are enabled or the price is positive, the item's own description is shown;
        // otherwise an upsell text is built.
        tvDescription.text = if (isCreditsEnabled || price > 0) {
            item.description
        } else {
            val hasBusinessUpsell = cartItems.any { it.businessUpsell }
            // The pro-plus prefix is left out when any cart item carries a business upsell.
            var result = if (hasBusinessUpsell) "" else ThemeUtils.getString(R.string.get_pro_plus) + " | "
            // A business upsell for a non-business plan reads the business count; all other cases
            // read the pro-plus count. The fallbacks 20 and 0 apply only when the config or its
            // "shutterstock" object is null, because optInt itself returns 0 for a missing key.
            val millionImagesIncludedInPlan = if (hasBusinessUpsell && !isBusinessPlan)
                Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_business") ?: 20
            else
                Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 0
            // A count of zero picks the generic string, which has no number.
            result += if (millionImagesIncludedInPlan > 0)
                ThemeUtils.getQuantityString(R.plurals.p_unlimited_access_to_over_d_million_professional_shutterstock_images, millionImagesIncludedInPlan)
            else ThemeUtils.getString(R.string.unlimited_access_to_over_x_professional_shutterstock_images)

            // With a single item, its description comes first, then three line breaks, then the
            // upsell.
            if (cartItems.size < 2 && !item.description.isNullOrEmpty())
                result = "${item.description}\n\n\n$result"

            result
        }
        tvProductPrice.text = priceText.text

        // Captured by both loader lambdas. It stays 0 until the coordinator's layout pass sets it.
        var coordinatorWidth = 0

        // Keeps the content at least as tall as the space left below the image
        val updateContentHeight: MediaLicensePaymentActivity.(Boolean) -> Unit = updateContentHeight@{ success ->
            if (!success || primaryItem != item)
                return@updateContentHeight

            configChanged = true

            ivImage.onLaidOut {
                // The content starts below the image, or below the status bar plus toolbar if the
                // image is shorter.
                contentTopOffset = maxOf(height, topInset + ToolbarActivity.actionBarHeight)
                llContent.minimumHeight = contentHeight - contentTopOffset - bottomInset
            }
        }

        // Replaces the thumbnail with the large version once the thumbnail is shown
        val updateContentHeightAndLoadLargerVersion: MediaLicensePaymentActivity.(Boolean) -> Unit = updateContentHeightAndLoadLargerVersion@{ success ->
            if (primaryItem != item)
                return@updateContentHeightAndLoadLargerVersion

            updateContentHeight(this, success)

            // Uses the best large version if there is one. Otherwise it rewrites a segment of the
            // item's URL: "/web/" on tablets, "/tab/" elsewhere.
            val version = item.getBestLargeVersion()
            val videoThumbSize = (version?.size ?: item.thumbSize)
                ?.fitSize(Size(coordinatorWidth, 3 * contentHeight / 4))
            val thumbUrl = version?.url ?: item.url?.replaceUrlSegment(if (isTablet) "/web/" else "/tab/")

            // With no usable size, the bitmap is fetched first so its real size can be measured,
            // and then it is loaded again at that fitted size.
            if (videoThumbSize == null || videoThumbSize.height <= 0f || videoThumbSize.width <= 0f) {
                loadAsap(thumbUrl).fetch(this@MediaLicensePaymentActivity) { bitmap ->
                    if (bitmap != null) {
                        val thumbSize = StockMedia.Version.ThumbnailSizing.fitThumbSize(
                            bitmap, Size(coordinatorWidth, 3 * contentHeight / 4), item
                        )
                        loadAsap(thumbUrl).placeholderOrBrokenImage(
                            placeholder = if (success) ivImage.drawable else getPlaceholderDrawable(thumbSize, null),
                            disableParallax = true
                        )
                            .resizeToFloatSize(thumbSize.width, thumbSize.height)
                            .centerCrop(Gravity.TOP or GravityCompat.START)
                            .intoWithCallback(ivImage, this, updateContentHeight)
                    }
                }
            } else {
                loadAsap(thumbUrl).placeholderOrBrokenImage(
                    placeholder = if (success) ivImage.drawable
                    else this@MediaLicensePaymentActivity.getPlaceholderDrawable(videoThumbSize, null),
                    disableParallax = true
                )
                    .resizeToFloatSize(videoThumbSize.width, videoThumbSize.height)
                    .centerCrop(Gravity.TOP or GravityCompat.START)
                    .intoWithCallback(ivImage, this, updateContentHeight)
            }
        }

        // Loading starts only once the coordinator has real dimensions, since every target size
        // depends on them.
        coordinatorLayout?.onLaidOut {
            coordinatorWidth = width
            contentHeight = height
            llContent.minimumHeight = contentHeight - contentTopOffset - bottomInset
            updateContentHeight(this@MediaLicensePaymentActivity, true)

            val videoThumbSize = item.thumbSize?.fitSize(Size(coordinatorWidth, 3 * contentHeight / 4))
            val thumbUrl = item.thumbUrl ?: item.getBestThumbVersion(isTablet)?.url

            if (videoThumbSize == null || videoThumbSize.height <= 0f || videoThumbSize.width <= 0f) {
                loadAsap(thumbUrl).fetch(this@MediaLicensePaymentActivity) { bitmap ->
                    if (bitmap != null) {
                        val thumbSize = StockMedia.Version.ThumbnailSizing.fitThumbSize(
                            bitmap,
                            Size(coordinatorWidth, 3 * contentHeight / 4),
                            item
                        )
                        // Cache only: the fetch just above has just downloaded this URL, so it
                        // loads without a second network request.
                        loadAsap(thumbUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholderOrBrokenImage(
                            placeholder = getPlaceholderDrawable(thumbSize, null),
                            disableParallax = true
                        )
                            .resizeToFloatSize(thumbSize.width, thumbSize.height)
                            .centerCrop(Gravity.TOP or GravityCompat.START)
                            .intoWithCallback(ivImage, this@MediaLicensePaymentActivity, updateContentHeightAndLoadLargerVersion)
                    } else {
                        // With no thumbnail bitmap, it goes straight to the larger version and
                        // uses a generated placeholder.
                        updateContentHeightAndLoadLargerVersion(this, false)
                    }
                }
            } else {
                // Cache only. If the thumbnail isn't cached, the failure still passes on to the
                // larger version, because that lambda ignores the success flag.
                loadAsap(thumbUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholderOrBrokenImage(
                    placeholder = getPlaceholderDrawable(videoThumbSize, null),
                    disableParallax = true
                )
                    .resizeToFloatSize(videoThumbSize.width, videoThumbSize.height)
                    .centerCrop(Gravity.TOP or GravityCompat.START)
                    .intoWithCallback(ivImage, this@MediaLicensePaymentActivity, updateContentHeightAndLoadLargerVersion)
            }
        }
    }

    override fun onLicensesChanged(
        assetsByLicenseId: Map<String, Collection<BrandKitAsset>>,
        assets: List<BrandKitAsset>,
        joParams: JSONObject,
        paymentSuccessful: Boolean
    ) {
        super.onLicensesChanged(assetsByLicenseId, assets, joParams, paymentSuccessful)

        // Nothing is posted unless the payment went through.
        if (paymentSuccessful) {
            try {
                Event(
                    "cmdBrandKitElementSelected",
                    text,
                    thumbUrl = primaryItem?.thumbUrl ?: primaryItem?.getBestThumbVersion(isTablet)?.url,
                    asset = assetsByLicenseId.getValue(licenses.first().licenseId).first(),
                    brandKitContext = intentBrandKitContext,
                    pickingFlow = pickingFlow
                ).post(500L)
            } catch (e: Throwable) {
                e.report(6)
                handleError()
            }
        }
    }

    override fun getLayoutRes() = R.layout.activity_media_license_payment

    override fun getLayoutRes(viewType: Int) = R.layout.item_licenseable_media

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        // Uses the transition name from the intent if given, else the first cart item's licenseId,
        // so the shared-element transition can match the header image.
        ivImage.transitionName = intent.getStringExtra("argTransitionName") ?: cartItems.firstOrNull()?.licenseId
        // A starting value until the image is measured in showItem.
        contentTopOffset = ToolbarActivity.actionBarHeight
        ThemeUtils.setOnApplyWindowInsets(sv) { insets ->
            topInset = insets.systemWindowInsetTop
            bottomInset = insets.systemWindowInsetBottom

            (ivImage.layoutParams as ViewGroup.MarginLayoutParams).topMargin = -topInset
            ivImage.requestLayout()
            updateScrimHeight(topInset)

            // Skipped until the coordinator is measured; otherwise the minimum height would be
            // computed from zero.
            if (contentHeight > 0)
                llContent.minimumHeight = contentHeight - contentTopOffset - bottomInset
        }

        // Two or more items show the list; a single item shows its description and price instead.
        if (cartItems.size >= 2) {
            tvDescription.visibility = View.GONE
            tvProductPrice.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
        }

        // The upsell case overrides the above: the description shows even with several items, and
        // the price is hidden.
        if (!isCreditsEnabled && price <= 0) {
            tvDescription.visibility = View.VISIBLE
            tvProductPrice.visibility = View.GONE
            collapsingToolbar?.title = ThemeUtils.getString(R.string.shutterstock_premium_image)
        }

        (primaryItem ?: return).let { showItem(it) }
    }

    override val addToAssetsButton get() = bContext
    override val priceText get() = tvPrice
    override val creditsText get() = tvAvailableCredits
    override val upgradeButton get() = bOrder
    override val secondaryButton get() = bBuyCredit
    override val paymentMethodLayout get() = tilPaymentMethod
    override val cardInput get() = etPaymentMethod
    // Looked up by id on each access rather than through the synthetic view binding.
    override val cardWidget get() = findViewById<CardMultilineWidget>(R.id.cardInput)
    override val subtitleLayout get() = llOrderTotal

    override fun createViewHolder(viewType: Int, v: View) = LicensePayment.ViewHolder(this, v)

    override fun removeLicense(licenseId: String, revoke: Boolean) {
        super.removeLicense(licenseId, revoke)

        // If the removed licence was the one on screen, the first remaining item is shown; if the
        // cart is now empty, the view is left as it is.
        if (primaryItem?.licenseId == licenseId && cartItems.isNotEmpty())
            showItem(cartItems.first())
    }

    override fun onItemClick(position: Int, v: View) {
        // Reset before switching; the image callbacks set it again once the new item's image
        // loads.
        configChanged = false

        items[position].let {
            if (primaryItem != it) {
                showItem(it)
                invalidateOptionsMenu()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing or out-of-range ordinal gives null. The also block runs before the assignment,
        // so the setter still sees a null intentBrandKitContext and applies company-asset
        // visibility for this value.
        intentBrandKitContext = BrandKitContext.values().getOrNull(intent.getIntExtra("argBrandKitContext", -1))?.also { brandKitContext = it }
        // valueOf throws for a name that isn't in MediaPickingFlow.
        pickingFlow = if (intent.hasExtra("argMediaPickingFlow"))
            MediaPickingFlow.valueOf(intent.getStringExtra("argMediaPickingFlow")!!)
        else
            null

        // The extras above are read first so these fields are already set when the base class's
        // creation runs.
        super.onCreate(savedInstanceState)
    }
}
