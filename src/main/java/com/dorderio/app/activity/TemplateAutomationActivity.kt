/*
 * Collects values for a campaign's or template's placeholders across pager pages and then submits
 * a design automation request. On creation it reads the ids, and fetchData starts the campaign
 * load, the template load for single templates, and the brand kit content load. Each completion
 * calls a local check that goes on only once every required piece is present. The sections are
 * then built off the main thread, prefilled from cached preferences or brand kit content, and
 * turned into one filler page each. The sections list is the shared state: savePageProgress writes
 * it, and addPageFragment, saveValuesCache and formDesignRequest read it.
 */
package com.dorderio.app.activity

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.util.FragmentScreen
import app.util.Prefs
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.TemplateAssetType
import com.dorderio.app.model.TemplatePlaceholderGroup
import com.dorderio.app.model.TemplatePlaceholdersGroupType
import com.dorderio.app.model.brandKitContent
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.ws.PendingDesignWsPinger
import com.dorderio.app.utilities.TemplateAutomation
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.firebaseToken
import com.dorderio.app.utilities.isCompanyContext
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.reloadApp
import com.dorderio.app.utilities.toMap
import com.dorderio.app.utilities.toRequestPayload
import com.dorderio.app.widget.SwipeDirection
import com.dorderio.app.widget.SwitchableViewPager
import com.dorderio.certificates.R
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.google.gson.reflect.TypeToken
import com.onesignal.OneSignal
import common.AppData
import ui.args
import common.lastScreen
import app.resources.EnvironmentConfig
import kotlinx.android.synthetic.main.activity_template_automation.*
import app.picker.BackPressListener
import app.model.PendingDesignRequest
import app.model.TemplatePlaceholderConfig
import app.model.TemplatePlaceholder as TemplatePlaceholderItem
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import okhttp3.RequestBody
import common.AppLog
import com.dorderio.core.util.withArgs

/** Lets the user fill in template placeholders page by page before requesting automated designs. */
class TemplateAutomationActivity : PagerActivity(), BackPressListener {

    /**
     * Captures the generic List type so addPageFragment can serialize a section's entries to JSON.
     */
    private class PlaceholderListType : TypeToken<List<TemplatePlaceholderItem>>()

    /**
     * Stays -1 when no id was supplied, and onCreate then finishes the activity.
     */
    private var campaignId: Long = -1L
    /**
     * Left at -1 for collections; isCollection relies on that value.
     */
    private var templateId: Long = -1L
    /**
     * Highest page index that has already shown the empty-placeholder warning; pages at or below
     * it skip both the highlighting and the warning, and the value survives state saves.
     */
    private var lastValidatedPageIndex = -1
    /**
     * One entry per pager page; savePageProgress updates an entry's values as the user leaves a
     * page.
     */
    private var sections: List<TemplatePlaceholderGroup> = ArrayList()

    /**
     * Fixed when the activity is constructed, and used both to load brand kit content and to read
     * it for prefilling.
     */
    private val brandKitContext = if (isCompanyContext) BrandKitContext.COMPANY_ASSETS else BrandKitContext.USER_ASSETS

    /**
     * Counts image and logo link pings still outstanding in formDesignRequest; it is written from
     * ping callbacks, hence the volatile field.
     */
    @Volatile
    private var pendingPingCount = 0

    override fun getLayoutRes() = R.layout.activity_template_automation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes priority over the intent, so a recreated activity keeps its ids.
        campaignId = savedInstanceState?.getLong("CAMPAIGN_ID") ?: intent.getLongExtra("CAMPAIGN_ID", -1L)
        templateId = savedInstanceState?.getLong("TEMPLATE_ID") ?: intent.getLongExtra("TEMPLATE_ID", -1L)
        lastValidatedPageIndex = savedInstanceState?.getInt("last_validated_page_index") ?: -1

        // The campaign fetch is always needed, even for a single template, so an absent campaign
        // id ends the screen.
        if (campaignId == -1L) {
            finish()
            return
        }

        // Logged only on first creation, not after recreation; the id is the campaign for
        // collections and the template otherwise.
        if (savedInstanceState == null)
            AnalyticsLogger.logEvent("Started ${if (isCollection()) "collection" else "template"} automation", mapOf("id" to (if (isCollection()) campaignId else templateId).toString()))

        // The pager consults this activity on swipes, and the swipe handling itself happens in
        // onPageScrollStateChanged.
        vp.setSwipingDelegate(this)
        vp.setAllowedSwipeDirection(SwipeDirection.BOTH)

