/*
 * Shows a screen that tells the user how many credits they have and what spending them on the
 * current item would unlock, then lets them spend credit, upgrade or buy more. onCreate copies the
 * intent extras into fields: required credit, preview URL, a template, format, project or stock
 * media item, and page and item indices. onCreateView then builds the preview image and the
 * upgrade message and ends by calling refresh. refresh picks the description, the disclaimer and
 * the spend button's label from which item fields are set, and hides the button when the balance
 * is short. Spending goes through SufficientCreditCallback, which posts a command Event for the
 * item and finishes. finish posts a cancellation Event unless credit was used.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.network.reportCloudFrontConnectivity
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.getAnnualFreeTrial
import com.dorderio.app.utilities.getCreditBalance
import com.dorderio.app.utilities.hasFreeTemplates
import com.dorderio.app.utilities.hasUnlimitedImages
import com.dorderio.app.utilities.hasUnlimitedPdfs
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.showConnectionError
import com.dorderio.app.utilities.thumbnailSizeFor
import com.dorderio.app.utilities.toLargerUrl
import com.dorderio.app.utilities.usesImageCredits
import com.dorderio.app.utilities.usesPdfUpload
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fetchBitmap
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.intoWithProgress
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.loadResourceHighPriority
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToDisplay
import com.dorderio.core.util.resizeToFloatSize
import com.dorderio.dynamic.fetchPreviewUrl
import com.dorderio.dynamic.loadIntoSync
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.RequestCreator
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.billing2.RoundedBitmapTransform
import ui.applyInsetPadding
import app.util.ThemeUtils.getColor
import ui.displayMetrics
import ui.dpPx
import app.util.formatString
import ui.getActivity
import helpers.hexColor
import app.util.ThemeUtils.getQuantityString
import ui.setPaddingOnApplyInsets
import app.util.string
import com.dorderio.app.utilities.userPrefs
import kotlinx.android.synthetic.main.activity_available_credit.*
import app.model.DesignTemplate
import app.model.Document
import app.model.DesignFormat
import helpers.fromHtml
import app.search.isHttpUrl
import kotlin.math.max

class AvailableCreditActivity : ToolbarActivity() {

    companion object {
        const val NO_VALUE = 0
    }

    /**
     * Each named TypeToken subclass keeps its model's generic type available at runtime, so the
     * JSON helpers in onCreate can deserialize an intent extra into that exact class.
     */
    class TemplateTypeToken : TypeToken<DesignTemplate>()

    class ImageTemplateTypeToken : TypeToken<Document>()

    class LicenseableTypeToken : TypeToken<StockMedia>()

    class ProjectTypeToken : TypeToken<Project>()

    class LayoutFormatTypeToken : TypeToken<DesignFormat>()

    /**
     * Starts at 0 and is set from getCreditBalance in onCreate. It is updated on
     * cmdNotifyCreditChanged and by SufficientCreditCallback when a fresh balance arrives.
     */
    var availableCredit = 0
    /**
     * Stays 1 when the intent has no argRequiredCredit. The spend button is shown only while
     * availableCredit is at least this value.
     */
    var requiredCredit = 1

    /**
     * When set, this URL is tried before every other preview source and no non-CDN fallback is
     * built. It is also forwarded in each use-credit Event.
     */
    var previewUrl: String? = null

    /**
     * These item fields are checked in a fixed priority in refresh, onCreateView and the callback:
     * licenseable first, then template, then project. For example, when both a template and a
     * project are set, the template's text and event win.
     */
    var template: DesignTemplate? = null
    var layoutFormat: DesignFormat? = null
    var project: Project? = null
    var licenseable: StockMedia? = null
    /** Index of a page in [project], or negative for the whole project */
    var pageIndex = -1
    /**
     * Taken from the "item" extra. 0 means no item, and finish then posts no cancellation Event.
     * The value is passed in every use-credit Event.
     */
    var itemIndex = 0

    override fun getToolbarColor(): Int = getColor(R.color.iconActive, this)

    override fun getTitleTextColor(): Int {
            return getColor(R.color.iconActive, this)
        }

    override fun getLayoutRes() = R.layout.activity_available_credit

    /**
     * Set by SufficientCreditCallback just before it calls finish, so that finish can tell a spent
     * credit from a cancellation.
     */
    var creditUsed = false

    var pdfFlow: Boolean = false

    /**
     * The cancellation Event also fires when cmdNotifyProUnlocked closes the screen, as long as no
     * credit was used and itemIndex is not 0.
     */
    override fun finish() {
        super.finish()

        if (!creditUsed && itemIndex != 0)
            Event("cmdUseCreditCancelled", itemIndex).post()
    }

    /**
     * Every extra is read before super.onCreate, so the fields are already set when the base class
     * begins its setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        pdfFlow = intent.getBooleanExtra("argPdfFlow", false)

        availableCredit = getCreditBalance()

        if (intent.hasExtra("argRequiredCredit"))
            requiredCredit = intent.getIntExtra("argRequiredCredit", requiredCredit)

        previewUrl = intent.getStringExtra("argPreviewUrl")

        intent.getStringExtra("argTemplate")?.let {
            // Only a string that starts with '{' and ends with '}' is parsed. Document is tried
            // first and DesignTemplate second. If both parses fail, template stays null.
            if (it.startsWith('{') && it.endsWith('}'))
                template = it.fromJsonSafely<Document>(ImageTemplateTypeToken(), "") ?: it.fromJsonSafely<DesignTemplate>(TemplateTypeToken(), "")
        }

        if (intent.hasExtra("argLayoutFormat"))
            layoutFormat = intent.extras?.getFromBundle<DesignFormat>("argLayoutFormat", LayoutFormatTypeToken())

        // Without argProject, a PDF flow can build the project from argUrlString. An http URL is
        // paired with the file path saved in prefs under a key made from that URL. Any other
        // string is taken as the path itself, with an empty url.
        if (intent.hasExtra("argProject")) {
            project = intent.extras?.getFromBundle<Project>("argProject", ProjectTypeToken())
        } else if (pdfFlow && intent.hasExtra("argUrlString")) {
            val urlStr = intent.getStringExtra("argUrlString")

            val (url, path) = if (urlStr != null && urlStr.isHttpUrl)
                urlStr to userPrefs(null).getString("prefsKeyPdfFilePathForUrl_$urlStr", null)
            else
                "" to urlStr

            // No project is created when the path is null or empty, for example for an http URL
            // with no saved path.
            if (!path.isNullOrEmpty())
                project = Project.fromUrl(url, path = path)
        }

        if (intent.hasExtra("argLicenseable"))
            licenseable = intent.extras?.getFromBundle<StockMedia>("argLicenseable", LicenseableTypeToken())

        // pageIndex keeps -1, meaning the whole project, when the "index" extra is missing.
        pageIndex = intent.getIntExtra("index", pageIndex)
        itemIndex = intent.getIntExtra("item", itemIndex)

        super.onCreate(savedInstanceState)
    }

    /**
     * Handles three commands. A fetch start shows progress. A credit change reloads the balance,
     * rebuilds the texts and hides progress. A pro unlock closes the screen.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyFetchingCredit" -> {
                setProgressVisibility(View.VISIBLE)
            }
            "cmdNotifyCreditChanged" -> {
                availableCredit = getCreditBalance()
                refresh()
                setProgressVisibility(View.GONE)
            }
            "cmdNotifyProUnlocked" -> {
                finish()
            }
        }
    }

    /**
     * The first matching branch sets the description, and some branches also set the disclaimer.
     * The gravity of both views is reset to CENTER on every call.
     */
    fun refresh() {
        tvDisclaimer.gravity = Gravity.CENTER

        tvDescription.gravity = Gravity.CENTER
        tvDescription.visibility = View.VISIBLE

        tvDescription.text =
            when {
                licenseable != null ->
                    getQuantityString(R.plurals.p_unlocking_this_image_forever_will_use_d_credits, requiredCredit)
                // Example mode shows only the disclaimer and hides the description. The empty
                // string fills the hidden view.
                isExampleMode() -> {
                    tvDisclaimer.setText(R.string.most_images_use_1_credit)
                    tvDisclaimer.visibility = View.VISIBLE
                    tvDescription.visibility = View.GONE
                    ""
                }
                (template as? Document)?.pages?.size?.compareTo(1) == 1 -> {
                    getQuantityString(R.plurals.p_unlocking_this_whole_set_of_templates_forever_will_use_d_credits, requiredCredit)
                }
                template != null ->
                    getQuantityString(R.plurals.p_unlocking_this_template_forever_will_use_d_credits, requiredCredit)
                project?.isPdf == true && project?.isLocal == false -> {
                    formatString(R.string.required_d, requiredCredit)
                }
                // The disclaimer's plural is chosen with the fixed quantity 10, not
                // requiredCredit. The description below uses requiredCredit.
                pdfFlow && !hasUnlimitedPdfs() -> {
                    tvDisclaimer.text = getQuantityString(
                        if (usesPdfUpload())
                            R.plurals.p_each_d_page_upload_uses_a_credit
                        else
                            R.plurals.p_each_d_page_import_uses_a_credit,
                        10
                    )

                    tvDisclaimer.visibility = View.VISIBLE

                    getQuantityString(
                        if (usesPdfUpload())
                            R.plurals.p_uploading_and_editing_everything_in_this_pdf_will_use_d_credits
                        else
                            R.plurals.p_importing_this_pdf_will_use_d_credits,
                        requiredCredit
                    )
                }
                else -> {
                    // && binds tighter than ||, so this reads as (no PDF upload and not a PDF
                    // flow) or unlimited PDFs. A PDF flow without unlimited PDFs was already
                    // caught above. Example: upload mode, not a PDF flow and limits apply, so the
                    // left-aligned page-range text is used.
                    tvDisclaimer.text =
                        if (!usesPdfUpload() && !pdfFlow || hasUnlimitedPdfs()) {
                            if (hasFreeTemplates())
                                string(R.string.most_images_use_1_credit)
                            else
                                getQuantityString(R.plurals.p_most_templates_use_d_credits, if (microApp == MicroApp.PRES) 2 else 1)
                        } else {
                            // This is the only place that sets START gravity. The next refresh
                            // puts CENTER back on the disclaimer.
                            tvDisclaimer.gravity = Gravity.START
                            formatString(if (usesPdfUpload()) R.string.each_d1_page_upload_uses_a_credit_etc_d1_pages_d2_to_d3_pages_etc else R.string.each_d1_page_import_uses_a_credit_etc_d1_pages_d2_to_d3_pages_etc,
                                10,
                                11,
                                20
                            )
                        }

                    tvDisclaimer.visibility = View.VISIBLE
                    tvDescription.visibility = View.GONE
                    ""
                }
            }

        // The balance is highlighted by giving the orange theme color as a hex string to an HTML
        // plural string.
        tvCredit.text = getQuantityString(R.plurals.p_you_have_d_credits, availableCredit, hexColor(getColor(R.color.orange, this))).fromHtml()

        // Example: a balance of 0 against a required 1 hides the button. The listener is attached
        // again on each refresh that shows the button.
        if (availableCredit < requiredCredit)
            bCredit.visibility = View.GONE
        else {
            bCredit.text = when {
                licenseable != null -> string(R.string.unlock_image)
                template != null -> string(R.string.unlock_template)
                (pdfFlow || usesPdfUpload() && itemIndex != 0) && !hasUnlimitedPdfs() -> string(if (usesPdfUpload()) R.string.upload_to_edit_everything else R.string.import_and_edit)
                else -> string(R.string.use_credit)
            }

            bCredit.setOnClickListener { onSufficientCredit() }
            bCredit.visibility = View.VISIBLE
        }
    }

    /**
     * Runs the callback at once with the current balance. The callback hides progress again before
     * it returns.
     */
    private fun onSufficientCredit() {
        setProgressVisibility(View.VISIBLE)
        SufficientCreditCallback(this)(getCreditBalance())
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Sets up the screen once the layout exists: inset padding, the preview, the upgrade
        // message and button listeners, then the first refresh.
        toolbar?.applyInsetPadding(false)

        llTopHalf.setPaddingOnApplyInsets(true)
        llBottomHalf.setPaddingOnApplyInsets()

        // Computed once here and reused by the preview error drawables, the message choice and the
        // upgrade extras.
        val licenseFlow = isExampleMode()

        if (licenseFlow) {
            loadResourceHighPriority(R.drawable.example_image)
                .transform(RoundedBitmapTransform(1.dpPx, 0f, 0f, 6))
                .into(ivPreview)
        }

        // With no item to show, the plain preview image appears unless a PDF flow or upload mode
        // with limits applies. In that case the alternate preview container appears instead.
        if (template == null && project == null && licenseable == null) {
            if (!usesPdfUpload() && !pdfFlow || hasUnlimitedPdfs())
                ivPreview.visibility = View.VISIBLE
            else
                clPreview.visibility = View.VISIBLE
        } else {
            // A local project's preview stays invisible until its rendered image arrives.
            ivPreview.visibility = if (project?.isLocal == true) View.INVISIBLE else View.VISIBLE

            // A negative pageIndex is clamped to 0, so a whole remote project is previewed through
            // its first page.
            val projectPage = project?.let { if (it.isLocal) null else it.pages[max(pageIndex, 0)] }

            // Size comes from the stock thumbnail, then the format, then the project page. A
            // missing size becomes 0 in the Int copies below.
            val imageWidthDouble = licenseable?.thumbSize?.width?.toDouble()
                ?: layoutFormat?.width?.toDouble()
                ?: projectPage?.width
            val imageHeightDouble = licenseable?.thumbSize?.height?.toDouble()
                ?: layoutFormat?.height?.toDouble()
                ?: projectPage?.height

            var imageWidth = imageWidthDouble?.toInt() ?: 0
            var imageHeight = imageHeightDouble?.toInt() ?: 0

            // Copying the fields to local vals lets the callbacks smart-cast them. That is why
            // template can be called without a null check in the fallback below.
            val template = this.template
            val pageIndex = this.pageIndex
            val previewUrl = this.previewUrl

            // Runs after ivPreview has a measured size, so width and height here are the view's
            // own.
            ivPreview.onLaidOut {
                val width = this.width
                val height = this.height

                // A landscape image fills the view's width and a 0 height keeps its aspect ratio.
                // Otherwise it fits the view's height, or the display when the view has no size.
                // Example: an 800x600 image in a 300px-wide view becomes resize(300, 0).
                fun applyImageSize(creator: RequestCreator) {
                    creator.transform(RoundedBitmapTransform(1.dpPx, 0f, 0f, 6))

                    if (width > 0 && imageWidth > imageHeight)
                        creator.resize(width, 0)
                    else if (height > 0)
                        creator.resize(0, height)
                    else
                        creator.resizeToDisplay(0, 0)
                }

                if (project?.isLocal == true) {
                    // A local project is rendered to a small preview. If no project comes back,
                    // the view is hidden and the alternate container is shown.
                    fetchPreviewUrl(this@AvailableCreditActivity, project!!) { project ->
                        if (project != null) {
                            loadIntoSync(this@AvailableCreditActivity, project, this, RenderSize.SMALL) { creator, _ ->
                                applyImageSize(creator)
                                creator.noPlaceholder().error(R.drawable.example_template)
                                // Clears whatever was drawn before and shows the view that was
                                // left invisible earlier.
                                ivPreview.setImageDrawable(null)
                                this@onLaidOut.visibility = View.VISIBLE
                            }
                        } else {
                            visibility = View.GONE
                            clPreview.visibility = View.VISIBLE
                        }
                    }
                } else {
                    visibility = View.VISIBLE

                    // Takes the first URL that is available: the explicit preview, the stock
                    // thumbnail, a Document page URL, the template URL, then a remote project page
                    // thumbnail.
                    val url =
                        previewUrl ?:
                            licenseable?.thumbUrl ?:
                                (template as? Document)?.let { it.pages.getOrNull(pageIndex)?.buildUrl(it, imageWidthDouble, imageHeightDouble, false) } ?:
                                    template?.getUrlForSize(imageWidthDouble, imageHeightDouble, false) ?:
                                        projectPage?.getThumbnailUrlForSize(thumbnailSizeFor(imageWidthDouble, imageHeightDouble))

                    val loadImage = loadPath(url)
                    applyImageSize(loadImage)

                    if (template != null) {
                        loadImage.error(if (licenseFlow) R.drawable.example_image else R.drawable.example_template)
                            .intoWithProgress(this, this, this) { _, success ->
                                visibility = View.VISIBLE

                                if (!success) {
                                    // A failed preview counts as a CDN load when its URL contains
                                    // any configured CDN domain.
                                    val isRbTemplate = Defaults.cdnDomains.values.any { url != null && it in url }

                                    // Retry with a non-CDN preview and report whether that one loaded
                                    if (isRbTemplate) {
                                        // Builds the same preview with the last flag set to true,
                                        // but only when no explicit previewUrl was given.
                                        val fallbackUrl = if (previewUrl == null) {
                                            (template as? Document)?.let { it.pages.getOrNull(pageIndex)?.buildUrl(it, imageWidthDouble, imageHeightDouble, true) }
                                                ?: template.getUrlForSize(imageWidthDouble, imageHeightDouble, true)
                                        } else {
                                            null
                                        }

                                        if (fallbackUrl != null) {
                                            val loadImageFallback = loadPath(fallbackUrl)
                                                .transform(RoundedBitmapTransform(1.dpPx, 0f, 0f, 6))

                                            // The fallback is sized by the same rules as
                                            // applyImageSize.
                                            if (width > 0 && imageWidth > imageHeight)
                                                loadImageFallback.resize(width, 0)
                                            else if (height > 0)
                                                loadImageFallback.resize(0, height)
                                            else
                                                loadImageFallback.resizeToDisplay(0, 0)

                                            loadImageFallback.error(if (licenseFlow) R.drawable.example_image else R.drawable.example_template)
                                                .intoWithCallback(this, context) { _, ok ->
                                                    if (url != null && ok)
                                                        reportCloudFrontConnectivity(context, url, fallbackUrl)
                                                }
                                        }
                                    }
                                }
                            }
                    } else {
                        // The callback owner is the activity found from the view's context, or
                        // null if it is not this activity type.
                        loadImage.intoWithCallback(this, context?.getActivity() as? AvailableCreditActivity) { _, success ->
                            if (success) {
                                this@onLaidOut.visibility = View.VISIBLE

                                // Once the stock thumbnail shows, a larger version is loaded over
                                // it, with the current drawable as the placeholder.
                                licenseable?.let {
                                    var drawable: Drawable? = null
                                    val largeVersion = it.getBestLargeVersion()

                                    // This size replaces the captured imageWidth and imageHeight,
                                    // which applyImageSize reads too.
                                    val size = largeVersion?.size ?: licenseable?.thumbSize

                                    if (size != null) {
                                        imageWidth = size.width.toInt()
                                        imageHeight = size.height.toInt()
                                    }

                                    val largerUrl = largeVersion?.url
                                        ?: licenseable?.url?.toLargerUrl("/tab/")

                                    val loadLargerImage = loadPath(largerUrl)
                                        .transform(RoundedBitmapTransform(1.dpPx, 0f, 0f, 6))

                                    // With a known size, the image is resized along its longer
                                    // side and cropped from the top-left. Example: 1200x800
                                    // becomes resize(width, 0).
                                    if (imageWidth > 0 && imageHeight > 0) {
                                        if (imageWidth > imageHeight)
                                            loadLargerImage.resize(width, 0)
                                        else
                                            loadLargerImage.resize(0, height)

                                        val loadLarger = loadLargerImage

                                        drawable = if (success)
                                            ivPreview?.drawable
                                        else
                                            placeholderDrawable(context, Size(imageWidth, imageHeight), null)

                                        val loadLargerCropped = loadLarger.placeholderOrBrokenImage(drawable, true)
                                            .centerCrop(Gravity.TOP or Gravity.START)

                                        ivPreview?.let { view -> loadLargerCropped.into(view) }
                                    } else {
                                        // With no known size, the larger bitmap is fetched first.
                                        // fitThumbSize measures it against the view's size, and
                                        // then the image loads again at that size.
                                        loadPath(largerUrl).fetchBitmap(this) { _, bitmap ->
                                            if (bitmap != null) {
                                                val thumbSize = StockMedia.Version.ThumbnailSizing.fitThumbSize(bitmap, Size(ivPreview.width, ivPreview.height), licenseable)

                                                val loadLarger = loadPath(largerUrl)

                                                val placeholder = if (success)
                                                    ivPreview?.drawable
                                                else
                                                    placeholderDrawable(context, thumbSize, null)

                                                val loadLargerResized = loadLarger.placeholderOrBrokenImage(placeholder, true)
                                                    .resizeToFloatSize(thumbSize.width, thumbSize.height)
                                                    .centerCrop(Gravity.TOP or Gravity.START)

                                                ivPreview?.let { view -> loadLargerResized.into(view) }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A failed load hides the image and shows the alternate preview
                                // container.
                                this@onLaidOut.visibility = View.GONE
                                clPreview.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }

        val days = getAnnualFreeTrial(false)
        // This is 0 when the config or its shutterstock entry is missing.
        val millionImages = Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 0

        // The first matching case sets the upgrade message.
        when {
            licenseFlow -> {
                if (millionImages > 0)
                    tvMessage.text = getQuantityString(R.plurals.p_unlimited_access_to_over_d_million_professional_shutterstock_images, millionImages)
                else
                    tvMessage.setText(R.string.unlimited_access_to_over_x_shutterstock_images)
            }
            project?.isPdf == true && project?.isLocal == false ->
                tvMessage.setText(R.string.upgrade_your_pdf_editor_for_unlimited_imports_and_downloads)
            (usesPdfUpload() || pdfFlow) && template != null && !hasUnlimitedPdfs() ->
                tvMessage.setText(R.string.edit_pdfs_and_unlock_all_templates_with_no_limitations)
            (usesPdfUpload() || pdfFlow) && !hasUnlimitedPdfs() ->
                tvMessage.setText(if (usesPdfUpload()) R.string.upload_and_edit_everything_with_no_limitations else R.string.import_and_edit_pdfs_with_no_limitations)
            // The inner quantity falls back to 1 only when the config or its shutterstock object
            // is absent.
            days > 0 && hasFreeTemplates() ->
                tvMessage.text = getQuantityString(
                    R.plurals.p_s2_for_d1_days,
                    days,
                    getQuantityString(
                        R.plurals.p_million_shutterstock_images,
                        Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 1
                    )
                )
            hasFreeTemplates() ->
                tvMessage.text = getQuantityString(R.plurals.p_million_shutterstock_images, max(1, millionImages))
            days > 0 ->
                tvMessage.text = getQuantityString(R.plurals.p_unlock_all_templates_for_d_days, days)
            else ->
                tvMessage.setText(R.string.unlock_all_templates)
        }

        // Uses smaller text in landscape on screens of 320 dpi or lower.
        if (isLandscape() && displayMetrics().densityDpi <= 320)
            tvMessage.textSize = 16f

        tvLearnMore.paintFlags = tvLearnMore.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        llUpgrade.applyInsetPadding(false)
        // The analytics source and the feature follow the same priority as refresh. Example: a
        // remote project with no template sends "fromCreditUsesForPage" for both.
        llUpgrade.setOnClickListener { view ->
            view.context.startActivity(
                Intent(view.context, UpgradeActivity::class.java)
                    .putExtra("argCreatePro", true)
                    .putExtra(
                        "argAnalyticsSource", when {
                            licenseFlow -> "fromCreditUsesForImages"
                            template != null -> "fromCreditUsesForTemplate"
                            project?.isLocal == false -> "fromCreditUsesForPage"
                            usesPdfUpload() -> "fromCreditUseForPdfUpload"
                            else -> "fromCreditUseForPdfImport"
                        }
                    )
                    .putExtra(
                        "argFeature", when {
                            licenseFlow -> "fromCreditUsesForImages"
                            template != null -> "fromCreditUsesForTemplate"
                            project?.isLocal == false -> "fromCreditUsesForPage"
                            else -> "unlockAllTemplates"
                        }
                    )
            )
        }

        bBuyCredit.setOnClickListener {
            startActivity(Intent(this, CreditPacksActivity::class.java))
        }

        // Called last, after the preview and listeners are set up, so the texts reflect the fields
        // read in onCreate.
        refresh()
    }

    /**
     * && binds tighter than ||. Any stock media item means example mode. So does the case of no
     * template and no project when images use credits and are not unlimited.
     */
    fun isExampleMode(): Boolean = licenseable != null || template == null && project == null && !hasUnlimitedImages() && usesImageCredits()

    // What runs with the balance fetched again after a purchase of credit
    val onSufficientCredit: (Int?) -> Unit get() = SufficientCreditCallback(this)

    /**
     * Spends credit for the owner once a balance is known. Progress is hidden in every case.
     */
    private class SufficientCreditCallback(private val owner: AvailableCreditActivity) : ((Int?) -> Unit) {

        override fun invoke(freeCredit: Int?) {
            // A null balance shows a connection error and leaves the screen open.
            if (freeCredit != null) {
                owner.availableCredit = freeCredit

                // A balance still below the requirement only hides the spend button.
                if (owner.availableCredit < owner.requiredCredit)
                    owner.bCredit.visibility = View.GONE
                else {
                    // Logs one key and value picked by the same item priority. The image value can
                    // be null when licenseId is null.
                    AnalyticsLogger.logEventWithFlags(
                        "use_credit",
                        mapOf(
                            when {
                                owner.licenseable != null -> "image" to owner.licenseable?.licenseId
                                owner.template != null -> "template" to owner.template?.id.toString()
                                owner.project?.isLocal == false -> "project" to owner.project!!.id
                                else -> "import" to "pdf"
                            }
                        )
                    )

                    when {
                        owner.licenseable != null ->
                            Event("cmdUseCreditOnLicenseable", owner.previewUrl, owner.itemIndex, extra = owner.licenseable).post()
                        owner.template != null ->
                            Event("cmdUseCreditOnTemplate", owner.previewUrl, owner.itemIndex, obj = owner.template, extra = owner.pageIndex).post()
                        owner.project?.isLocal == false -> {
                            // A negative pageIndex sends the whole project. Any other index sends
                            // that page.
                            val pageOrProject = when {
                                owner.pageIndex < 0 -> owner.project
                                else -> owner.project!!.pages[owner.pageIndex]
                            }

                            Event("cmdUseCreditOnProject", owner.previewUrl, owner.itemIndex, extra = pageOrProject).post()
                        }
                        else -> {
                            Event("cmdUseCreditOnItem", owner.previewUrl, owner.itemIndex).post()
                        }
                    }

                    // creditUsed is set before finish so that finish skips the cancellation Event.
                    owner.creditUsed = true
                    owner.finish()
                }
            } else {
                showConnectionError(owner)
            }

            owner.setProgressVisibility(View.GONE)
        }

    }
}
