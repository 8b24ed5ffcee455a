/*
 * Lists design templates for one format, for a campaign, for a search query or for the pages of
 * one restricted template, in a paged grid with promotional ad cells mixed in, and turns a tap
 * into a new project, an added page or a template change in the editor. onPageLoadRequested
 * fetches a page into Cache.generatedTemplatesCache under getCacheKey, the cache getter reads it
 * back, and setItems/addItems filter it, insert ads and interleave regular and premium templates.
 * layoutSize, derived from the aspect ratio of the format in use, drives the span count, the cell
 * heights, the page limit and the ad layout and interval. A tap runs onItemClick, then selectItem,
 * which may first load permissions, expenses or credit, then loadPreview, which builds request
 * params and, depending on flow, goes through createProjectFromTemplate and
 * loadEditorForProjectAndSetFormat. Thumbnail loads carry Picasso tags built by getImageTag, so
 * scrolling, visibility and view destruction can pause, resume or cancel them.
 */
package com.dorderio.app.fragments

import app.resources.EnvironmentConfig

import app.billing2.AnalyticsLogger
import analytics.RemoteConfig
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.AvailableCreditActivity
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.pagination
import com.dorderio.app.model.urlAndVersion
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.reportCloudFrontConnectivity
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.brand
import com.dorderio.app.utilities.canAutoCreateTemplates
import com.dorderio.app.utilities.companyIdOrFlavor
import com.dorderio.app.utilities.creditBalance
import com.dorderio.app.utilities.hasAdvancedFeatures
import com.dorderio.app.utilities.hasFreeTemplates
import com.dorderio.app.utilities.hasMicroApp
import com.dorderio.app.utilities.isCompanyFlow
import com.dorderio.app.utilities.isCreditsEnabled
import com.dorderio.app.utilities.isDorderioCert
import com.dorderio.app.utilities.isDorderioFlavor
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isLimitedMode
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isProOrProPlus
import com.dorderio.app.utilities.isSharedWorkspace
import com.dorderio.app.utilities.isWattMicroApp
import com.dorderio.app.utilities.shouldBlockEditor
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.fetchCredit
import com.dorderio.app.utilities.fetchExpenses
import com.dorderio.app.utilities.isFunctionEnabled
import com.dorderio.app.utilities.resizeToFit
import com.dorderio.app.utilities.showFragmentRequestError
import com.dorderio.app.utilities.showUpgradeScreen
import com.dorderio.app.utilities.toJsonModel
import com.dorderio.app.utilities.test.create
import com.dorderio.app.utilities.test.templatePicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.Pager
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.core.util.picasso
import com.dorderio.core.util.Search
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.model.PromoApp as Ad
import app.model.AdSlot as AdPlaceholder
import app.model.DesignTemplate as BrandTemplate
import app.model.Folder
import app.model.FormatGroup
import app.model.GridArrangement as GridTemplate
import app.model.DesignFormat as LayoutFormat
import app.model.Document as RestrictedTemplate
import app.model.Sized as TemplateItem
import app.model.DesignPreview as TemplatePage
import common.AppLog
import helpers.createIntent
import util.withArguments
import app.search.AppUtils
import app.search.FragmentUtils
import app.search.Searchable
import app.recycler.ScrollPauseListener as WeakScrollListener
import org.json.JSONObject
import app.resource.ColorIds as Colors
import app.util.Prefs
import app.util.ThemeUtils
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref

/**
 * State is read from the arguments in onCreate; most branches depend on format (null for a search
 * over all templates, a single format, or a key ending in _ALL_FORMATS for a campaign), on
 * restrictedTemplate (listing the pages of one template) and on flow.
 */
open class Templates : PaginatedRecyclerScreenFragment<TemplateItem>(), OurAdList<TemplateItem>, Searchable {
    /**
     * Cell holder shared by template rows: bind sets the Free, Locked, Set and auto-create badges,
     * and subclasses supply only the preview image. transitionView is the view whose
     * transitionName is set for shared-element transitions.
     */
    abstract inner class BaseTemplateViewHolder(
        val transitionView: View,
        v: View
    ) : RecyclerScreenFragment<TemplateItem>.BaseRecyclerHolder(v, 0) {
        val freeLabel: TextView = v.findViewById(R.id.tvFree)
        val lockedLabel: TextView = v.findViewById(R.id.tvLocked)
        val nameLabel: TextView = v.findViewById(R.id.tvName)
        val setLabel: View = v.findViewById(R.id.tvSet)
        val autoCreateIcon: View = v.findViewById(R.id.ivAutoCreate)

        init {
            // The initial height comes from the fragment's format; with no single format and no
            // project it stays WRAP_CONTENT until bind resizes it.
            transitionView.setRightCellSize()
        }

        override fun bind(position: Int, item: TemplateItem) {
            // findFormat skips the fragment format in all-formats mode and resolves the item's own
            // format id against recents instead.
            val format = item.findFormat()
            // The hard cast throws for any item that is not a BrandTemplate, so getItemViewType
            // must send grid cells, ads and other kinds to other holders.
            val template = item as BrandTemplate
            // The name has the form screenName2_position, the same form
            // loadEditorForProjectAndSetFormat passes as argTransitionName, so the editor's shared
            // element matches this cell.
            transitionView.transitionName = "${screenName2}_$position"
            val restrictedTemplate = item as? RestrictedTemplate

            // When any of these hold, the template can be used through credit or ownership, which
            // hides the Free badge and usually the Locked badge.
            val useCredit = hasAdvancedFeatures ||
                format?.isSupportedByMicroApps() == true ||
                template.id in Cache.listeners

            // In any-format mode each cell is resized to its own format and to the size learned
            // from a preloaded bitmap, because the size set in init used the fragment format.
            if (isAnyFormat())
                transitionView.setRightCellSize(format = format, paperSize = item.size)

            bindPreview(position, template, restrictedTemplate, format)

            // In simplified mode the name shows only for a RestrictedTemplate with a non-empty
            // name, and never while the fragment lists the pages of one template.
            if (isSimplified) {
                nameLabel.text = template.name
                val nameView: View = nameLabel
                nameView.visibility = if (template.name?.isNotEmpty() == true && !hasRestrictedTemplate() && restrictedTemplate != null) View.VISIBLE else View.GONE
            }

            // Free badge: a non-premium template, outside simplified mode, with no credit route,
            // for accounts without hasFreeTemplates.
            freeLabel.visibility = if (!template.isPremium && !isSimplified && !useCredit && !hasFreeTemplates) View.VISIBLE else View.GONE
            // Locked badge: a premium template outside simplified mode for a non-pro account, when
            // there is no credit route or when it is a placeholder template offered for
            // auto-create. Example: premium, useCredit true, hasPlaceholders true,
            // showCreateTemplate true gives VISIBLE.
            lockedLabel.visibility = if (template.isPremium && !isSimplified && !isProOrProPlus() &&
                    (!useCredit || (restrictedTemplate?.hasPlaceholders == true && showCreateTemplate))) View.VISIBLE else View.GONE
            // The Set badge marks multipage restricted templates, and is hidden when the list
            // already shows one template's pages.
            setLabel.visibility = if (!hasRestrictedTemplate() && restrictedTemplate?.isMultipage == true) View.VISIBLE else View.GONE
            // The auto-create icon is only touched in the CREATE flow with auto-create offered;
            // otherwise its visibility is left as it was.
            if (flow == PickTemplateFlow.CREATE && showCreateTemplate)
                autoCreateIcon.visibility = if (restrictedTemplate?.hasPlaceholders == true) View.VISIBLE else View.GONE
        }

        abstract fun bindPreview(position: Int, template: BrandTemplate, restrictedTemplate: RestrictedTemplate?, format: LayoutFormat?)
    }

    inner class TemplateViewHolder private constructor(val previewView: ImageView, v: View) : BaseTemplateViewHolder(previewView, v) {
        constructor(v: View) : this(v.findViewById<ImageView>(R.id.ivTemplate), v)

        /**
         * Loads only when the bound position equals recyclerPosition; the tag from getImageTag
         * lets scrolling and onDestroyView pause, resume or cancel the request.
         */
        override fun bindPreview(position: Int, template: BrandTemplate, restrictedTemplate: RestrictedTemplate?, format: LayoutFormat?) {
            if (position == recyclerPosition) {
                picasso.load(template.formatDimensions(format, project, false)).tag(getImageTag()).into(previewView)
            }
        }
    }

    /**
     * Holder for the start-from-blank and blank-or-grid cells (view types 2 and 1); it has no
     * preview image.
     */
    inner class LabelViewHolder(v: View) : RecyclerScreenFragment<TemplateItem>.BaseRecyclerHolder(v, 0) {
        val labelView: View = v.findViewById(R.id.tvLabel)
        val sizeLabel = v.findViewById<View>(R.id.tvSize) as? TextView

        init {
            // Height rule: fill the row when swipe refresh is off and there are several columns,
            // use the fragment format's size in blank-format mode, and otherwise size the cell
            // with a 24dp margin.
            if (!isSwipeRefreshEnabled && spanCount != 1)
                labelView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            else if (isBlankFormatMode())
                labelView.setRightCellSize()
            else
                labelView.setRightCellSize(ThemeUtils.dpToPxInt(24))
        }

        override fun bind(position: Int, item: TemplateItem) {
            labelView.transitionName = "${screenName2}_$position"
            // The size label is optional in the layout, so the safe cast leaves sizeLabel null
            // where the view is missing or not a TextView.
            sizeLabel?.text = item.findFormat()?.sizeText
        }
    }

    /**
     * Holder for promotional ad cells; after layout it sets its height to match a template cell so
     * the ad fits the grid.
     */
    class OurAdViewHolder(recycler: Templates, v: View) : OurAdList.AdViewHolder<TemplateItem>(recycler, v) {
        init {
            recycler.onLaidOut {
                // The fragment is read again when the layout pass runs, and the block stops if it
                // is no longer a Templates instance.
                val templates = this@OurAdViewHolder.recycler as? Templates ?: return@onLaidOut

                val params = v.layoutParams as ViewGroup.MarginLayoutParams
                val rowSpan = templates.layoutSize.rowSpan(templates.isPageable(), templates.isTablet)
                // The cell is sized with no format or paper size, so calculateCellSize uses the
                // project's first page aspect ratio or a square.
                params.height = resizeToFit(templates, templates.calculateCellSize(null, null), this, margin = ThemeUtils.dpToPxInt(10), heightOffset = paddingTop - height).height.toInt()
                val cellHeight = params.height

                // With several rows, margins and height repeat per row: cellHeight 100 with
                // margins 10 and 10 over rowSpan 3 gives 360.
                if (rowSpan > 1)
                    params.height = (params.topMargin + params.bottomMargin + cellHeight) * rowSpan

                // In a single-column list an ad shorter than the list is stretched to the full
                // list height.
                if (params.height < templates.recyclerView.height && recycler.spanCount == 1)
                    params.height = templates.recyclerView.height

                v.requestLayout()
            }
        }
    }