        // Confirming the empty-placeholder warning re-runs validation as a skip; because the page
        // index was already recorded, the warning is not shown again and the pager advances or the
        // request is submitted.
        supportFragmentManager.setFragmentResultListener("TemplatePlaceholdersWarning_request", this) { _, _ ->
            validateAndContinue(true)
        }

        fetchData()
    }

    /**
     * Shows the spinner while media is being chosen, and hides it only when an upload from the
     * template automation flow finishes or is cancelled.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdMediaSelected" -> progressMain?.visibility = View.VISIBLE
            "cmdPhotoUploaded", "cmdPhotoUploadCancelled" -> {
                if (event.flow?.isTemplateAutomation() == true)
                    progressMain?.visibility = View.GONE
            }
        }
    }

    /**
     * At the start of a drag, a leftward swipe validates and saves without moving the pager
     * itself, while the other direction only saves progress.
     */
    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            if ((viewPager as SwitchableViewPager).swipingLeft)
                validateAndContinue(false)
            else {
                savePageProgress()
            }
        }
    }

    /**
     * Refills the filler with a copy of this section's stored entries so values saved earlier
     * reappear, then updates the buttons and titles.
     */
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        val filler = getPlaceholderFiller() ?: return
        filler.setItems(ArrayList(sections[position].entries))

        updatePageControls(position)
    }

    /**
     * Stops the pending-design pinger and stores the visible page's values before the activity is
     * paused.
     */
    override fun onPause() {
        PendingDesignWsPinger.stop()

        savePageProgress()

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Every state save also rewrites the preference cache of filled values.
        saveValuesCache()
        outState.run {
            putLong("CAMPAIGN_ID", campaignId)
            putLong("TEMPLATE_ID", templateId)
            putInt("last_validated_page_index", lastValidatedPageIndex)
        }
    }

    /**
     * Each filler page receives its section index, section type ordinal and the section entries as
     * JSON; other screens get no arguments here.
     */
    override fun addPageFragment(position: Int, screen: FragmentScreen, page: ScreenFragment) {
        if (screen == Screen.TEMPLATE_PLACEHOLDER_FILLER) {
            page.args.run {
                val section = sections[position]

                putInt("index", position)
                putInt("argElementType", section.type.ordinal)
                putString("argOptions", toJson(PlaceholderListType(), section.entries))
            }
        }
    }

    /**
     * Hides the refresh button and restarts all three loads.
     */
    override fun refresh() {
        findViewById<View>(R.id.bRefresh)?.visibility = View.GONE
        fetchData()
        super.refresh()
    }

    /**
     * Back validates and moves one page back; skip and the progress button validate and advance,
     * or submit on the last page.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        ivDismiss.setOnClickListener { finish() }
        bBack.setOnClickListener { validateAndContinue(false, isGoingBack = true) }
        bSkip.setOnClickListener { validateAndContinue(true) }
        progressFab.setOnClickListener { validateAndContinue(true) }
        findViewById<View>(R.id.bRefresh)?.setOnClickListener { refresh() }
    }

    /**
     * Collection mode is defined only by the absence of a template id.
     */
    fun isCollection() = templateId == -1L

    override fun loadPages() {
        // Add a placeholder page for each section
        sections.forEach { _ ->
            addPage(Screen.TEMPLATE_PLACEHOLDER_FILLER)
        }
    }

    /**
     * True only when a filler page is showing and none of its text exceeds its length limit.
     */
    override fun onBackPressed2(): Boolean {
        val filler = getPlaceholderFiller()
        return filler != null && !filler.hasOverlongText()
    }

    /**
     * Null when the current page is not a placeholder filler.
     */
    private fun getPlaceholderFiller() = pageFragments[currentPage] as? TemplatePlaceholderFiller

    /**
     * Logs completion, asks for push permission and sends the body to the collection or template
     * endpoint, with the company id substituted into the path.
     */
    private fun postDesignRequest(body: RequestBody) {
        val id = (if (isCollection()) campaignId else templateId).toString()

        AnalyticsLogger.logEvent("Finished ${if (isCollection()) "collection" else "template"} automation", mapOf("id" to id))

        OneSignal.promptForPushNotifications(true, null)

        val url = if (isCollection())
            "brand/companies/%1\$s/content-automations/collection"
        else
            "brand/companies/%1\$s/content-automations/template"

        // A null result shows the refresh button; a result with any status other than 201 shows a
        // failure toast and keeps the screen open.
        FirestarterK<Any>(
            this,
            url.format(companyId),
            body,
            EnvironmentConfig.getApiUrl(),
            completion = { response ->
                val j = response.result

                if (j == null)
                    showRefreshButton()
                else {
                    // On 201 the returned id, when present, is stored as a pending request and the
                    // pinger is started; the screen then closes with a toast even if no id came
                    // back.
                    if (response.status == 201) {
                        val requestId = (j as JSONObject).optString("id")
                        if (!requestId.isNullOrEmpty()) {
                            TemplateAutomation.addOrUpdatePendingDesignRequest(
                                PendingDesignRequest(
                                    requestId,
                                    isCollection()
                                )
                            )
                            PendingDesignWsPinger.start(null)
                        }

                        toast(R.string.creating_new_content)
                        finish()
                    } else
                        toast("Design creation request failed")
                }
            }
        )
    }

    /**
     * Uses the filler's own section index rather than the pager position, copying its items into
     * that section; it does nothing when no filler is showing.
     */
    fun savePageProgress() {
        val filler = getPlaceholderFiller() ?: return
        val items = filler.items
        AppLog.debug("Automation page progress $items")
        val section = sections[filler.sectionIndex]
        section.entries = ArrayList(items)
    }

    /**
     * With 3 pages at position 1, back and skip are both visible and progress is 2*100/3 = 66. On
     * a single page both buttons are hidden and progress is 100.
     */
    private fun updatePageControls(position: Int) {
        bBack.visibility = if (sections.size >= 2 && position != 0) View.VISIBLE else View.INVISIBLE
        bSkip.visibility = if (sections.size >= 2 && position != count - 1) View.VISIBLE else View.INVISIBLE
        progressFab.progress = (position + 1) * 100 / count

        val section = sections.getOrNull(position)
        if (section != null) {
            tvPageTitle.text = section.title
            tvPageDetail.text = section.subtitle
        }
    }

    /**
     * The default argument lets Java callers use the one-argument form.
     */
    @JvmOverloads
    fun validateAndContinue(isSkipping: Boolean, isGoingBack: Boolean = false) {
        // Navigation is ignored when the current page is not a filler.
        val filler = getPlaceholderFiller() ?: return

        // Overlong text blocks every direction, including going back, with no state change.
        if (filler.hasOverlongText())
            return

        // The first validation of a new page turns on empty-value highlighting in the filler.
        if (currentPage > lastValidatedPageIndex) {
            filler.showEmpty = true
            filler.refreshAdapter()
        }

        // Warn about empty placeholders once per page that was not validated yet
        if (currentPage > lastValidatedPageIndex) {
            // Section headers are never counted, and both null and empty values count as empty.
            val emptyItems = filler.items.filter {
                it.config.assetType != TemplateAssetType.SECTION &&
                        it.value.isNullOrEmpty()
            }

            // For example, on page 2 with the last validated index at 1 and one empty field, the
            // first skip shows the dialog, records 2 and returns without saving or moving.
            // Confirming the dialog then passes this check.
            if (emptyItems.isNotEmpty()) {
                val fragment = DialogScreen.TEMPLATE_PLACEHOLDERS_WARNING.create()
                fragment.withArgs("index" to currentPage)
                showDialog(fragment, false)
                lastValidatedPageIndex = currentPage
                return
            }
        }

        // Progress is saved before every move or submission so the sections hold the visible
        // page's values.
        savePageProgress()

        // A request is formed only from the last page when moving forward; the buttons on earlier
        // pages save progress and move the pager, while a swipe (neither flag) moves it itself.
        if (isSkipping && currentPage == pages.lastIndex)
            formDesignRequest()
        else if (isSkipping)
            viewPager.currentItem = currentPage + 1
        else if (isGoingBack && currentPage > 0)
            viewPager.currentItem = currentPage - 1
    }

    /**
     * Besides showing the button, the whole app reloads when no global items are loaded.
     */
    private fun showRefreshButton() {
        findViewById<View>(R.id.bRefresh)?.visibility = View.VISIBLE

        if (AppData.items.isEmpty())
            reloadApp()
    }

    /**
     * The whole cache is replaced each time, keyed by placeholder id; a duplicate id keeps its
     * last value, and empty or literal "null" values are dropped.
     */
    private fun saveValuesCache() {
        // Save successfully filled placeholder values to cache for automatic filling next time
        val valuesCacheMap = sections
            .flatMap { it.entries }
            .associate {
                it.config.id to it.value
            }
            .filter { (_, value) ->
                !value.isNullOrEmpty() && value != "null"
            }

        val preferences = Prefs.getPreferences(null)
        Prefs.put(preferences, "prefsKeyAutomationCache", JSONObject(valuesCacheMap).toString())
    }

    /**
     * Fetches campaign and template data, then checks if all necessary data is available
     * to build placeholder groups.
     */
    private fun fetchData() {
        // Spinner on and buttons hidden until the sections are built.
        progressMain.visibility = View.VISIBLE
        llButtons.visibility = View.INVISIBLE

        var campaignObject: JSONObject? = null
        var templateObject: JSONObject? = null
        // Brand kit content that is already in memory counts as loaded, so the check can pass
        // before the asset callback arrives.
        var contentsLoaded = brandKitContent(brandKitContext) != null

        // Called from every load completion, so the build runs once the last required piece has
        // arrived, whatever the order of arrival.
        fun maybeCheckCompletion() {
            // If all required data is loaded, proceed to build placeholder groups
            val campaignLc = campaignObject
            // A collection needs no template object; a single template needs both the campaign and
            // the template.
            if (contentsLoaded && campaignLc != null && (isCollection() || templateObject != null)) {
                // Sections are built on a background thread; with no placeholders, the app is
                // reloaded and this screen finished on the UI thread.
                doAsyncDefault {
                    val sections = checkCompletion(campaignLc, templateObject) {
                        uiThread {
                            reloadApp()
                            finish()
                        }
                    }

                    if (sections != null) {
                        uiThread {
                            // Assigned on the UI thread before the pager reads the sections.
                            this@TemplateAutomationActivity.sections = sections

                            // Prefill values from previously entered values, then from brand kit content
                            val valuesCache = Prefs.getPreferences(null).getString("prefsKeyAutomationCache", null)
                                ?.let { JSONObject(it).toMap() }

                            // A cached value wins, then brand kit content whose asset key matches
                            // the placeholder id; with neither, the value is set to null,
                            // replacing anything already there.
                            for (section in this@TemplateAutomationActivity.sections) {
                                for (item in section.entries) {
                                    item.value = valuesCache?.get(item.config.id) as String?
                                        ?: brandKitContent(brandKitContext)
                                            ?.firstOrNull { it.companyAssetKey == item.config.id }
                                            ?.content
                                }
                            }

                            // Rebuilds the pages, one per section, then sets the controls for the
                            // first page.
                            reload()
                            progressMain.visibility = View.GONE
                            llButtons.visibility = View.VISIBLE
                            updatePageControls(0)
                        }
                    }
                }
            }
        }

        // Get campaign data
        FirestarterK<JSONObject>(
            this,
            "brand/companies/%1\$s/campaigns/%2\$s?placeholders=true".format(companyId, campaignId),
            null,
            EnvironmentConfig.getApiUrl(),
            completion = { response ->
                val lc = response.result
                if (lc == null) {
                    // A failed campaign load shows the refresh button and never calls the
                    // completion check.
                    showRefreshButton()
                    return@FirestarterK
                }

                campaignObject = lc
                maybeCheckCompletion()
            }
        )

        // Get template data if we are building an automation for a single design (not a collection)
        if (!isCollection()) {
            // Fetched only for a single template, since collections are driven by the campaign
            // alone.
            FirestarterK<JSONObject>(
                this,
                "brand/companies/%1\$s/templates/%2\$s?placeholders=true".format(companyId, templateId),
                null,
                EnvironmentConfig.getApiUrl(),
                completion = { response ->
                    val lc = response.result
                    if (lc == null) {
                        showRefreshButton()
                        return@FirestarterK
                    }

                    templateObject = lc
                    maybeCheckCompletion()
                }
            )
        }

        // Load brand kit content used to prefill placeholder values
        brandKitContext.loadAssets(BrandKitAssetType.CONTENT, this,
            onError = { _ ->
                contentsLoaded = false
                showRefreshButton()
            },
            callback = { _ ->
                contentsLoaded = true
                maybeCheckCompletion()
            }
        )
    }

    /** Builds the non-empty placeholder sections, or returns null after [onNoPlaceholders] if there are none. */
    private fun checkCompletion(
        campaignLc: JSONObject,
        templateLc: JSONObject?,
        onNoPlaceholders: () -> Unit
    ): List<TemplatePlaceholderGroup>? {
        // Template placeholders take precedence whenever the template object has the key;
        // otherwise the campaign's are used.
        val placeholders = when {
            templateLc?.has("placeholders") == true -> templateLc.optJSONObject("placeholders")
            campaignLc.has("placeholders") -> campaignLc.optJSONObject("placeholders")
            else -> null
        }?.toMap()

        // A missing or empty placeholder map triggers the callback and yields no sections.
        val templatePlaceholders: List<TemplatePlaceholderGroup>? = if (placeholders.isNullOrEmpty()) {
            AppLog.warn("No placeholders available, finishing activity")
            onNoPlaceholders()
            null
        }
        else {
            // Custom labels keyed by placeholder id
            val mappings = campaignLc.optJSONObject("user_input_mappings")?.toMap() ?: emptyMap()

            // Handle custom groups with placeholders_configuration
            val customConfig = campaignLc.optJSONObject("placeholders_configuration")
            // With a campaign placeholders_configuration, sections come from its custom groups;
            // otherwise the default groups are filled.
            if (customConfig != null) {
                // Get custom group configurations
                val customGroups = customConfig.optJSONObject("groups")?.toMap()

                // Custom label mappings override the campaign-level ones for the same id, since
                // the right-hand map wins in a Kotlin map sum.
                val customMappings = customConfig.optJSONObject("user_input_mappings")?.toMap()?.let { mappings + it } ?: mappings

                val customPlaceholder = customConfig.optJSONObject("placeholders")?.toMap()

                // Process placeholders grouped by their asset type
                val allTypedEntries = placeholders.flatMap { (type, items) ->
                    @Suppress("UNCHECKED_CAST")
                    (items as ArrayList<Map<String, Any>>).filter { it.containsKey("id") }.let { items ->
                        items.mapIndexed { i, item ->
                            val id = item["id"]!! as String
                            // Looks up per-placeholder settings for this id in the custom
                            // configuration.
                            @Suppress("UNCHECKED_CAST")
                            val customDef = customPlaceholder?.get(id) as? Map<String, Any>
                            // With custom settings, the label comes from the merged mappings or
                            // the raw label, and order is read from the definition; keep_if_empty
                            // defaults to false, and tooltip, max length and group are optional.
                            val placeholder = if (customDef != null) {
                                TemplatePlaceholderConfig(
                                    id,
                                    TemplateAssetType.fromId(type)!!,
                                    (if (customMappings.containsKey(id)) customMappings[id] else item["label"]) as String,
                                    customDef["order"] as Int,
                                    customDef["max_length"] as? Int,
                                    (customDef["keep_if_empty"] ?: false) as Boolean,
                                    customDef["tooltip"] as? String,
                                    customDef["group"] as? String
                                )
                            } else {
                                // Without custom settings, the raw label is used without mappings,
                                // and the order is the item's index within its type's list.
                                TemplatePlaceholderConfig(
                                    id,
                                    TemplateAssetType.fromId(type)!!,
                                    item["label"]!! as String,
                                    i
                                )
                            }
                            // Wraps each configuration in an item with no value yet.
                            TemplatePlaceholderItem(placeholder)
                        }
                    }
                }

                // Form sections from the custom group configuration
                @Suppress("UNCHECKED_CAST")
                val customSections = TemplatePlaceholderGroup.Companion.formCustomGroups(customGroups?.let { HashMap(it) }, ArrayList(allTypedEntries)) as List<TemplatePlaceholderGroup>

                // Custom groups that received no entries produce no page.
                customSections.filter { it.entries.isNotEmpty() }
            } else {
                // Default behavior: use the default sections
                @Suppress("UNCHECKED_CAST")
                val sections = TemplatePlaceholderGroup.Companion.defaultGroups() as List<TemplatePlaceholderGroup>

                // For each default section, the full entry list is rebuilt and only entries whose
                // group type equals the section's type are kept.
                sections.forEach { section ->
                    val allTypedEntries = placeholders.flatMap { (type, items) ->
                        @Suppress("UNCHECKED_CAST")
                        (items as ArrayList<Map<String, Any>>).filter { it.containsKey("id") }.mapIndexed { i, item ->
                            val id = item["id"]!! as String
                            TemplatePlaceholderConfig(
                                id,
                                TemplateAssetType.fromId(type)!!,
                                (if (mappings.containsKey(id)) mappings[id] else item["label"]) as String,
                                i
                            )
                        }
                    }.map { TemplatePlaceholderItem(it) }

                    // Group entries by group type, falling back to one derived from the asset type
                    val sectionEntries = allTypedEntries
                        .groupBy { it.config.groupId?.let { groupId -> TemplatePlaceholdersGroupType.fromId(groupId) } ?: when (it.config.assetType) {
                            // Entries with a recognized group id use that group; otherwise, for
                            // example, an IMAGE entry without a group id lands in MEDIA, and types
                            // other than TEXT or IMAGE land in STYLE.
                            TemplateAssetType.TEXT -> TemplatePlaceholdersGroupType.TEXT
                            TemplateAssetType.IMAGE -> TemplatePlaceholdersGroupType.MEDIA
                            else -> TemplatePlaceholdersGroupType.STYLE
                        } }[section.type]
                        ?.sortedBy { it.config.order } ?: emptyList()

                    // Arranges the ordered entries with no custom groups or labels supplied.
                    @Suppress("UNCHECKED_CAST")
                    section.entries = TemplatePlaceholderGroup.Companion.groupBySection(sectionEntries, emptyMap<Any, Any>(), emptyMap<Any, Any>(), emptyMap<Any, Any>()) as List<TemplatePlaceholderItem>
                }

                // Default sections with no matching placeholders get no page.
                sections.filter { it.entries.isNotEmpty() }
            }
        }

        return templatePlaceholders
    }

    // region Form request payload
    private fun formDesignRequest() {
        // The spinner stays visible until the post completes or the screen closes.
        progressMain.visibility = View.VISIBLE

        // Collect all placeholders from all sections, excluding section headers
        val filledPlaceholders = sections
            .flatMap { it.entries }
            .filter { it.config.assetType != TemplateAssetType.SECTION }

        // Map placeholder id -> value, grouped by asset type id
        val placeholdersByType: Map<String, List<Pair<String, String?>>> = filledPlaceholders
            .groupBy { it.config.assetType.id }
            .map { (type, items) ->
                type to items.map {
                    // Null text values are sent as empty strings, while other types keep null, so
                    // every text placeholder appears in the payload.
                    val id = it.config.id
                    val value = it.value ?: if (it.config.assetType == TemplateAssetType.TEXT) "" else null
                    id to value
                }
            }
            .toMap()

        // The result has the form {"text": {"t1": "Hi", "t2": ""}}, keyed by type id and then by
        // placeholder id.
        val placeholdersJson = JSONObject(placeholdersByType.mapValues { (_, v) -> v.toMap() })

        val paramsObject = JSONObject()
            .put("company_id", companyId)

        // Collections send the campaign id and single designs send the template id.
        if (isCollection())
            paramsObject.put("campaign", campaignId)
        else
            paramsObject.put("template", templateId)

        paramsObject.put("placeholders", placeholdersJson)

        // The push token and package name let the server address this device once the designs are
        // ready.
        paramsObject.put(
            "push_params",
            JSONObject()
                .put("token", firebaseToken)
                .put("package_name", packageName)
                .put("platform", "android")
        )

        // Values are cached before sending, so they prefill the next automation even if the
        // request fails.
        saveValuesCache()

        // Only non-null image and logo values are pinged; text and style values are never waited
        // on.
        val remoteImageUrls = listOf(
            placeholdersByType[TemplateAssetType.IMAGE.id],
            placeholdersByType[TemplateAssetType.LOGO.id],
        ).flatMap { typeItems ->
            typeItems?.toMap()?.values?.filterNotNull() ?: emptyList()
        }

        AppLog.debug("Automation POST body $paramsObject")

        // Wait for image links that are still being generated before posting
        if (remoteImageUrls.isNotEmpty()) {
            // Each image or logo value is pinged once; the counter drops when a ping completes,
            // and the request is posted when it reaches zero. Two values give a count of 2,
            // so the post happens after the second completion.
            pendingPingCount = remoteImageUrls.size

            // Each value is pinged, and message callbacks are shown as toasts.
            remoteImageUrls.forEach { url ->
                pingForLinkThatIsGenerating(
                    url,
                    this,
                    45,
                    { _, _ -> true },
                    { activity, messageRes -> activity.toast(messageRes) },
                    { _, _, _ ->
                        if (--pendingPingCount <= 0)
                            postDesignRequest(paramsObject.toRequestPayload())
                    },
                )
            }
            // Returns here so the request is posted only from the last ping completion, not
            // immediately as well.
            return
        }

        // With no image or logo values, the request is posted immediately.
        postDesignRequest(paramsObject.toRequestPayload())
    }
    // endregion
}