    /**
     * Picasso target for thumbnails loaded ahead of display; Picasso keeps targets only weakly, so
     * each is held in preloadTargets under shortUrl, or url when shortUrl is null, until it
     * finishes.
     */
    open inner class PreloadTarget(
            val template: TemplateItem,
            val url: String,
            val shortUrl: String?
    ) : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            // Removed under the same key it was stored under, shortUrl first, so a failure
            // releases the entry as well.
            preloadTargets.remove(shortUrl ?: url)
            AppLog.debug("Fail image load ${getImageTag()}_PRELOAD_QUEUE")
        }

        final override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            preloadTargets.remove(shortUrl ?: url)
            AppLog.debug("Success image load ${getImageTag()}_PRELOAD_QUEUE")
            // Connectivity is reported only for loads that came with a short URL, passing both
            // forms.
            if (shortUrl != null)
                reportCloudFrontConnectivity(activity, url, shortUrl)
            // With no fragment format the bitmap's pixel size becomes the template size, which
            // bind later passes as paperSize to size that cell.
            if (format == null && bitmap != null)
                template.size = Size(bitmap.width.toFloat(), bitmap.height.toFloat())
        }

        final override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    /**
     * Scroll listener that holds the fragment through WeakScrollListener; it pauses thumbnail
     * loading while the user drags on slower devices, resumes it when scrolling settles, and logs
     * reaching the end of the list.
     */
    class ImageLoadScrollListener(recycler: Templates) : WeakScrollListener<Templates>(recycler) {
        /**
         * Computed once when the listener is built, from the screen at that time.
         */
        val isGrid = recycler.templatesScreen == Screen.GRID_TEMPLATES

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val templates = recycler ?: return
            // On a device that is not high-performance, dragging pauses both the visible tag and
            // the preload tag, while settling leaves them as they are.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && !AppUtils.isHighPerformance(templates.activity)) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    templates.pauseImageLoad(false)
                    templates.pauseImageLoad(true)
                }
            } else {
                // Reached when idle, or in any state on high-performance devices: visible
                // thumbnails resume if this page is shown or adjacent, preloading resumes only
                // when the user sees the page and scrolling is idle, and on high-performance
                // devices dragging pauses only the preload queue.
                if (templates.isVisibleOrAdjacent())
                    templates.resumeImageLoad(false)
                if (templates.isUserVisible && newState == RecyclerView.SCROLL_STATE_IDLE)
                    templates.resumeImageLoad(true)
                else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    templates.pauseImageLoad(true)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The end counts only when the list cannot scroll further down but can scroll up, so a
            // list that fits on screen logs nothing; it also requires that no pages remain.
            if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                val templates = recycler
                if (templates != null && !templates.hasMorePages()) {
                    val format = recycler?.format
                    // Custom formats are reported as "custom" instead of their key.
                    val formatKey = if (format != null) {
                        if (format.custom) "custom" else format.key
                    } else {
                        null
                    }
                    // Gives "Grid templates bottom reached" for the grid screen and "Templates
                    // bottom reached" otherwise.
                    val event = (if (isGrid) "Grid t" else "T") + "emplates bottom reached"
                    val parameter = if (formatKey != null) {
                        "format" to formatKey
                    } else {
                        // Without a format the search query is reported, which may be empty; the
                        // return only fires when the fragment is gone.
                        val query = recycler?.searchQuery ?: return
                        "query" to query
                    }
                    AnalyticsLogger.logEvent(event, mapOf(parameter), true, true)
                }
            }
        }
    }

    /**
     * Aspect-ratio buckets ordered from widest to tallest; layoutSize picks the first whose
     * minAspectRatio is strictly below the width/height ratio. Each bucket sets the ad interval
     * factor, the ad layout and per-orientation row spans.
     */
    enum class LayoutSize(
        val minAspectRatio: Double,
        val adIntervalFactor: Int,
        @LayoutRes val ourAdLayoutId: Int,
        private val rowSpanPortrait: Int = 1,
        private val rowSpanPhoneLandscape: Int = 1,
        private val rowSpanTabletLandscape: Int = 1
    ) {
        HAIRLINE(30.0, 6, R.layout.item_our_ad_template_thin, 6, 4, 4),
        THINNEST(15.0, 5, R.layout.item_our_ad_template_thin, 3, 2, 3),
        THINNER(9.0, 4, R.layout.item_our_ad_template_thin, 2, 1, 2),
        THIN(4.0, 3, R.layout.item_our_ad_template_thin),
        TINY(2.5, 4, R.layout.item_our_ad_template_thin),
        SMALL(1.5, 3, R.layout.item_our_ad_template),
        MEDIUM(1.0, 2, R.layout.item_our_ad_template),
        LARGE(0.75, 2, R.layout.item_our_ad_template),
        HUGE(0.6, 2, R.layout.item_our_ad_template),
        TALL(0.4999, 2, R.layout.item_our_ad_template),
        COLUMN(0.0, 2, R.layout.item_our_ad_template);

        /**
         * Callers pass isPageable() as landscape and isTablet as tablet.
         */
        fun rowSpan(landscape: Boolean, tablet: Boolean): Int =
            if (minAspectRatio >= THINNER.minAspectRatio) 1
            else if (!landscape) rowSpanPortrait
            else if (!tablet) rowSpanPhoneLandscape
            else rowSpanTabletLandscape
    }

    companion object {
        /**
         * The first adapter position, 0.
         */
        const val initialPosition = 0

        /**
         * Goes on with picking a premium [item] once both the credit balance and the expenses are
         * loaded: reports a failed lookup, picks an owned template again, or opens the viewer, the
         * upgrade screen or the credit screen.
         */
        fun finishSelect(
            position: Int,
            v: View?,
            templates: Templates,
            format: LayoutFormat?,
            item: TemplateItem,
            creditLoaded: Ref.BooleanRef,
            expensesLoaded: Ref.BooleanRef,
            failed: Ref.BooleanRef,
            ownedTemplatesChanged: Ref.BooleanRef,
            restrictions: JSONObject?,
            showAutomationPicker: Boolean
        ): Unit = with(templates) {
            // Only BrandTemplate items continue.
            if (item !is BrandTemplate) return
            // Each lookup callback calls this when it completes, and work happens only once both
            // flags are set, so whichever callback finishes second does the work.
            if (creditLoaded.element && expensesLoaded.element)
                showProgress(View.GONE)

            // Branches in order: failed lookup, template now owned, restricted template in the
            // CREATE flow, too little credit, credits enabled, and otherwise the upgrade screen.
            // isUsable guards against the fragment having gone while the lookups ran.
            if (creditLoaded.element && expensesLoaded.element && FragmentUtils.isUsable(this)) {
                if (failed.element) {
                    toast(R.string.we_could_not_process_your_request_at_this_time)
                } else if (item.id in Cache.listeners) {
                    // The id is now in Cache.listeners, so selectItem skips the premium lookup
                    // branch and does not come back here.
                    selectItem(v, position, item, restrictions, showAutomationPicker)
                } else if (templatesScreen != Screen.GENERATED_TEMPLATES && flow == PickTemplateFlow.CREATE && item is RestrictedTemplate) {
                    // The fragment's hashCode goes in "item" so a later cmdUseCreditOnTemplate
                    // event, whose position carries that value, reaches only this fragment.
                    startActivity(activity?.let {
                        createIntent(it, ViewerActivity::class.java,
                                "argRequiredCredit" to item.getCredits(format),
                                "argRestrictedTemplate" to item.toJsonString(),
                                "argLayoutFormat" to format?.let { f -> f.toJsonString() },
                                "argShowAll" to showAll,
                                "item" to hashCode())
                    })
                } else if (creditBalance < item.getCredits(format)) {
                    AnalyticsLogger.logEvent("Insufficient credits for template", mapOf(
                            "format" to (format?.key ?: item.format.toString()),
                            "template" to ((item as? RestrictedTemplate)?.encodedId ?: item.name ?: item.id.toString())
                    ), true, true)
                    activity.showUpgradeScreen("Pick premium template")
                } else if (isCreditsEnabled) {
                    // getPreviewUri returns null here unless a subclass overrides it.
                    val previewUri = if (v != null) getPreviewUri(v, position, item) else null

                    val intent = activity?.let {
                        createIntent(it, AvailableCreditActivity::class.java,
                                "argRequiredCredit" to item.getCredits(format),
                                "argTemplate" to item.toJsonString(),
                                "argLayoutFormat" to format?.let { f -> f.toJsonString() },
                                "item" to hashCode())
                    }
                    intent?.apply {
                        if (hasRestrictedTemplate()) {
                            // The index counts only restricted pages: position 5 with two other
                            // items before it gives index 3.
                            val precedingOtherItems = items.subList(0, position).count { it !is RestrictedTemplate }
                            putExtra("index", position - precedingOtherItems)
                        }
                        if (previewUri != null)
                            putExtra("argPreviewUrl", previewUri.toString())
                    }
                    startActivity(intent)
                } else {
                    activity.showUpgradeScreen("Pick premium template")
                }
            }

            // Posted only after both lookups finish; onEventMainThread answers it with
            // refreshAdapter so the badges update.
            if (creditLoaded.element && expensesLoaded.element && ownedTemplatesChanged.element)
                Event("cmdNotifyOwnedTemplatesChanged").post(0L)
        }
    }

    /**
     * Read from argProject; when there is no format its first page gives the aspect ratio, and the
     * change-template flows require it to be set.
     */
    var project: Project? = null
    /**
     * Null means a search across every template; a key ending in _ALL_FORMATS means a campaign. It
     * is replaced in refresh by the matching entry of Cache.formatsFlattened.
     */
    var format: LayoutFormat? = null
    /**
     * When set, the list shows the pages of this one template, and hasRestrictedTemplate switches
     * paging, refresh and page-number logic.
     */
    var restrictedTemplate: RestrictedTemplate? = null
    var restrictions: JSONObject? = null
    /**
     * CREATE unless argPickTemplateFlowType says otherwise; it decides what loadPreview does with
     * a pick.
     */
    var flow = PickTemplateFlow.CREATE
    var isSimplified = isCompanyFlow
    var showAll = false
    /**
     * Computed in onCreate; when true, selectItem skips the permission, page-list, credit and grid
     * branches and may hand the pick to an installed app.
     */
    var adsDisabled = false
    var insidePrintablesCampaign = false
    var startId: Long? = null
    var endId: Long? = null
    /**
     * Reset, under the fragment lock, when the item list is replaced or the query leaves the
     * format's name, and saved across recreation as HAS_STARTED_PRELOADING_THUMBS.
     */
    var hasStartedPreloading = false
    /** Set once creating a project was retried, so another connection failure suggests contacting support. */
    var pending = false
    /**
     * Set in onCreate from canAutoCreateTemplates; it gates the auto-create icon, the automation
     * picker and extra bottom padding.
     */
    var showCreateTemplate: Boolean = false

    /**
     * Used in the image tag, in request URLs, and in screenName2 and so the cache key while a
     * search is active.
     */
    var searchQuery = ""
    override var query: String
        get() = searchQuery
        set(value) { searchQuery = value }

    private val defaultScreen = Screen.TEMPLATES

    /**
     * -1 until set through the OurAdList members.
     */
    override var adIndex: Int = -1

    /**
     * All known formats, used to resolve each item's format id; filled lazily from
     * Cache.formatsFlattened by the cache getter and by clearItems in any-format mode.
     */
    val recents = ArrayList<LayoutFormat>()

    /**
     * Concurrent because Picasso callbacks remove entries while onDestroyView clears the map.
     */
    val preloadTargets = ConcurrentHashMap<String, PreloadTarget>()

    /**
     * Only AdPlaceholder items carry an ad; every other item gives null.
     */
    override fun getAdFor(item: TemplateItem): Ad? = (item as? AdPlaceholder)?.ourAd

    /**
     * Gives -1 for everything but ad placeholders, which isSearchMode and isAdAt rely on.
     */
    override fun indexOfItem(item: TemplateItem): Int = (item as? AdPlaceholder)?.position ?: -1

    /**
     * The blank format (id 0) keeps paging up to Dorderio.pageLimit even after the base pagination
     * reports no more pages.
     */
    override fun hasMorePages(): Boolean =
        super.hasMorePages() || (pagination.lastPage < Dorderio.activitiesAboutToClose && format?.id == 0L)

    /**
     * Items for setItems: for a restricted template one entry per page, each the same template
     * object, so a position minus the non-restricted items before it gives the page index;
     * otherwise the page list cached under getCacheKey, or empty when nothing is cached.
     */
    override val cache: List<TemplateItem>
        get() {
            // recents is filled here so findFormat and layoutSize can resolve item formats before
            // any cell is bound.
            if (isAnyFormat() && recents.isEmpty())
                recents.addAll(Cache.formatsFlattened)
            restrictedTemplate?.pages?.let { pages ->
                return pages.map { restrictedTemplate!! }
            }
            @Suppress("UNCHECKED_CAST")
            return Cache.generatedTemplatesCache[getCacheKey()] as List<TemplateItem>? ?: emptyList()
        }

    /**
     * A full replacement outside the single-template page list restarts thumbnail preloading; the
     * lock matches the one in onQueryTextSubmit.
     */
    override fun setItems(items: Collection<TemplateItem>?) {
        if (!hasRestrictedTemplate())
            synchronized(this) {
                hasStartedPreloading = false
            }

        // Items are filtered and ads inserted before the base class sees them; a null collection
        // passes through as null.
        super<PaginatedRecyclerScreenFragment>.setItems(items?.let { filterItems(it).insertAds(false) })
    }

    override fun addItems(items: Collection<TemplateItem>?) {
        if (items != null && items.isNotEmpty()) {
            val filtered = when {
                // Each page gets one extra cell: a BrandTemplate with id 0 (view type 2) in
                // blank-format mode, or an empty GridTemplate (view type 1, which opens the grid
                // picker) in add-page mode.
                isBlankFormatMode() -> filterItems(items) + listOf(BrandTemplate())
                isAddPageMode() -> filterItems(items) + listOf(GridTemplate(JSONObject()))
                else -> filterItems(items)
            }
            var newItems: Collection<TemplateItem> = filtered.insertAds(true)
            // Regular and premium restricted templates are taken in their original order and
            // alternated, regular first, while every other item is placed again at its original
            // index once the output reaches it. Example: [R1, R2, P1, P2] becomes [R1, P1, R2,
            // P2]. When one kind runs out the other fills the rest.
            if (!isSimplified && templatesScreen != Screen.GENERATED_TEMPLATES && !isBlankFormatMode()) {
                // Interleave regular and premium restricted templates around the other items, which keep their positions
                val nonDesignItems = SparseArray<TemplateItem>()
                newItems.forEachIndexed { index, item ->
                    if (item !is RestrictedTemplate)
                        nonDesignItems.put(index, item)
                }
                val sortedItems = ArrayList<TemplateItem>()
                val regularTemplates = newItems.filter { (it as? RestrictedTemplate)?.isPremium == false }
                val regularIterator = regularTemplates.iterator()
                val premiumTemplates = newItems.filter { (it as? RestrictedTemplate)?.isPremium == true }
                val premiumIterator = premiumTemplates.iterator()
                outer@ while (true) {
                    var addedRegular = false
                    var numNonDesignItems = 0
                    do {
                        if (!regularIterator.hasNext() && !premiumIterator.hasNext()) {
                            // Once both template lists are used up, the remaining other items are
                            // appended in order of their original index, since SparseArray keeps
                            // its keys sorted.
                            while (nonDesignItems.size() > 0) {
                                sortedItems.add(nonDesignItems.valueAt(0))
                                nonDesignItems.removeAt(0)
                            }
                            newItems = sortedItems
                            break@outer
                        }
                        numNonDesignItems = 0
                        // Places every other item whose original index equals the current output
                        // length, counting how many were placed in this pass.
                        while (nonDesignItems.indexOfKey(sortedItems.size) > -1) {
                            val nonDesignItemPosition = sortedItems.size
                            sortedItems.add(nonDesignItems[nonDesignItemPosition])
                            nonDesignItems.remove(nonDesignItemPosition)
                            // An item placed at index 0 is not counted, so a leading ad does not
                            // change whether a regular template may follow.
                            if (sortedItems.size > 1)
                                numNonDesignItems++
                        }
                        // A regular template is added when no other item was just placed, or when
                        // an odd number was placed and a regular template was already added in
                        // this round.
                        if (regularIterator.hasNext() && (numNonDesignItems == 0 || numNonDesignItems % 2 == 1 && addedRegular)) {
                            sortedItems.add(regularIterator.next())
                            while (nonDesignItems.indexOfKey(sortedItems.size) > -1) {
                                val nonDesignItemPosition = sortedItems.size
                                sortedItems.add(nonDesignItems[nonDesignItemPosition])
                                nonDesignItems.remove(nonDesignItemPosition)
                                if (sortedItems.size > 1)
                                    numNonDesignItems++
                            }
                            addedRegular = true
                        }
                    } while (!premiumIterator.hasNext() || numNonDesignItems != 0 && (numNonDesignItems % 2 != 1 || addedRegular))
                    // The inner loop leaves only when a premium template remains, so next() cannot
                    // run past the end here.
                    sortedItems.add(premiumIterator.next())
                }
            }
            super<PaginatedRecyclerScreenFragment>.addItems(newItems)
        } else {
            super<PaginatedRecyclerScreenFragment>.addItems(items)
        }
    }

    /**
     * Creates a project on the server from a template or a format and hands the result to callback
     * through CreateProjectResponseHandler; progress is shown now and left for the handler and its
     * callers to hide.
     */
    fun createProjectFromTemplate(
        position: Int,
        templateId: Long?,
        formatId: Long,
        premium: Boolean,
        requiredCredit: Int,
        params: JSONObject,
        callback: (project: Project?, projectId: String?, folderId: Long?) -> Unit
    ) {
        showProgress(View.VISIBLE)
        // Read once at request time and passed to the handler, which gets that value rather than
        // reading it later.
        val hasAdvancedFeatures = com.dorderio.app.utilities.hasAdvancedFeatures
        val folderId = Folder.currentFolderId()
        // A template id takes precedence; the format is sent only without a template and only when
        // its id is non-zero.
        if (templateId != null)
            params.put("template", templateId)
        else if (formatId != 0L)
            params.put("format", formatId)
        if (folderId != 0L)
            params.put("folder", folderId)
        // The generated-templates screen asks the server to fill the template's placeholders.
        if (templatesScreen == Screen.GENERATED_TEMPLATES)
            params.put("replace_placeholders", true)
        if (isWattMicroApp) {
            val wattpadParams = Prefs.getString(userPrefs(), "prefsKeyWattpadParams")
            if (wattpadParams.contains("storyId=", true)) {
                // Case-insensitive replace rewrites any casing to "storyId=" so the case-sensitive
                // substringAfter finds it. Example: "a=1&StoryID=42&b=2" gives "42&b=2", then "42"
                // as external_reference.
                val normalizedParams = wattpadParams.replace("storyId=", "storyId=", true)
                val afterStoryId = normalizedParams.substringAfter("storyId=", normalizedParams)
                params.put("external_reference", afterStoryId.substringBefore('&', afterStoryId))
            }
        }

        // 201 opens the design; 402 for a premium template goes to the upgrade or credits step
        FirestarterK<JSONObject>(activity, String.format("brand/companies/%s/designs", companyIdOrFlavor),
                params.toJsonModel(), EnvironmentConfig.getApiUrl(), fullResponse = true,
                completion = CreateProjectResponseHandler(premium, requiredCredit, templateId, this, position, folderId, callback, hasAdvancedFeatures, params, formatId))
    }

    /**
     * Refills recents from the format cache in any-format mode so formats stay resolvable after
     * the list is emptied.
     */
    override fun clearItems() {
        if (isAnyFormat()) {
            recents.clear()
            recents.addAll(Cache.formatsFlattened)
        }
        super<PaginatedRecyclerScreenFragment>.clearItems()
    }

    /**
     * Ads appear every (adIntervalFactor, plus 1 on tablets or when pageable) times the remote row
     * interval. Example: MEDIUM, phone portrait, interval 10 gives 20; on a tablet 30.
     */
    fun getAdRowInterval(): Int {
        val rowInterval = Prefs.getPreferences(null).getInt("prefsKeyTemplatesAdRowInterval", 10)
        return (layoutSize.adIntervalFactor + if (!isPageable() && !isTablet) 0 else 1) * rowInterval
    }

    /**
     * Column count per bucket: the widest buckets use one or two columns, and the others divide
     * the screen width by a cell width chosen for tablet and orientation, at least 1 (2 for
     * COLUMN). Example: SMALL on a phone with width 400 gives 400 / 150 = 2.
     */
    override val spanCount: Int
        get() = when (layoutSize) {
            LayoutSize.HAIRLINE, LayoutSize.THINNEST -> 1
            LayoutSize.THINNER -> if (isPageable() && isLargeTablet) 2 else 1
            LayoutSize.THIN -> if (isPageable() || isLargeTablet) 2 else 1
            LayoutSize.TINY, LayoutSize.SMALL -> Math.max(1, screenSizeWithBars.x / (if (!isTablet) 150 else 250))
            LayoutSize.MEDIUM -> Math.max(1, screenSizeWithBars.x / (if (isTablet) 250 else if (isPageable()) 140 else 150))
            LayoutSize.LARGE -> Math.max(1, screenSizeWithBars.x / (if (isTablet && isPageable()) 200 else if (isTablet) 250 else if (!isPageable()) 150 else 120))
            LayoutSize.HUGE -> Math.max(1, screenSizeWithBars.x / (if (isTablet && isPageable()) 180 else if (isTablet) 220 else if (!isPageable()) 150 else 100))
            LayoutSize.TALL -> Math.max(1, screenSizeWithBars.x / (if (isTablet && isPageable()) 150 else if (isTablet) 200 else if (isPageable()) 90 else 150))
            LayoutSize.COLUMN -> Math.max(2, screenSizeWithBars.x / (if (isTablet && isPageable()) 120 else if (isTablet) 150 else if (isPageable()) 80 else 100))
        }

    /**
     * Both the per-screen switch and the preference prefsKeyTemplatesAdsEnabled, default true,
     * must allow ads.
     */
    override fun isAdsShown(): Boolean {
        return !adsDisabled && Prefs.getPreferences(null).getBoolean("prefsKeyTemplatesAdsEnabled", true)
    }

    /**
     * In the collage micro-app, unless showAll is set, keeps templates whose name matches
     * "collage"; items with no name or of another kind give null and pass.
     */
    fun filterItems(items: Collection<TemplateItem>): Collection<TemplateItem> =
        if (microApp == MicroApp.COLL && !showAll) {
            items.filter { item ->
                (item as? BrandTemplate)?.name?.let { title -> matchesQuery(title, "collage") } != false
            }
        } else {
            items
        }

    /**
     * Visible thumbnails and preloads use separate tags, so either queue can be paused alone.
     */
    fun pauseImageLoad(preloadQueue: Boolean) {
        val imageTag = getImageTag().let {
            if (preloadQueue) "${it}_PRELOAD_QUEUE"
            else it
        }
        if (preloadQueue) AppLog.verbose("Pause image load $imageTag")
        picasso.pauseTag(imageTag)
    }

    /**
     * The shadow view is used only when the fragment is not inside a pager.
     */
    override fun getElevationView(): View? =
        if (pager == null) view?.findViewById(R.id.vListShadow) else null

    /**
     * Order: the fragment format unless it is all-formats, then the item's format id in recents,
     * then the fragment format again, so in a campaign each item gets its own format when known.
     */
    fun TemplateItem.findFormat(): LayoutFormat? =
        (if (isAllFormats()) null else format)
            ?: (this as? BrandTemplate)?.let { template -> recents.firstOrNull { it.id == template.format } }
            ?: format

    /**
     * Mirrors pauseImageLoad with the same tag choice.
     */
    fun resumeImageLoad(preloadQueue: Boolean) {
        val imageTag = getImageTag().let {
            if (preloadQueue) "${it}_PRELOAD_QUEUE"
            else it
        }
        if (preloadQueue) AppLog.verbose("Resume image load $imageTag")
        picasso.resumeTag(imageTag)
    }

    /**
     * View types: 100 ad, 1 blank-or-grid cell, 2 blank cell, 0 template, and -1 the pagination
     * progress row.
     */
    override fun getLayoutRes(viewType: Int): Int {
        return when {
            viewType == 100 -> layoutSize.ourAdLayoutId
            viewType != -1 -> when (viewType) {
                1 -> R.layout.item_blank_or_grid_templates
                2 -> R.layout.item_blank_template
                else -> R.layout.item_template
            }
            else -> {
                super<PaginatedRecyclerScreenFragment>.getLayoutRes(viewType)
                R.layout.progress_pagination
            }
        }
    }

    /**
     * Reads as isAnyFormat() or (rowSpan above 1 and not a shared workspace).
     */
    override val isSwipeRefreshEnabled: Boolean
        get() = isAnyFormat() || layoutSize.rowSpan(isPageable(), isTablet) > 1 && !isSharedWorkspace

    /**
     * Concatenates the format key, the query with "_SEARCH" and a printables suffix. Example: key
     * "poster", query "red", in printables gives "posterred_SEARCHPRINTABLE_FORMATS".
     */
    fun getImageTag(): String =
        (format?.key ?: "") + (searchQuery.nullIfEmpty()?.let { it + "_SEARCH" } ?: "") +
            if (insidePrintablesCampaign) "PRINTABLE_FORMATS" else ""

    /**
     * Ratio source, in order: the format, the most common format among loaded templates (HUGE if
     * none or unknown), then the project's first page. Matching is strict: 1.0 falls past MEDIUM
     * into LARGE, and 0.5625 gives TALL.
     */
    val layoutSize: LayoutSize
        get() {
            if (isAllFormats())
                return LayoutSize.MEDIUM
            val format = format
            val project = project
            val aspectRatio = if (format != null) {
                format.width.toDouble() / format.height
            } else if (project == null) {
                // Use the format most of the loaded templates have
                val mostCommonFormat = items.asSequence()
                    .filterIsInstance<BrandTemplate>()
                    .groupingBy { it.format }
                    .eachCount()
                    .maxByOrNull { it.value } ?: return LayoutSize.HUGE
                val formatId = mostCommonFormat.key
                recents.firstOrNull { it.id == formatId }?.let { it.width.toDouble() / it.height } ?: return LayoutSize.HUGE
            } else {
                // first() requires the project to have at least one page.
                project.pages.first().width / project.pages.first().height
            }
            // COLUMN's threshold is 0.0, so MEDIUM is returned only for a ratio that is zero,
            // negative or not a number.
            return LayoutSize.values().firstOrNull { aspectRatio > it.minAspectRatio } ?: LayoutSize.MEDIUM
        }

    /**
     * True only for a key ending in _ALL_FORMATS; isAnyFormat is also true when the format or its
     * key is null.
     */
    fun isAllFormats() = format?.key?.endsWith("_ALL_FORMATS") == true

    /**
     * @param position The position of the item within the adapter's data set.
     *
     * @param v The view that was clicked.
     */
    fun selectItem(v: View?, position: Int, item: TemplateItem, restrictions: JSONObject? = this.restrictions, showAutomationPicker: Boolean = false, skipViewer: Boolean = false) {
        // Any exception is reported with the view, position and item count, and the user sees the
        // contact-error dialog.
        try {
            val format = item.findFormat()

            // For a simplified multipage or restricted template without loaded restrictions,
            // fetches the user's permissions first, broadcasts them, then opens the automation
            // picker or repeats the selection with them, which passes this check because
            // restrictions is no longer null.
            if (!adsDisabled && item is RestrictedTemplate && !hasRestrictedTemplate() && isSimplified && restrictions == null && (item.isMultipage || item.hasRestrictions)) {
                showProgress(View.VISIBLE)
                val url = String.format("brand/companies/%1\$s/templates/%2\$s/templatepermissions/me", brand, item.id)
                FirestarterK<JSONObject>(activity, url, env = EnvironmentConfig.getApiUrl(), completion = { result ->
                    showProgress(View.GONE)
                    val data = result.data
                    if (data != null) {
                        Event("cmdRestrictionsLoaded", obj = data, id = item.id).post(0L)
                        if (showAutomationPicker)
                            Event("cmdShowTemplateAutomationPicker", position = position, id = item.id).post(0L)
                        else
                            selectItem(v, position, item, data, showAutomationPicker, skipViewer)
                    } else {
                        showFragmentRequestError(this)
                    }
                })
                return
            }

            // Multipage templates open their page list when add-page is allowed; the inner
            // condition picks the generated screen, other flows, or a premium template the user
            // cannot yet use.
            if (!adsDisabled && item is RestrictedTemplate && !hasRestrictedTemplate() && item.isMultipage &&
                    (!isSimplified || isFunctionEnabled("function_add_page", restrictions))) {
                if (templatesScreen == Screen.GENERATED_TEMPLATES || flow != PickTemplateFlow.CREATE ||
                        item.isPremium && !hasAdvancedFeatures && item.id !in Cache.listeners && format?.isSupportedByMicroApps() != true) {
                    val currentPageNumber = arguments?.getInt("argEditorCurrentPage") ?: 0

                    // In the CREATE flow on the regular screen, the viewer is shown instead of the
                    // page list.
                    if (templatesScreen != Screen.GENERATED_TEMPLATES && flow == PickTemplateFlow.CREATE) {
                        startActivity(activity?.let {
                            createIntent(it, ViewerActivity::class.java,
                                    "argRequiredCredit" to item.getCredits(format),
                                    "argRestrictedTemplate" to item.toJsonString(),
                                    "argLayoutFormat" to format?.let { f -> f.toJsonString() },
                                    "argShowAll" to showAll,
                                    "item" to hashCode())
                        })
                        return
                    }

                    FragmentUtils.toolbarActivity(this)?.let { activity ->
                        val fragment = templatesScreen.create()
                        fragment.withArguments(
                                "argProject" to project?.let { it.toJsonString() },
                                "argLayoutFormat" to format?.let { it.toJsonString() },
                                "argEditorCurrentPage" to currentPageNumber,
                                "index" to FragmentUtils.index(this),
                                "argPickTemplateFlowType" to flow,
                                "argRestrictedTemplate" to item.toJsonString())
                        // Forwarding the restrictions stops the page list from fetching them
                        // again.
                        if (restrictions != null)
                            FragmentUtils.arguments(fragment).putString("argRestrictions", restrictions.toString())
                        activity.showFragment(fragment, R.id.container, Transition.OPEN, true, true)
                    }
                    return
                }
            }

            // A premium template the user cannot yet use starts two lookups, expenses and, if
            // credits are on, credit, whose callbacks meet in finishSelect.
            if (!adsDisabled && !isSimplified && item is BrandTemplate && isNotLoggedIn() && item.isPremium &&
                    !hasAdvancedFeatures && item.id !in Cache.listeners && format?.isSupportedByMicroApps() != true) {
                showProgress(View.VISIBLE)
                // Starts as loaded when credits are disabled, so finishSelect waits only for
                // expenses.
                val creditLoaded = Ref.BooleanRef().apply { element = !isCreditsEnabled }
                val expensesLoaded = Ref.BooleanRef()
                val failed = Ref.BooleanRef()
                val ownedTemplatesChanged = Ref.BooleanRef()

                // Each lookup marks itself loaded and calls finishSelect, which goes on once both
                // the credit balance and the expenses are known.
                activity?.fetchExpenses(SelectPricesCallback(position, v, this, format, item, failed, ownedTemplatesChanged, expensesLoaded, creditLoaded, restrictions, showAutomationPicker))
                // Credit is fetched only when credits are enabled; both paths return and leave the
                // rest to finishSelect.
                if (!creditLoaded.element) {
                    activity?.let { activity ->
                        activity.fetchCredit(SelectCreditCallback(position, v, this, format, item, failed, creditLoaded, expensesLoaded, ownedTemplatesChanged, restrictions, showAutomationPicker))
                        return
                    }
                }
                return
            }

            // An empty GridTemplate is the extra cell from add-page mode and opens the grid
            // templates screen.
            if (!adsDisabled && item is GridTemplate && item.json.length() == 0) {
                FragmentUtils.toolbarActivity(this)?.let { activity ->
                    val fragment = Screen.GRID_TEMPLATES.create()
                    fragment.withArguments(
                            "argProject" to project?.let { it.toJsonString() },
                            "argLayoutFormat" to format?.let { it.toJsonString() },
                            "argEditorCurrentPage" to (arguments?.getInt("argEditorCurrentPage") ?: 0),
                            "index" to FragmentUtils.index(this),
                            "argPickTemplateFlowType" to flow)
                    activity.showFragment(fragment, R.id.container, Transition.OPEN, true, true)
                }
            } else {
                // With ads disabled, a pick is passed to an installed Dorderio app as a create
                // link, preferring the pro app. Example: campaign 7, format 12 gives baseUrl +
                // "create/campaign/7/format/12".
                if (adsDisabled && (format != null || item is BrandTemplate)) {
                    if (App.DORDERIO.isInstalled(activity) || App.DORDERIO_PRO.isInstalled(activity)) {
                        val uri = AppUtils.parseUri("${EnvironmentConfig.baseUrl()}create/" +
                            if (format != null)
                                "campaign/${format.campaign}/format/${format.id}"
                            else
                                "format/${(item as BrandTemplate).format}")
                        val intent = Intent("android.intent.action.VIEW", uri)
                        intent.setPackage((if (App.DORDERIO_PRO.isInstalled(activity)) App.DORDERIO_PRO else App.DORDERIO).packageName)
                        startActivity(intent)
                        return
                    }
                }

                // Otherwise either the automation picker opens, or loadPreview starts creation,
                // charging credits only for a premium template the user cannot yet use.
                if (!adsDisabled && isNotLoggedIn()) {
                    if (showAutomationPicker) {
                        // showAutomationPicker is only true from onItemClick for a
                        // RestrictedTemplate, so the cast holds there.
                        Event("cmdShowTemplateAutomationPicker", position = position, id = (item as RestrictedTemplate).id).post(0L)
                    } else {
                        loadPreview(position, item, v, format, restrictions,
                                requiredCredit = if (item is BrandTemplate && isNotLoggedIn() && item.isPremium &&
                                        !hasAdvancedFeatures && item.id !in Cache.listeners && format?.isSupportedByMicroApps() != true)
                                    item.getCredits(format)
                                else
                                    0,
                                autoStart = skipViewer)
                    }
                } else {
                    // Remaining cases open the viewer, passing a restricted template or a plain
                    // template, never both.
                    startActivity(activity?.let {
                        createIntent(it, ViewerActivity::class.java,
                                "argRestrictedTemplate" to (item as? RestrictedTemplate)?.let { t -> t.toJsonString() },
                                "argTemplate" to if (item is RestrictedTemplate) null else item.toJsonString(),
                                "argLayoutFormat" to format?.let { f -> f.toJsonString() },
                                "argShowAll" to showAll,
                                "item" to hashCode())
                    })
                }
            }
        } catch (e: Throwable) {
            AppLog.report(Exception("view: $view, position: $position, items.size: ${items.size}", e))
            activity?.let { showContactErrorDialog(it, error = e) }
        }
    }

    fun isAnyFormat() = format?.key?.endsWith("_ALL_FORMATS") != false

    /**
     * Ad cells make isSearchMode true and are ignored here; template taps offer the automation
     * picker for placeholder templates in CREATE.
     */
    override fun onItemClick(position: Int, v: View) {
        val item = items[position]
        if (!isSearchMode(item)) {
            AppLog.info("PickTemplate: Tapped template from flow: $flow")
            selectItem(v, position, item,
                    showAutomationPicker = flow == PickTemplateFlow.CREATE && item is RestrictedTemplate && item.hasPlaceholders && showCreateTemplate)
        }
    }

    /**
     * The visible tag resumes when asked to or when the page is visible or adjacent; the preload
     * tag follows shouldResume alone.
     */
    fun updateImageLoad(shouldResume: Boolean) {
        if (shouldResume || isVisibleOrAdjacent()) resumeImageLoad(false)
        else pauseImageLoad(false)
        if (shouldResume) resumeImageLoad(true) else pauseImageLoad(true)
    }

    /**
     * Tags the list for tests, then applies the background, 5dp padding, top padding under the
     * formats screen, and bottom padding for the drawer's bottom navigation and again for the
     * auto-create bar.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        super<PaginatedRecyclerScreenFragment>.onCreateView(savedInstanceState)
        val format = format
        if (format != null)
            // Custom formats are tagged by their size, such as "1080x1080px"; others by key;
            // without a format a non-empty query is used.
            create.templateList.set(recyclerView, if (format.custom) "${format.width}x${format.height}${format.unit}" else format.key)
        else if (searchQuery.isNotEmpty())
            create.templateList.set(recyclerView, searchQuery)

        val activity = activity
        recyclerView.setBackgroundColor(ThemeUtils.getThemeColor(activity, android.R.attr.windowBackground, ThemeUtils.getColor(Colors.background, activity)))
        val padding = ThemeUtils.dpToPxInt(5)
        recyclerView.setPadding(padding, padding, padding, padding)
        if (parentScreen?.screen == Screen.FORMATS)
            AppLog.setTopPadding(ThemeUtils.dpToPxInt(64) - recyclerView.paddingTop, recyclerView)
        if (activity is DrawerActivity)
            AppLog.setBottomPadding(ThemeUtils.getDimensionPixels(R.dimen.bottom_navigation_height) + recyclerView.paddingBottom, recyclerView)
        if (findCampaign()?.hasAutoCreatePlaceholders() == true && showCreateTemplate)
            AppLog.setBottomPadding(ThemeUtils.getDimensionPixels(R.dimen.bottom_navigation_height) + recyclerView.paddingBottom, recyclerView)
        ThemeUtils.setPaddingOnApplyInsets(recyclerView)
        // Cells differ in height in any-format and simplified lists, so fixed size is turned off.
        if (isAnyFormat() || isSimplified)
            recyclerView.setHasFixedSize(false)
    }

    override fun createAdItem(position: Int, ad: Ad): TemplateItem = AdPlaceholder(position, ad)

    fun findCampaign(): FormatGroup? {
        val campaignId = format?.campaign ?: return null
        // With showAll on the certificate build the main formats are searched first, otherwise the
        // extra formats; the main formats are always the fallback.
        return (if (showAll && isDorderioCert) Cache.getFormats() else Cache.getMoreFormats()).firstOrNull { it.id == campaignId }
            ?: Cache.getFormats().firstOrNull { it.id == campaignId } // the Create tab's campaigns, outside a company build's more formats
    }

    /**
     * Order matters: grid cells before templates, a template with id 0 is the blank cell, then
     * ads.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item is GridTemplate -> 1
            item is BrandTemplate -> if (item.id == 0L) 2 else 0
            isAdAt(position) -> 100
            else -> 0
        }
    }

    /**
     * Width splits the screen with 10 units of padding: x 360 and 2 columns gives (350 / 2) - 10 =
     * 165. Height divides by paper, format, project or square ratio, so a square gives 165, and
     * both are converted with dpToPx.
     */
    fun calculateCellSize(format: LayoutFormat?, paperSize: Size?): Size {
        val cellWidth = (screenSizeWithBars.x - 10).toFloat() / spanCount - 10
        val project = project
        val aspectRatio = when {
            paperSize != null -> paperSize.width / paperSize.height
            format != null -> format.width / format.height
            project == null -> 1f
            else -> project.pages.first().width.toFloat() / project.pages.first().height.toFloat()
        }
        val cellHeight = cellWidth / aspectRatio

        AppLog.verbose("cellWidth: $cellWidth, cellHeight: $cellHeight")

        return Size(ThemeUtils.dpToPx(cellWidth), ThemeUtils.dpToPx(cellHeight))
    }

    /**
     * With no single format, no project and no paper size the view wraps its content; otherwise
     * its height is set after layout to a fitted cell.
     */
    fun View.setRightCellSize(margin: Int = ThemeUtils.dpToPxInt(16), format: LayoutFormat? = this@Templates.format, paperSize: Size? = null) {
        val hasSingleFormat = format?.key?.endsWith("_ALL_FORMATS") == false
        if (!hasSingleFormat && project == null && paperSize == null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            val itemView = this
            onLaidOut {
                itemView.layoutParams.height = resizeToFit(this@Templates, calculateCellSize(format, paperSize), this,
                        margin = margin, heightOffset = paddingTop - height).height.toInt()
                itemView.requestLayout()
            }
        }
    }

    /**
     * Turns a pick into request params and a JSON template spec, then acts by flow: change
     * template in the editor, add a page, or create a project first. Errors hide progress and show
     * the contact dialog.
     */
    fun loadPreview(
        position: Int,
        item: TemplateItem,
        v: View? = null,
        format: LayoutFormat? = item.findFormat(),
        restrictions: JSONObject? = this.restrictions,
        requiredCredit: Int = (item as? BrandTemplate)?.getCredits(format) ?: 1,
        preview: String? = null,
        currentPageNumber: Int? = null,
        autoStart: Boolean = false
    ) {
        try {
            // Blank and grid cells carry no template of their own and yield a null template spec.
            val shouldHavePermission = item is GridTemplate || (item is BrandTemplate && item.id == 0L)
            val joSize = {
                JSONObject().put("width", format?.width).put("height", format?.height).put("unit", format?.unit)
            }
            val formatId = format?.id ?: (item as? BrandTemplate)?.format ?: 0L
            var templateId: Long? = null
            var page: Int? = null
            val params = JSONObject()
            // The JSON set in the editor as the template: a restricted page, a designed template
            // with its size, or a grid with its photo count and index in its set.
            val convertedParams: JSONObject? = when (item) {
                is RestrictedTemplate -> {
                    templateId = item.id
                    // While listing pages the page number is the position minus other items before
                    // it, plus 1: position 4 after one ad gives page 4; otherwise the given page,
                    // or 1.
                    val pageNumber = if (hasRestrictedTemplate())
                        position - items.subList(0, position).count { it !is RestrictedTemplate } + 1
                    else
                        currentPageNumber ?: 1
                    page = pageNumber
                    JSONObject().put("restricted", JSONObject().put("page", pageNumber).put("id", item.encodedId))
                }
                is BrandTemplate -> {
                    if (!shouldHavePermission) {
                        JSONObject().put("size", joSize()).put("designed", JSONObject().put("id", item.id))
                    } else {
                        if (isSimplified)
                            // In simplified mode a blank cell creates from the listed restricted
                            // template.
                            templateId = restrictedTemplate?.id
                        null
                    }
                }
                is GridTemplate -> JSONObject()
                    .put("grid", JSONObject().put("number_of_photos", item.json.length()).put("index_in_set", item.order))
                    .apply {
                        put("size", joSize())
                        if (formatId != 0L)
                            put("format", formatId)
                    }
                else -> null
            }
            // Without a template id, the request names the format, or sends the raw size when the
            // format id is 0.
            if (templateId == null) {
                if (formatId != 0L)
                    params.put("format", formatId)
                else
                    params.put("custom_format", joSize())
            }

            // Nothing is opened once the host activity is destroyed.
            if (FragmentUtils.toolbarActivity(this)?.lifecycle?.currentState == Lifecycle.State.DESTROYED)
                return

            when (flow) {
                PickTemplateFlow.CHANGE_TEMPLATE, PickTemplateFlow.EDITOR_CHANGE_TEMPLATE -> {
                    // argEditorCurrentPage is 1-based, so this is the 0-based page the editor was
                    // on; the target page is this fragment's index.
                    val startingPageIndex = FragmentUtils.arguments(this).getInt("argEditorCurrentPage") - 1
                    val pageIndex = FragmentUtils.index(this)
                    // The change-template flows require a project whose pages cover this
                    // fragment's index.
                    val jsToMovePage = "AppBridge.editor.call('page', 'move_to', {'design_id': ${project!!.pages[pageIndex].designId}} )"
                    val jsToSetTemplate = "AppBridge.design.set('template', $convertedParams)"
                    val intent = activity?.let {
                        createIntent(it, DesignEditorActivity::class.java,
                                "argProject" to project!!.toJsonString(),
                                "argEditorCurrentPage" to pageIndex + 1,
                                "argOnEditorLoadedJsStringToRun" to if (flow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE || startingPageIndex == pageIndex)
                                    jsToSetTemplate
                                else
                                    jsToMovePage)
                    }
                    intent?.apply {
                        if (flow == PickTemplateFlow.EDITOR_CHANGE_TEMPLATE && startingPageIndex != pageIndex)
                            putExtra("argOnPageChangedJsStringToRun", jsToSetTemplate)

                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                    // Request code 9100 is checked in onActivityResult, which finishes the host on
                    // success for ADD_PAGE and CHANGE_TEMPLATE.
                    startActivityForResult(intent, 9100)

                    // Pickers opened from the editor close at once, since the editor is brought
                    // back to the front.
                    if (flow == PickTemplateFlow.EDITOR_CHANGE_TEMPLATE) {
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
                // Add-page flows use the current project; a given currentPageNumber marks the page
                // as specified.
                PickTemplateFlow.ADD_PAGE, PickTemplateFlow.EDITOR_ADD_PAGE -> {
                    loadEditorForProjectAndSetFormat(position, item, v, format, true, project, preview, shouldHavePermission,
                            convertedParams, null, null, Folder.currentFolderId(), currentPageNumber != null, autoStart)
                }
                // The project is created first, and the editor opens in the callback with the new
                // id, the page and the folder the server used, or the current folder.
                PickTemplateFlow.CREATE -> {
                    createProjectFromTemplate(position, templateId, formatId, (item as? BrandTemplate)?.isPremium == true, requiredCredit, params) { project, projectId, folderId ->
                        loadEditorForProjectAndSetFormat(position, item, v, format, false, project, preview, shouldHavePermission,
                                convertedParams, projectId, page, folderId ?: Folder.currentFolderId(), currentPageNumber != null, autoStart)
                    }
                }
                else -> {}
            }
        } catch (e: Throwable) {
            AppLog.report(Exception("Template $item", e))
            showProgress(View.GONE)
            activity?.let { showContactErrorDialog(it, error = e) }
        }
    }

    /**
     * Thumbnail loading follows user visibility.
     */
    override fun onUserVisibilityChanged(isUserVisible: Boolean) {
        super.onUserVisibilityChanged(isUserVisible)
        updateImageLoad(isUserVisible)
    }

    /**
     * Only ADD_PAGE and CHANGE_TEMPLATE wait for the editor; a successful return closes the host
     * with the same result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if ((flow == PickTemplateFlow.ADD_PAGE || flow == PickTemplateFlow.CHANGE_TEMPLATE) && requestCode == 9100 && resultCode == Activity.RESULT_OK) {
            activity?.setResult(resultCode)
            activity?.finish()
        }
    }

    /**
     * Reads flow, format, restricted template, restrictions, project, showAll and query from the
     * arguments before adsDisabled, which depends on format and showAll.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showCreateTemplate = canAutoCreateTemplates()
        val args = FragmentUtils.arguments(this)
        flow = args.getSerializable("argPickTemplateFlowType") as? PickTemplateFlow ?: flow
        format = args.getFromBundle("argLayoutFormat", object : TypeToken<LayoutFormat>() {})
        if (args.containsKey("argRestrictedTemplate"))
            restrictedTemplate = args.getFromBundle("argRestrictedTemplate", object : TypeToken<RestrictedTemplate>() {})
        if (args.containsKey("argRestrictions"))
            restrictions = JSONObject(args.getString("argRestrictions")!!)
        project = args.getFromBundle("argProject", object : TypeToken<Project>() {})
        showAll = args.getBoolean("argShowAll")
        restoreQuery(args, savedInstanceState)
        // Reads as isLimitedMode, or a micro-app showing all whose format is null or is neither a
        // certificate format nor inside a certificate campaign of the extra formats.
        adsDisabled = isLimitedMode || hasMicroApp && showAll && (format == null ||
            !RemoteConfig.certificateFormats()!!.contains(format!!.key) &&
            Cache.getMoreFormats().none { campaign ->
                RemoteConfig.certificateFormats()!!.contains(campaign.key) && campaign.formats.any { it.key == format!!.key }
            })
        insidePrintablesCampaign = arguments?.getBoolean("argInsidePrintablesCampaign") == true
        // Restored so preloading is not started twice after recreation.
        hasStartedPreloading = savedInstanceState?.getBoolean("HAS_STARTED_PRELOADING_THUMBS") == true
    }

    /**
     * Cancels visible and preload requests under both tags and drops pending targets before the
     * view goes.
     */
    override fun onDestroyView() {
        preloadTargets.clear()
        val imageTag = getImageTag()
        picasso.cancelTag(imageTag)
        picasso.cancelTag("${imageTag}_PRELOAD_QUEUE")
        super<PaginatedRecyclerScreenFragment>.onDestroyView()
    }

    /**
     * Handled events return early; all others go to the OurAdList handler.
     */
    override fun onEventMainThread(event: Event) {
        when (event.type) {
            "cmdNotifyOwnedTemplatesChanged" -> {
                refreshAdapter()
                return
            }
            "cmdStartTemplateAutomationActivity" -> {
                // Only the visible fragment reacts, a true flag skips the event, and the id check
                // drops events whose position now holds another template.
                if (isUserVisible && event.flag != true) {
                    val item = items[event.position]
                    if (item is RestrictedTemplate) {
                        if (item.id != event.id)
                            return
                        // Automating a premium template needs pro; others open the automation
                        // screen with the template and its campaign.
                        if (item.isPremium && !isProOrProPlus()) {
                            activity.showUpgradeScreen("Automate premium template")
                            return
                        }
                        startActivity(activity?.let {
                            createIntent(it, TemplateAutomationActivity::class.java,
                                    "TEMPLATE_ID" to item.id,
                                    "CAMPAIGN_ID" to findCampaign()?.id)
                        })
                        return
                    }
                }
                return
            }
            "cmdUseCreditOnTemplate" -> {
                // The event's position carries the hashCode passed as "item" to the viewer or
                // credit screen, so only the originating fragment answers.
                if (event.position == hashCode()) {
                    val item = event.obj as? TemplateItem ?: restrictedTemplate ?: return

                    // Convert the page index into an adapter position by skipping the other items
                    val pagePosition = if (restrictedTemplate != null) {
                        (event.extra as? Int)?.let { pageIndex ->
                            var adapterPosition = pageIndex
                            if (restrictedTemplate != null) {
                                var pagesFound = 0
                                var skipped = 0
                                while (pagesFound < pageIndex) {
                                    if (items[pagesFound + skipped] is RestrictedTemplate) {
                                        pagesFound++
                                        continue
                                    }
                                    skipped++
                                }
                                adapterPosition += skipped
                            }
                            adapterPosition
                        }
                    } else {
                        null
                    }
                    // Without a page index the item's own position is used; -1 means it is not in
                    // the list and nothing happens.
                    val position = pagePosition ?: items.indexOf(item)
                    if (position > -1) {
                        val pageIndex = event.extra as? Int
                        loadPreview(position, item, preview = event.text,
                                currentPageNumber = Math.max(1, if (pageIndex != null) pageIndex + 1 else -1))
                        return
                    }
                }
                return
            }
            "cmdOpenTemplateEdit" -> {
                val item = items[event.position]
                if (item is RestrictedTemplate) {
                    if (item.id != event.id)
                        return
                    // A true flag skips the viewer and starts the editor without waiting for a
                    // result.
                    selectItem(null, event.position, item, skipViewer = event.flag == true)
                }
                return
            }
        }
        super<OurAdList>.onEventMainThread(event)
    }

    /**
     * Preloading restarts unless the query matches the format's name; an empty query with no
     * format closes search, anything else reloads.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        val name = format?.displayName
        if (!(name != null && matchesQuery(name, query)))
            synchronized(this) {
                hasStartedPreloading = false
            }

        searchQuery = query

        if (query.isEmpty() && format == null) {
            FragmentUtils.toolbarActivity(this)?.toolbar?.collapseActionView()
            clearQuery()
        } else {
            reload()
        }

        return true
    }

    /**
     * A non-empty list outside search refreshes through the parent pager, or the pager above it,
     * or the current screen for a page list; otherwise the base refresh runs.
     */
    override fun onRefresh() {
        if (!isEmpty() && searchQuery.isEmpty()) {
            setLoading(false)
            val pager = pager
            if (pager != null) {
                ((pager as? ScreenFragment)?.pager ?: pager).refresh()
            } else if (hasRestrictedTemplate()) {
                FragmentUtils.toolbarActivity(this)?.getCurrentScreen()?.refresh()
            }
        } else {
            super<PaginatedRecyclerScreenFragment>.onRefresh()
        }
    }

    /**
     * Image loading is set before the base resume; the title is set only outside a pager.
     */
    override fun onResume() {
        updateImageLoad(isUserVisible)
        super<PaginatedRecyclerScreenFragment>.onResume()
        if (pager == null)
            activity?.setTitle(R.string.select_a_template)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        saveQuery(outState)
        outState.putBoolean("HAS_STARTED_PRELOADING_THUMBS", hasStartedPreloading)
    }

    fun isSearchMode(item: TemplateItem): Boolean = indexOfItem(item) != -1

    /**
     * The parent's progress is used only for a top-level list inside a pager with an empty back
     * stack; otherwise the list's own loading state shows it.
     */
    override fun showProgress(visibility: Int) {
        if (!hasRestrictedTemplate() && pager != null && FragmentUtils.isUsable(this) && parentFragmentManager.backStackEntryCount == 0)
            super.showProgress(visibility)
        else if (visibility == View.VISIBLE)
            setLoading(true)
        else
            setLoading(false)
    }

    /**
     * A query counts as a search unless it matches the format's name, the printables label inside
     * that campaign, or exactly equals the campaign name; with no format any non-empty query is a
     * search.
     */
    override val isSearchActive: Boolean
        get() {
            if (!hasRestrictedTemplate() && searchQuery.isNotEmpty()) {
                val format = format ?: return true
                val name = format.displayName
                if (name != null && !matchesQuery(name) &&
                        (!insidePrintablesCampaign || !matchesQuery(ThemeUtils.getString(R.string.printables)))) {
                    if (findCampaign()?.displayName != searchQuery)
                        return true
                }
            }
            return false
        }

    override fun refresh() {
        // Resync the format so that campaign status changes are reflected
        val format = format
        if (format != null)
            // Replaces the format with the cached entry of the same key before reloading.
            Cache.formatsFlattened.firstOrNull { it.key == format.key }?.let { this.format = it }

        super.refresh()
    }

    /**
     * Blank-or-grid and blank cells share LabelViewHolder and get different test tags.
     */
    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<TemplateItem> {
        return when {
            viewType == 100 -> OurAdViewHolder(this, v)
            viewType != -1 -> when (viewType) {
                1 -> {
                    templatePicker.label.startFromBlankOrGrid.set(v)
                    LabelViewHolder(v)
                }
                2 -> {
                    templatePicker.label.startFromBlank.set(v)
                    LabelViewHolder(v)
                }
                else -> TemplateViewHolder(v)
            }
            else -> super<PaginatedRecyclerScreenFragment>.createViewHolder(viewType, v)
        }
    }

    /**
     * Joined from the base name, the company segment, the restricted template id or format key,
     * and the query while searching, so getCacheKey keeps each search separate.
     */
    override val screenName2: String get() =
            super.screenName2 + '_' + (if (showAll && isDorderioCert) "dorderio" else brand) + '_' +
                (restrictedTemplate?.encodedId ?: format?.key) +
                if (isSearchActive) "_$searchQuery" else ""

    /**
     * Visible means the page is current, or one step away and the edge of a nested pager that
     * faces the current page, where the current page, if itself a pager, shows its facing edge
     * too.
     */
    fun isVisibleOrAdjacent(): Boolean {
        val fragment = parentScreen ?: return true
        val pager = fragment.pager
        if (pager == null || pager.currentPage == fragment.pageIndex)
            return true
        val fragmentPosition = fragment.pageIndex
        val currentIndex = pager.currentPage
        val currentFragment = pager.pageFragments[currentIndex] ?: return true
        return if (Math.abs(fragmentPosition - currentIndex) <= 1 &&
                (fragment !is Pager || pageIndex == (if (fragmentPosition < currentIndex) fragment.pages.lastIndex else 0))) {
            currentFragment !is Pager ||
                currentFragment.currentPage == (if (fragmentPosition < currentIndex) 0 else currentFragment.pages.lastIndex)
        } else {
            false
        }
    }

    override fun onPageLoadRequested(refresh: Boolean) {
        var company = "dorderio"
        // For a page list a refresh refetches the template; only whether a result came back is
        // checked, and the list is rebuilt from cache.
        if (refresh && hasRestrictedTemplate()) {
            val url = String.format("brand/companies/%1\$s/templates/%2\$s",
                    if (!showAll || !isDorderioCert) brand else company, restrictedTemplate!!.id)
            FirestarterK<Any>(activity, url, env = EnvironmentConfig.getApiUrl(), completion = { result ->
                if (result.result != null) {
                    setItems(cache)
                } else {
                    setLoading(false)
                    showFragmentRequestError(this)
                }
            })
        } else if (!hasRestrictedTemplate() && FragmentUtils.isUsable(this)) {
            val screenName = screenName2
            val cacheKey = getCacheKey()
            val pagination = this.pagination
            if (!showAll || !isDorderioCert)
                company = brand
            // A refresh starts at 0; further pages continue after the items already counted.
            val offset = if (refresh) 0 else pagination.itemCount
            val format = format
            // Page size per bucket, larger for narrower cells and on tablets; without a format 30
            // on phones and 50 on tablets.
            val limit = if (format != null || !isTablet) {
                if (format != null) {
                    when (layoutSize) {
                        LayoutSize.HAIRLINE -> if (isTablet) 200 else 150
                        LayoutSize.THINNEST -> if (isTablet) 150 else 120
                        LayoutSize.THINNER -> if (isTablet) 120 else 100
                        LayoutSize.THIN -> if (isTablet) 100 else 80
                        LayoutSize.TINY -> if (isTablet) 80 else 50
                        LayoutSize.SMALL -> if (isTablet) 50 else 30
                        LayoutSize.MEDIUM -> if (isTablet) 30 else 20
                        LayoutSize.LARGE -> if (isTablet) 20 else 15
                        LayoutSize.HUGE -> if (isTablet) 15 else 10
                        LayoutSize.TALL -> if (isTablet) 10 else 8
                        LayoutSize.COLUMN -> if (isTablet) 8 else 6
                    }
                } else {
                    30
                }
            } else {
                50
            }

            val request: Pair<String, String>
            if (format != null) {
                // Campaigns use the campaign endpoint, single formats the format endpoint;
                // "?consume" gets "=true" and paging parameters.
                val url = (if (isAllFormats()) "brand/companies/%1\$s/campaigns/%2\$s/templates"
                    else "brand/companies/%1\$s/formats/%2\$s/templates") + "?consume"
                request = if (isSearchActive) {
                    val formattedUrl = String.format(url + "=true", company, this.format!!.id)
                    Pair(formattedUrl + "&q=" + URLEncoder.encode(searchQuery, "utf-8") + "&limit=" + limit + "&first=" + offset,
                            EnvironmentConfig.getApiUrl())
                } else {
                    urlAndVersion(String.format(url, company, this.format!!.id), "=true&limit=$limit&first=$offset")
                }
            } else {
                val url = String.format("brand/companies/%s/templates?consume", company)
                request = Pair(url + "=true&q=" + URLEncoder.encode(searchQuery, "utf-8") + "&limit=" + limit + "&first=" + offset,
                        EnvironmentConfig.getApiUrl())
            }

            FirestarterK<Any>(activity, request.first, env = request.second, completion = { result ->
                // The response may arrive after the tab was switched
                if (screenName == screenName2 && cacheKey == getCacheKey()) {
                    if (result.result != null) {
                        // The page is cached under cacheKey, where [cache] reads it
                        FetchBrandingTemplatesCallback(this, refresh, pagination, request, limit, cacheKey, cacheKey)(result)
                        setItems(cache)
                    } else {
                        setLoading(false)
                        showFragmentRequestError(this)
                    }
                }
            })
        } else {
            setLoading(false)
        }
    }

    /**
     * Builds the editor's start script and URL, a preview and the intent extras, then opens the
     * editor. Cases in order: a new page in a page list, a new or added design outside simplified
     * mode, moving to a page, setting a template, or nothing.
     */
    fun loadEditorForProjectAndSetFormat(
        position: Int,
        item: TemplateItem,
        v: View?,
        format: LayoutFormat?,
        addPage: Boolean,
        project: Project?,
        previewUrl: String?,
        shouldHavePermission: Boolean,
        convertedParams: JSONObject?,
        projectId: String?,
        currentPageNumber: Int?,
        folderId: Long,
        pageSpecified: Boolean,
        skipViewer: Boolean
    ) {
        AppLog.info("PickTemplate: loadEditorForProjectAndSetFormatAndParams: pid:${project?.id}, params: $convertedParams")
        AppLog.info("flow: $flow, project: ${project?.id}, format: ${format?.key}, params: $convertedParams")
        // Index 2 gives "'page_number': 3, "; a negative index omits the page number.
        val pageNumberString = if (FragmentUtils.index(this) < 0) "" else "'page_number': ${FragmentUtils.index(this) + 1}, "
        val jsString: String?
        val editorUrl: String?
        if (hasRestrictedTemplate() && (shouldHavePermission || addPage)) {
            val firstDesign = project?.pages?.firstOrNull()
            // Size defaults to the format, then the project's first page, then 1024 x 1024 px.
            val sizeJs = "{ $pageNumberString'size': {'width': ${format?.width ?: firstDesign?.width ?: 1024}, 'height': ${format?.height ?: firstDesign?.height ?: 1024}, 'unit': '${format?.unit ?: firstDesign?.unit ?: "px"}'} }"
            jsString = if (shouldHavePermission)
                "AppBridge.project.call('design', 'add', $sizeJs);"
            else
                "AppBridge.project.call('design', 'add', $sizeJs).then(function() { AppBridge.design.set('template', $convertedParams); });"
            editorUrl = null
        } else if (!isSimplified && projectId == null && format != null) {
            val url = EnvironmentConfig.baseUrl()
            if (convertedParams == null && !addPage) {
                jsString = null
            } else {
                val sizeJs = "{ $pageNumberString'size' : {'width': ${format.width}, 'height': ${format.height}, 'unit': '${format.unit}'} }"
                jsString = if (addPage && convertedParams != null) {
                    // keep_stage_size is added when the format differs from every known format in
                    // id, width, height or unit.
                    val knownFormat = Cache.formatsFlattened.firstOrNull {
                        it.id == format.id && it.height == format.height && it.width == format.width && it.unit == format.unit
                    }
                    if (knownFormat == null)
                        convertedParams.put("keep_stage_size", true)
                    "AppBridge.project.call('design', 'add', $sizeJs).then(function() { AppBridge.design.set('template', $convertedParams); });"
                } else if (addPage) {
                    "AppBridge.project.call('design', 'add', $sizeJs);"
                } else {
                    "AppBridge.design.set('template', $convertedParams);"
                }
                // The editor cache is cleared only when a script was built.
                Event("cmdEditorClearCache").post(0L)
                AppLog.verbose("jsString: $jsString")
            }
            // A new project opens a clean editor of the format's size; adding a page opens the
            // existing project, which must be present.
            if (!addPage) {
                editorUrl = "${url}editor/create?d=dorderio&clean=true&width=${format.width}&height=${format.height}&unit=${format.unit}"
            } else {
                if (project == null) {
                    AppLog.report(Exception("No project in loadEditorForProjectAndSetFormatAndParams add flow"))
                    toast(R.string.we_could_not_process_your_request_at_this_time)
                    return
                }
                editorUrl = "${url}editor/?id=${project.id}&clean=true"
            }
        } else if (currentPageNumber != null) {
            jsString = "AppBridge.editor.call('page', 'move_to', {'page_number' : $currentPageNumber} );"
            editorUrl = null
        } else if (convertedParams != null) {
            // A restricted template outside simplified mode, or a template not being listed whose
            // page count is not 1, gets no script.
            jsString = if (item is RestrictedTemplate && (!isSimplified || !hasRestrictedTemplate() && (item.pages?.size ?: 0) != 1))
                null
            else
                "AppBridge.design.set('template', $convertedParams);"
            editorUrl = null
        } else {
            jsString = null
            editorUrl = null
        }

        val template = item as? RestrictedTemplate
        val uri = if (previewUrl == null && v != null) getPreviewUri(v, position, item) else null
        // Preview order: the given URL, a subclass preview URI, the chosen page's default URL,
        // then the template's formatted image.
        val preview = previewUrl
            ?: if (uri != null) {
                uri.toString()
            } else if ((pageSpecified && currentPageNumber != null || hasRestrictedTemplate()) && template != null) {
                val pageIndex = if (currentPageNumber != null)
                    currentPageNumber - 1
                else
                    position - items.subList(0, position).count { it !is RestrictedTemplate }
                TemplatePage.buildDefaultUrl(template.pages!![pageIndex], template, format, project)
            } else {
                (item as? BrandTemplate)?.formatDimensions(format, project, false)
            }

        // Blank cells with a format pass their size so the editor can show a blank preview.
        val blankSize = if (item is BrandTemplate && shouldHavePermission && format != null)
            Size(format.width, format.height)
        else
            null

        // Nothing opens when detached or when shouldBlockEditor is true.
        if (FragmentUtils.isAttached(this) && !shouldBlockEditor(activity)) {
            val restrictedTemplateJson = if (!pageSpecified && templatesScreen != Screen.GENERATED_TEMPLATES && flow == PickTemplateFlow.CREATE && template != null)
                template.toJsonString()
            else
                null
            val transitionName = screenName2 + "_" + position
            val intent = activity?.let {
                createIntent(it, DesignEditorActivity::class.java,
                        "argProjectId" to (projectId ?: project?.id),
                        "argProject" to project?.let { p -> p.toJsonString() },
                        "argRestrictedTemplate" to restrictedTemplateJson,
                        "argLayoutFormat" to if (!pageSpecified && template != null && templatesScreen != Screen.GENERATED_TEMPLATES &&
                                flow == PickTemplateFlow.CREATE && format != null)
                            format.toJsonString()
                        else
                            null,
                        "argShowAll" to showAll,
                        "argFolderId" to folderId,
                        "argUrlString" to editorUrl,
                        "argPreviewUrl" to preview,
                        "argPreviewBlankSize" to blankSize?.let { s -> s.toJsonString() },
                        "argTransitionName" to transitionName,
                        "argOnEditorLoadedJsStringToRun" to jsString,
                        "argCreatedFromTemplate" to !skipViewer,
                        "argEditorCurrentPage" to (currentPageNumber ?: 1),
                        "argKeepPageOrderOpen" to (!isSimplified && blankSize != null && flow == PickTemplateFlow.EDITOR_ADD_PAGE),
                        "argReopenAppOnFinish" to (projectId != null))
            }
            // Outside editor-launched flows any open editor is told to close and a new one
            // started, waiting for a result unless the viewer is skipped; editor-launched flows
            // bring the editor forward and close this host.
            if (flow != PickTemplateFlow.EDITOR_ADD_PAGE && flow != PickTemplateFlow.EDITOR_CHANGE_TEMPLATE) {
                Event("cmdDestroyEditor").post(0L)
                if (skipViewer)
                    startActivity(intent, null)
                else
                    startActivityForResult(intent, 9100, null)
            } else {
                startActivity(intent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }

    fun submitQuery(query: String): Boolean = onQueryTextSubmit(query)

    fun canSearch(): Boolean = !isNotLoggedIn() && !isEnterprise()

    /**
     * Dorderio builds without a micro-app show ads from the first row; others after one interval.
     */
    override val adStart: Int
        get() = if (isDorderioFlavor && !hasMicroApp) 0 else getAdRowInterval()

    override fun onUnlockFailed() {}

    fun isSearchable(): Boolean = true

    open fun getPreviewUri(v: View, position: Int, item: TemplateItem): Uri? = null

    fun submitsOnSuggestion(): Boolean = true

    open fun getCacheKey(): String = screenName2

    override fun buildSubmit(query: Any?): Search.Submit = Search.Submit.SUGGESTION

    fun onSearchExpanded() {}

    fun onSearchCollapsed() {}

    fun supportsRefresh(): Boolean = !hasRestrictedTemplate()

    override fun supportsSearch(): Boolean = true

    override fun createScrollListener(): WeakScrollListener<*> = ImageLoadScrollListener(this)

    /**
     * Dorderio builds without a micro-app use the full interval, others a quarter, plus 1 in
     * blank-format or add-page modes, which add one cell per page. Example: 20 gives 20 or 5.
     */
    override val adInterval: Int
        get() = (if (isDorderioFlavor && !hasMicroApp) getAdRowInterval() else getAdRowInterval() / 4) +
            if (!isBlankFormatMode() && !isAddPageMode()) 0 else 1

    /**
     * A page list never reports paging as loading.
     */
    override val isPageLoading: Boolean get() = !hasRestrictedTemplate() && super.isPageLoading

    open val templatesScreen: Screen
        get() = defaultScreen

    /**
     * Simplified screens never count. Otherwise a page list or no-format list counts only in the
     * add-page flows, and any non-campaign format counts in every flow.
     */
    open fun isAddPageMode(): Boolean {
        if (!isSimplified) {
            if (hasRestrictedTemplate() || format == null) {
                if (flow != PickTemplateFlow.ADD_PAGE && flow != PickTemplateFlow.EDITOR_ADD_PAGE)
                    return false
            }
            if (!isAllFormats())
                return true
        }
        return false
    }

    override val screen: Screen
        get() = templatesScreen

    fun onSuggestionSelected(suggestion: String) {}

    /**
     * True for format id 0, or in simplified mode with add-page allowed, never for a campaign.
     */
    open fun isBlankFormatMode(): Boolean =
        (format?.id == 0L || isSimplified && isFunctionEnabled("function_add_page", restrictions)) && !isAllFormats()

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        return false
    }

    /**
     * Ad cells are the only items for which indexOfItem is not -1.
     */
    override fun isAdAt(position: Int): Boolean = isSearchMode(items[position])

    override fun searchResults(query: String): List<Any?>? = null

    override fun applyQuery(query: String) {
        // No internal filtering applied
    }

    override fun setHint(hint: String) {
        (FragmentUtils.toolbarActivity(this) as? Search)?.searchView?.queryHint = hint
    }

    /** Forgets the query; the next load lists the templates without a search. */
    override fun clearQuery() {
        searchQuery = ""
    }

    override fun closeSearch() {
        FragmentUtils.toolbarActivity(this)?.toolbar?.collapseActionView()
    }

    fun hasRestrictedTemplate(): Boolean = restrictedTemplate != null
}
