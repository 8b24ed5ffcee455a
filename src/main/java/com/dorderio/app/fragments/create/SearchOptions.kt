/*
 * Builds and remembers the filter state of a stock media search: which providers, cost models,
 * collections and orientations apply, and the request URL made from them. Implementers supply the
 * host activity, screen, path and the mutable filter sets, and the default methods read and write
 * them. The usual flow is restoreSearch loading saved choices from userPrefs, showSearchOptions
 * opening a dialog whose listeners change the sets and save them under searchKey, and setSearchFor
 * refreshing results and copying the choices to sibling pages. parseConfig sorts provider entries
 * into cost and license buckets that the dialog and applyFilters use, and upgrade runs one upgrade
 * flow at a time through the shared DeferredActions queue.
 */
package com.dorderio.app.fragments.create

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.allViews
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.StockMedia
import app.model.Company
import com.dorderio.app.utilities.company
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.hasLimitedProviders
import com.dorderio.app.utilities.isCompanyAdmin
import com.dorderio.app.utilities.isCompanyManager
import com.dorderio.app.utilities.isCompanyUser
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.launchUpgrade
import com.dorderio.app.utilities.remainingCredits
import com.dorderio.app.utilities.selectsAllCosts
import com.dorderio.app.utilities.showDoNotShowAgainDialog
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.base.Pager
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.inflateItem
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.jsonString
import com.dorderio.core.util.styleDialog
import com.dorderio.core.util.titleCase
import com.google.gson.reflect.TypeToken
import app.util.ThemeUtils.formatString
import com.dorderio.app.utilities.preferences
import app.util.ThemeUtils.getQuantityString
import com.dorderio.core.util.set
import base.stringResource
import common.stringSet
import com.dorderio.core.util.logError
import java.net.URLEncoder
import org.json.JSONObject

interface SearchOptions {

    /**
     * When null, the dialogs here are skipped: showSearchOptions, showPaidContentDisclaimer and
     * upgrade all return without showing anything.
     */
    val hostActivity: Activity?

    val screen: Screen

    /**
     * Replaced by restoreSearch and by the type radio group in the dialog, and used as the base of
     * buildUrl and cacheKey.
     */
    var searchPath: String

    val defaultSearchPath: String

    /**
     * When non-null it overrides both the saved search type and the screen-based searchKey, and it
     * enables propagation in setSearchFor.
     */
    val fixedSearchPath: String?

    val isShutterstockAllowed: Boolean

    /**
     * When false the dialog hides the photo and illustration radio group.
     */
    val canChangeSearchType: Boolean

    /**
     * Set by showSearchOptions to whether the user is signed in while the provider cache is still
     * empty.
     */
    var providersPending: Boolean

    val canFetchProviders: Boolean

    fun fetchProviders()

    fun refreshResults()

    fun clearResults()

    fun setMarketplaceConfig(config: MarketplaceConfig)

    /**
     * providers is changed in place by the dialog, while models and orientations are replaced by
     * new sets; an empty models or orientations set is treated as every option selected.
     */
    var providers: MutableSet<String>
    var models: Set<String>
    var collections: MutableSet<String>
    var orientations: Set<String>

    // Provider entries are made of parts separated by spaces: type at 1, collection at 2, model at 3
    val String.type: String
        get() = split(' ')[1]

    /**
     * Example: for the entry "p t c1 m1" this gives "c1", and model below gives "m1"; an entry
     * with fewer parts throws.
     */
    val String.collection: String
        get() = split(' ')[2]

    val String.model: String
        get() = split(' ')[3]

    /**
     * Example: with no fixed path, screen Y inside a parent screen X, and a company user of id 7,
     * the key is "Y_X_company_7", and "_no_shutterstock" is appended when isShutterstockAllowed is
     * false.
     */
    val searchKey: String
        get() = (fixedSearchPath
            ?: (this as? ScreenFragment)?.parentScreen?.screen?.let { "${screen.name}_${it.name}" }
            ?: screen.name) +
                (if (isCompanyUser) "_company_$companyId" else "") +
                (if (!isShutterstockAllowed) "_no_shutterstock" else "")

    /**
     * Example: path "p", providers {a, b}, no collections, models {m} and no orientations give
     * "p_a-b__m_"; the parts follow the sets' iteration order.
     */
    val cacheKey: String
        get() = "${searchPath}_${providers.joinToString("-")}_${collections.joinToString("-")}" +
                "_${models.joinToString("-")}_${orientations.joinToString("-")}"

    /**
     * Both commands are acted on only when this is not a ScreenFragment or is visible to the user,
     * so hidden pages ignore them.
     */
    fun onEventMainThread(event: Event) {
        if (event.command == "cmdShowSearchOptions") {
            if ((this as? ScreenFragment)?.isUserVisible != false)
                showSearchOptions()
        } else if (event.command == "cmdSearchAllElements" && (this as? ScreenFragment)?.isUserVisible != false) {
            // Every provider without filters, kept as the choice, for the query searched again
            providers = getProviderMap().keys.toHashSet()
            // Emptying models and orientations means every cost model and both orientations, and
            // applyFilters then rebuilds collections for all providers.
            models = emptySet()
            orientations = emptySet()
            applyFilters()
            userPrefs["prefsKeyLastSearchProvidersFor_$searchKey"] = providers
            userPrefs["prefsKeyLastSearchCostsFor_$searchKey"] = models
            userPrefs["prefsKeyLastSearchOrientationsFor_$searchKey"] = orientations
            // propagate is false, so sibling pages keep their own filters.
            setSearchFor(propagate = false)
        }
    }

    fun buildUrl(searchQuery: String, size: Int, page: Int): String {
        // The query is URL-encoded as UTF-8; the filter values after it are appended as they are.
        val builder = StringBuilder("$searchPath?search=${URLEncoder.encode(searchQuery, "utf-8")}&page=$page&size=$size")

        // One value is sent as a plain parameter and several as repeated array parameters; the run
        // block only runs when singleOrNull is null, because append returns the builder, so an
        // empty set adds nothing.
        providers.singleOrNull()?.let { provider ->
            builder.append("&provider=$provider")
        } ?: run {
            for (provider in providers) {
                builder.append("&provider[]=$provider")
            }
        }

        models.singleOrNull()?.let { model ->
            builder.append("&model=${model}")
        } ?: run {
            for (model in models) {
                builder.append("&model[]=$model")
            }
        }

        collections.singleOrNull()?.let { collection ->
            builder.append("&collection=${collection}")
        } ?: run {
            for (collection in collections) {
                builder.append("&collection[]=$collection")
            }
        }

        // Orientation is sent only when exactly one is chosen; none or both add no parameter,
        // which the server sees as no restriction.
        orientations.singleOrNull()?.let { orientation ->
            builder.append("&orientation=${orientation}")
        }

        return builder.toString()
    }

    fun getProviderMap(): LinkedHashMap<String, List<String>> {
        // Copies the cache so the removals below never change Cache.searchProviders itself.
        val map = LinkedHashMap(Cache.searchProviders)
        if (!isShutterstockAllowed)
            map.remove("")
        // The provider keyed unsplash is kept only for the image search path.
        if (searchPath != "business/marketplace/search/Image")
            map.remove("unsplash")
        return map
    }

    fun parseConfig(
        supportedProviders: Map<String, List<String>> = getProviderMap(),
        shutterstockConfig: JSONObject? = Dorderio.config?.optJSONObject("shutterstock")
    ): MarketplaceConfig? {
        // Roles come from the stored preferences, and the access level of the company decides
        // which model groups are read at all.
        val roles = preferences(null).stringSet("prefsKeyRoles")
        val userCompany = company
        val elevated = userCompany.accessLevel == 1 && (isCompanyAdmin || isCompanyManager)
        // restricted means access level 1 without admin or manager rights; for such users the paid
        // and company models are skipped and the upsell and paid buckets stay empty.
        val restricted = userCompany.accessLevel == 1 && !elevated
        // Missing collection or model objects, or any of the required arrays read below, make the
        // whole result null, and showSearchOptions then opens no dialog.
        val collectionsConfig = shutterstockConfig?.optJSONObject("collections") ?: return null
        val modelsConfig = shutterstockConfig.optJSONObject("models") ?: return null

        val allRoyaltyFreeCollections = collectionsConfig.optJSONArray("royalty_free")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: return null
        val allLegacyCollections = collectionsConfig.optJSONArray("legacy")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: emptySet()
        val allFreeModels = modelsConfig.optJSONArray("free")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: return null
        val allPaidModels = if (restricted) emptySet() else modelsConfig.optJSONArray("paid")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: return null
        val planModels = modelsConfig.optJSONArray("")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: return null
        val companyModels = if (restricted) emptySet() else modelsConfig.optJSONArray("company")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: return null
        val roleBasedModels = (if (userCompany.hasRoles && (userCompany.accessLevel != 1 || elevated))
            modelsConfig.optJSONArray("role_based")?.toString()
                ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") }
        else null) ?: emptySet()
        val allLegacyModels = modelsConfig.optJSONArray("legacy")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") } ?: emptySet()

        // A model counts as subscription when the company can use it with the user's roles, or,
        // for users outside a company, when it is one of the plan models.
        val allSubscriptionModels = (planModels + companyModels + roleBasedModels).filterTo(LinkedHashSet()) {
            userCompany.canUse(it, roles) || !isCompanyUser && it in planModels
        }
        // Upsell models are the company models the user cannot use yet, and only when the company
        // has roles.
        val allUpsellModels = if (userCompany.hasRoles)
            companyModels.filterTo(LinkedHashSet()) { !userCompany.canUse(it, roles) }
        else LinkedHashSet()

        // Each bucket below collects collection ids from all provider entries, and entries in a
        // legacy collection or with a legacy model are left out of every bucket.
        val royaltyFree = supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                it.collection in allRoyaltyFreeCollections && it.collection !in allLegacyCollections && it.model !in allLegacyModels
            }.map { it.collection }
        }.toSet()
        val rightsManaged = supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                // Rights managed is every non-legacy collection that is not in the royalty free
                // list, so each non-legacy collection lands in exactly one of the two license
                // buckets.
                it.collection !in allRoyaltyFreeCollections && it.collection !in allLegacyCollections && it.model !in allLegacyModels
            }.map { it.collection }
        }.toSet()
        val free = supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                it.model in allFreeModels && it.model !in allLegacyModels && it.collection !in allLegacyCollections
            }.map { it.collection }
        }.toSet()
        // Collections already in free are not counted again as subscription, and paid below
        // excludes both free and subscription, so those three buckets do not share a collection.
        val subscription = supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                it.model in allSubscriptionModels && it.model !in allLegacyModels && it.collection !in free &&
                        it.collection !in allLegacyCollections
            }.map { it.collection }
        }.toSet()
        val upsell = if (restricted) emptySet() else supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                // Upsell only excludes subscription collections, so a collection may be both
                // upsell and free or paid.
                it.model in allUpsellModels && it.model !in allLegacyModels && it.collection !in subscription &&
                        it.collection !in allLegacyCollections
            }.map { it.collection }
        }.toSet()
        val paid = if (restricted) emptySet() else supportedProviders.asSequence().flatMap { (_, entries) ->
            entries.filter {
                it.model in allPaidModels && it.model !in allLegacyModels && it.collection !in free &&
                        it.collection !in subscription && it.collection !in allLegacyCollections
            }.map { it.collection }
        }.toSet()

        val config = MarketplaceConfig(
            userRoles = roles,
            marketplaceConfig = shutterstockConfig,
            allRoyaltyFreeCollections = allRoyaltyFreeCollections,
            allLegacyCollections = allLegacyCollections,
            allFreeModels = allFreeModels,
            allPaidModels = allPaidModels,
            allSubscriptionModels = allSubscriptionModels,
            allUpsellModels = allUpsellModels,
            allUpsoldModels = roleBasedModels.intersect(allSubscriptionModels),
            allLegacyModels = allLegacyModels,
            royaltyFree = royaltyFree,
            rightsManaged = rightsManaged,
            free = free,
            paid = paid,
            subscription = subscription,
            upsell = upsell
        )
        // The implementer receives the config before the caller does, so the dialog and later
        // calls see the same buckets.
        setMarketplaceConfig(config)
        return config
    }

    /**
     * A null query means the filters changed rather than the text, so old results are cleared
     * before refreshing; a query only refreshes.
     */
    fun setSearchFor(searchQuery: String? = null, propagate: Boolean = true) {
        if (searchQuery == null)
            clearResults()
        refreshResults()
        // Propagation only happens for fixed-path pages inside a parent screen, and the parent is
        // treated as a Pager.
        if (fixedSearchPath != null && propagate) {
            val parent = (this as? ScreenFragment)?.parentScreen ?: return
            val pager = parent as Pager
            for (index in 0 until pager.count) {
                val pageOptions = pager.pageFragments[index] as? SearchOptions
                // Under the images screen, every page other than this one gets the current query
                // or filters saved under its own key, including pages whose fragment does not
                // exist yet.
                if (parent.screen == Screen.IMAGES && (pageOptions == null || pageOptions != this)) {
                    // A page without a SearchOptions fragment gets a key built from its page type,
                    // in the same form searchKey uses, so the saved values are found when that
                    // page later restores.
                    val key = pageOptions?.searchKey ?: ((if (pager.pages[index] == Screen.ONLINE_ELEMENT_PICKER)
                        "business/marketplace/search/Vector"
                    else if (index != pager.indexOfPage(Screen.ONLINE_PHOTO_PICKER))
                        "business/marketplace/search/Illustration"
                    else "business/marketplace/search/Image") +
                            (if (isCompanyUser) "_company_$companyId" else "") +
                            (if (!isShutterstockAllowed) "_no_shutterstock" else ""))

                    if (searchQuery != null)
                        userPrefs["prefsKeyLastSearchFor_$key"] = searchQuery
                    else {
                        if (providers.isEmpty())
                            // This flag records that an empty provider set was chosen on purpose.
                            userPrefs["userPrefsKeyKeepEmptyProvidersFor_$key"] = true
                        userPrefs["prefsKeyLastSearchProvidersFor_$key"] = providers
                        userPrefs["prefsKeyLastSearchCostsFor_$key"] = models
                        userPrefs["prefsKeyLastSearchCollectionsFor_$key"] = collections
                        userPrefs["prefsKeyLastSearchOrientationsFor_$key"] = orientations
                    }
                }
                // Live sibling pages reload the filters just saved for them before their results
                // are cleared and refreshed; a query change only refreshes them.
                if (pageOptions != null && pageOptions != this) {
                    if (searchQuery == null) {
                        pageOptions.restoreSearch()
                        pageOptions.clearResults()
                    }
                    pageOptions.refreshResults()
                }
            }
        }
    }

    fun restoreSearch() {
        // A fixed path always wins over the saved search type, and defaultSearchPath is used when
        // nothing was saved.
        searchPath = fixedSearchPath
            ?: userPrefs.getString("prefsKeyLastSearchTypeFor_$searchKey", defaultSearchPath)!!
        providers = userPrefs.stringSet("prefsKeyLastSearchProvidersFor_$searchKey").toHashSet()
        // Drops saved providers that are known to the cache but not allowed here, such as those
        // removed by getProviderMap; providers the cache does not know are kept.
        providers.removeAll(Cache.searchProviders.keys - getProviderMap().keys)
        models = userPrefs.stringSet("prefsKeyLastSearchCostsFor_$searchKey").toHashSet()
        collections = userPrefs.stringSet("prefsKeyLastSearchCollectionsFor_$searchKey").toHashSet()
        orientations = userPrefs.stringSet("prefsKeyLastSearchOrientationsFor_$searchKey").toHashSet()
    }

    fun showPaidContentDisclaimer(includedModels: Set<String>, extraModels: Set<String>) {
        // The numbers below are used only when the config or its shutterstock object is missing; a
        // missing key inside the object gives 0 from optInt.
        val extraImages = if (isCompanyUser)
            Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_pro_plus") ?: 125
        else Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_business") ?: 20
        val activity = hostActivity ?: return
        val title = stringResource(R.string.attention)
        // With no included models the message names the first extra model that is not a content
        // model and cannot be used from prefs yet, title-cased, or Business when none qualifies.
        val message = if (includedModels.isEmpty())
            formatString(
                R.string.by_enabling_this_filter_purchase_any_of_our_d1_million_images_from_s2_etc,
                extraImages,
                extraModels.firstOrNull { !it.startsWith("content") && !Company.canUseFromPrefs(company, it) }?.let { titleCase(it) }
                    ?: "Business"
            )
        else formatString(
            R.string.by_enabling_this_filter_you_will_have_the_option_to_purchase_from_d_million_images,
            Dorderio.config?.optJSONObject("shutterstock")?.optInt("million_images_included_in_paid") ?: 200
        ) + if (extraModels.isNotEmpty())
            "\n" + formatString(R.string.additionally_you_may_access_an_extra_d_million_images_etc, extraImages)
        else ""
        // The dialog is skipped once the user has chosen not to see it again under this preference
        // key.
        activity.showDoNotShowAgainDialog(
            "prefsKeyDoNotShowPaidImageLicenseDisclaimer", title,
            message + "\n" + stringResource(R.string.you_can_hide_the_paid_content_any_time_etc), null
        )
    }

    /**
     * Returns Unit only when an error was reported to support through the host activity; every
     * other path, including a shown dialog, returns null.
     */
    fun showSearchOptions(): Unit? {
        try {
            // Without providers the dialog cannot be built, so it starts a fetch when allowed and
            // returns.
            providersPending = isSignedIn && Cache.searchProviders.isEmpty()
            if (providersPending) {
                if (canFetchProviders)
                    fetchProviders()
                return null
            }
            val activity = hostActivity ?: return null
            val builder = AlertDialog.Builder(activity)
            // Assigned only after the dialog is shown, so the listeners below read it at click
            // time and do nothing if showing failed or the dialog was dismissed.
            var searchDialog: AlertDialog? = null
            val view = inflateLayout(
                if (isPremiumUser) R.layout.dialog_online_image_filter_unlocked
                else R.layout.dialog_online_image_filter_pro_plus,
                activity
            )

            val includedImages = Dorderio.config?.optJSONObject("shutterstock")
                ?.optInt("million_images_included_in_pro_plus") ?: 0
            if (includedImages > 0)
                (view.findViewById<View>(R.id.tvShutterstock) as? TextView)?.text = getQuantityString(
                    R.plurals.p_unlimited_access_to_over_d_million_professional_shutterstock_images, includedImages
                )

            val upgradeButton = view.findViewById<View>(R.id.bUpgrade) as? TextView
            // remainingCredits(false) of 0 changes the button text only; the click still dismisses
            // and starts upgrade, and the dialog reopens when the upgrade succeeds.
            if (remainingCredits(false) == 0 && upgradeButton != null)
                upgradeButton.setText(R.string.upgrade_now)
            upgradeButton?.setOnClickListener {
                searchDialog?.dismiss()
                upgrade { success -> if (success) showSearchOptions() }
            }
            view.findViewById<View>(R.id.bApply).setOnClickListener { searchDialog?.dismiss() }

            val providerMap = getProviderMap()
            if (providerMap.isEmpty() && !isSignedIn) {
                // Placeholder entries until the real providers are known
                val placeholder = arrayListOf("___")
                providerMap[""] = placeholder
                providerMap["pixabay"] = placeholder
                providerMap["photodexia"] = placeholder
                if (searchPath == "business/marketplace/search/Image")
                    providerMap["unsplash"] = placeholder
                providerMap["google"] = placeholder
            }

            // Any missing part of the marketplace config leaves the dialog unopened.
            val config = parseConfig(providerMap) ?: return null
            val marketplaceConfig = config.marketplaceConfig
            val allLegacyCollections = config.allLegacyCollections
            val allFreeModels = config.allFreeModels
            val allPaidModels = config.allPaidModels
            val allSubscriptionModels = config.allSubscriptionModels
            val allUpsellModels = config.allUpsellModels
            val royaltyFree = config.royaltyFree
            val rightsManaged = config.rightsManaged
            val free = config.free
            val paid = config.paid
            val subscription = config.subscription
            val upsell = config.upsell

            if (canChangeSearchType) {
                val typeGroup = view.findViewById<RadioGroup>(R.id.rgType)
                typeGroup.check(
                    if (searchPath == "business/marketplace/search/Illustration") R.id.rbIllustrations
                    else R.id.rbPhotos
                )
                // Changing the type saves it under searchKey, closes the dialog and refreshes
                // results right away, so the other filters are not applied from this dialog after
                // a type switch.
                typeGroup.setOnCheckedChangeListener { _, checkedId ->
                    searchPath = if (checkedId == R.id.rbIllustrations) "business/marketplace/search/Illustration"
                    else "business/marketplace/search/Image"
                    userPrefs["prefsKeyLastSearchTypeFor_$searchKey"] = searchPath
                    searchDialog?.dismiss()
                    refreshResults()
                }
            } else {
                view.findViewById<View>(R.id.tvType).visibility = View.GONE
                view.findViewById<View>(R.id.rgType).visibility = View.GONE
            }

            // updatingProviders stops the provider listeners from reacting while applyProviders
            // sets checkboxes from code.
            var updatingProviders = false
            var providersChanged = false
            val providerGroup = view.findViewById<ViewGroup>(R.id.llProviders)
            val freeCheckBox = view.findViewById<CompoundButton>(R.id.cbFree)
            val subscriptionCheckBox = view.findViewById<CompoundButton>(R.id.cbSubscription)
            val paidCheckBox = view.findViewById<CompoundButton>(R.id.cbPaid)
            val royaltyFreeCheckBox = view.findViewById<CompoundButton>(R.id.cbRoyaltyFree)
            val rightsManagedCheckBox = view.findViewById<CompoundButton>(R.id.cbRightsManaged)

            // The subscription label changes when there is any subscription model other than a
            // lone empty id.
            if (allSubscriptionModels.isNotEmpty() && allSubscriptionModels.singleOrNull() != "")
                subscriptionCheckBox.text = formatString(
                    R.string.s1_s2_in_brackets,
                    stringResource(R.string.unlocked),
                    stringResource(R.string.included_in_plan)
                )

            // A working copy, so unchecking boxes does not change providers until applyProviders
            // copies it back.
            val selectedProviders = providers.toHashSet()
            // Signed-out users with no saved providers start with the provider keyed by the empty
            // string checked, and one more unless hasLimitedProviders.
            if (selectedProviders.isEmpty() && !isSignedIn) {
                selectedProviders.add("")
                if (!hasLimitedProviders)
                    selectedProviders.add("photodexia")
            }

            fun applyCostFilters(
                freeChecked: Boolean, subscriptionChecked: Boolean, paidChecked: Boolean,
                royaltyFreeChecked: Boolean, rightsManagedChecked: Boolean
            ) {
                // A null bucket means no restriction of that kind: no cost box checked leaves cost
                // open, and both or neither license box leaves license open.
                val costCollections = if (!freeChecked && !subscriptionChecked && !paidChecked) null
                else (if (paidChecked) paid + upsell else emptyList()) +
                        ((if (subscriptionChecked) subscription else emptyList()) +
                                (if (freeChecked) free else emptyList()))
                val licenseCollections = when {
                    royaltyFreeChecked && rightsManagedChecked -> null
                    royaltyFreeChecked -> royaltyFree
                    rightsManagedChecked -> rightsManaged
                    else -> null
                }
                // Example: free and royalty free checked gives free intersected with royaltyFree;
                // only royalty free checked gives royaltyFree alone; legacy collections are always
                // excluded.
                applyFilters(
                    if (costCollections != null && licenseCollections != null)
                        costCollections.intersect(licenseCollections).toList()
                    else costCollections ?: licenseCollections,
                    allLegacyCollections
                )
            }

            // Refills the same providers set in place, saves it, and either sets the provider
            // checkboxes from code or rebuilds collections from the current cost and license
            // boxes.
            fun applyProviders(selection: Set<String>, syncCheckBoxes: Boolean) {
                providers.clear()
                providers.addAll(selection)
                if (selection.isEmpty())
                    userPrefs["userPrefsKeyKeepEmptyProvidersFor_$searchKey"] = true
                userPrefs["prefsKeyLastSearchProvidersFor_$searchKey"] = selection
                if (syncCheckBoxes) {
                    updatingProviders = true
                    for ((key, _) in providerMap)
                        providerGroup.findViewWithTag<CompoundButton>(key).isChecked = key in selection
                    updatingProviders = false
                } else applyCostFilters(
                    freeCheckBox.isChecked, subscriptionCheckBox.isChecked, paidCheckBox.isChecked,
                    royaltyFreeCheckBox.isChecked, rightsManagedCheckBox.isChecked
                )
            }

            // Each provider becomes a checkbox tagged with its key, so applyProviders can find it
            // again with findViewWithTag.
            for ((key, _) in providerMap) {
                val checkBox = inflateItem(providerGroup, R.layout.item_search_provider, false) as CompoundButton
                checkBox.tag = key
                checkBox.text = if (key == "") "Shutterstock"
                else if (searchPath == "business/marketplace/search/Vector" && key == "photodexia") "Icondexia"
                else titleCase(key)
                checkBox.isChecked = key in selectedProviders
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    if (!updatingProviders) {
                        providersChanged = true
                        if (isChecked) selectedProviders.add(key) else selectedProviders.remove(key)
                        applyProviders(selectedProviders, false)
                    }
                }
                providerGroup.addView(checkBox)
            }

            // Gathers the model ids of every cost checkbox, so a toggle made while models is empty
            // starts from the full list.
            val handledModels = LinkedHashSet<String>()

            fun setupCostFilter(checkBox: CompoundButton, relatedCollections: Set<String>, vararg modelIds: String) {
                // License boxes pass no model ids and are checked when any of their collections is
                // currently selected; cost boxes are checked when models is empty or shares an id
                // with the box.
                checkBox.isChecked = selectsAllCosts || if (modelIds.isEmpty())
                    relatedCollections.any { it in collections }
                else models.isEmpty() || modelIds.any { it in models }
                handledModels.addAll(modelIds)
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    if (modelIds.isNotEmpty()) {
                        // Example: handled models {f1, s1, p1}, models empty, unchecking the paid
                        // box with {p1} leaves models {f1, s1}.
                        val selectedModels = if (models.isEmpty()) HashSet(handledModels) else HashSet(models)
                        if (isChecked) selectedModels.addAll(modelIds) else selectedModels.removeAll(modelIds.toSet())
                        models = selectedModels
                        userPrefs["prefsKeyLastSearchCostsFor_$searchKey"] = selectedModels
                    }
                    // The disclaimer appears only when the paid box is checked by the user, not
                    // during setup.
                    if (isChecked && checkBox === paidCheckBox)
                        showPaidContentDisclaimer(allPaidModels, allUpsellModels)
                    applyCostFilters(
                        freeCheckBox.isChecked, subscriptionCheckBox.isChecked, paidCheckBox.isChecked,
                        royaltyFreeCheckBox.isChecked, rightsManagedCheckBox.isChecked
                    )
                }
            }

            if (isShutterstockAllowed) {
                if (allFreeModels.isNotEmpty())
                    setupCostFilter(freeCheckBox, free, *allFreeModels.toTypedArray())
                else freeCheckBox.visibility = View.GONE

                if (allSubscriptionModels.isNotEmpty())
                    setupCostFilter(subscriptionCheckBox, subscription, *allSubscriptionModels.toTypedArray())
                else subscriptionCheckBox.visibility = View.GONE

                val paidModels = (allPaidModels + allUpsellModels).toMutableSet()
                if (isCompanyUser)
                    // Company users also get the configured upsell content pack added to the paid
                    // box models.
                    jsonString("upsell_content_pack", null, marketplaceConfig)?.let { paidModels.add(it) }
                if (paidModels.isNotEmpty())
                    setupCostFilter(paidCheckBox, (paid + upsell).toMutableSet(), *paidModels.toTypedArray())
                else paidCheckBox.visibility = View.GONE
            } else {
                // With the cost section hidden, these fixed states feed applyCostFilters when a
                // license or provider box changes, and the apply button reads as cancel.
                freeCheckBox.isChecked = true
                subscriptionCheckBox.isChecked = true
                paidCheckBox.isChecked = false
                view.findViewById<View>(R.id.llCost).visibility = View.GONE
                view.findViewById<TextView>(R.id.bApply).setText(android.R.string.cancel)
            }
            // License boxes are set up in every case, with no model ids.
            setupCostFilter(royaltyFreeCheckBox, royaltyFree)
            setupCostFilter(rightsManagedCheckBox, rightsManaged)

            val orientationOptions = LinkedHashSet<String>()

            fun setupOrientation(checkBox: CompoundButton, orientation: String) {
                orientationOptions.add(orientation)
                // An empty orientations set checks both boxes.
                checkBox.isChecked = orientations.isEmpty() || orientation in orientations
                checkBox.setOnCheckedChangeListener { _, isChecked ->
                    val selected = orientationOptions.filterTo(HashSet()) {
                        if (it == orientation) isChecked else orientations.isEmpty() || it in orientations
                    }
                    orientations = selected
                    userPrefs["prefsKeyLastSearchOrientationsFor_$searchKey"] = selected
                }
            }

            setupOrientation(view.findViewById(R.id.cbPortrait), "portrait")
            setupOrientation(view.findViewById(R.id.cbLandscape), "landscape")

            // Non-premium users see the filters but can only use the buttons in the listed ids,
            // and every other checkable button inside sv is disabled.
            if (!isPremiumUser) {
                view.findViewById<View>(R.id.sv).allViews.filterIsInstance<CompoundButton>().forEach { button ->
                    if (button.id != R.id.tvType && button.id != R.id.rgType &&
                        button.id != R.id.rbPhotos && button.id != R.id.rbIllustrations &&
                        button.id != R.id.cbPaid
                    ) button.isEnabled = false
                }
            }
            builder.setView(view)

            // A failure while showing is logged and leaves searchDialog null, so the button
            // listeners do nothing.
            val dialog = try {
                builder.show().also { styleDialog(it, null) }
            } catch (t: Throwable) {
                logError(t, 3)
                null
            }
            if (dialog != null) {
                searchDialog = dialog
                // Clearing the reference on dismiss makes later dismiss calls from the listeners
                // do nothing.
                dialog.setOnDismissListener { searchDialog = null }
                popup.button.ok.set(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
            }
        } catch (t: Throwable) {
            // Any other failure is logged and reported through contactSupport when there is a host
            // activity.
            logError(t, 6)
            hostActivity?.let {
                contactSupport(it, throwable = t)
                return Unit
            }
        }
        return null
    }

    /**
     * Rebuilds collections from the cache entries of the chosen providers, keeping those in
     * allowedCollections when given and dropping excluded ones, which by default are the legacy
     * collections from the config.
     */
    fun applyFilters(
        allowedCollections: Collection<String>? = null,
        excludedCollections: Collection<String>? = Dorderio.config?.optJSONObject("shutterstock")
            ?.optJSONObject("collections")?.optJSONArray("legacy")?.toString()
            ?.let { fromJson(it, object : TypeToken<Set<String>>() {}, "") }
    ) {
        collections.clear()
        for (provider in providers) {
            Cache.searchProviders[provider]?.let { entries ->
                for (entry in entries) {
                    val collectionId = entry.collection.takeUnless {
                        allowedCollections != null && it !in allowedCollections ||
                                excludedCollections != null && it in excludedCollections
                    }
                    if (collectionId != null)
                        collections.add(collectionId)
                }
            }
        }
        // When the allowed list leaves nothing, it retries once with no allowed list; that call
        // has a null list, so it cannot recurse again, and an empty result then is not saved.
        if (collections.isNotEmpty())
            userPrefs["prefsKeyLastSearchCollectionsFor_$searchKey"] = collections
        else if (allowedCollections != null && Cache.searchProviders.isNotEmpty())
            applyFilters()
    }

    /** Replaces each item by the media of its license where the cache knows them. */
    fun <T> List<StockMedia>.withLicenses(clazz: Class<T>): ArrayList<Any> {
        val list = ArrayList<Any>()
        for (item in this) {
            // An item is dropped when its license has cached media but none of them is of clazz.
            val licensed = Cache.licensedMedia[item.licenseId]
            if (licensed != null) {
                for (media in licensed.asSequence().filterIsInstance(clazz).map { it as Media })
                    // Duplicates across items are skipped by equality, so each licensed media
                    // appears once, in first-seen order.
                    if (media !in list) list.add(media)
                continue
            }
            list.add(item)
        }
        return list
    }

    fun upgrade(onResult: (Boolean) -> Unit) {
        // The roles are read before the flow, so onDone can reparse the config only when the
        // upgrade changed them.
        val roles = preferences(null).stringSet("prefsKeyRoles")
        val onDone: () -> Unit = {
            if (preferences(null).stringSet("prefsKeyRoles") != roles)
                parseConfig()
        }
        // Only one upgrade flow runs at a time, later requests wait for its result
        val showNow = synchronized(DeferredActions.dialogQueue) {
            if (DeferredActions.dialogShowing) {
                DeferredActions.dialogQueue.add(DeferredAction(onResult, onDone))
                false
            } else {
                DeferredActions.dialogShowing = true
                true
            }
        }
        if (showNow) {
            // The callback runs this caller first, then takes a copy of the queue and clears it
            // under the lock, and calls the queued actions outside the lock with the same success
            // value.
            hostActivity?.let { activity ->
                launchUpgrade(activity) { success: Boolean ->
                    onDone()
                    onResult(success)
                    val queued = synchronized(DeferredActions.dialogQueue) {
                        DeferredActions.dialogShowing = false
                        ArrayList(DeferredActions.dialogQueue).also { DeferredActions.dialogQueue.clear() }
                    }
                    for (action in queued) {
                        // Each queued action compares against the roles it read when it called
                        // upgrade.
                        action.onDone()
                        action.onResult(success)
                    }
                }
            }
        }
    }

    /** A caller waiting for the upgrade flow that is already running. */
    class DeferredAction(val onResult: (Boolean) -> Unit, val onDone: () -> Unit)

    /**
     * One object shared by every SearchOptions implementer, so the single-flow rule holds across
     * all screens; all access in upgrade goes through a lock on dialogQueue.
     */
    object DeferredActions {
        @JvmField
        var dialogShowing = false

        @JvmField
        val dialogQueue = ArrayList<DeferredAction>()
    }

    /**
     * Filled by parseConfig: the all-prefixed sets are model or collection ids read from config
     * and roles, and the last six are the collection buckets built from the provider entries.
     */
    data class MarketplaceConfig(
        val type: String = "image",
        val userRoles: Set<String>,
        val marketplaceConfig: JSONObject,
        val allRoyaltyFreeCollections: Set<String>,
        val allLegacyCollections: Set<String>,
        val allFreeModels: Set<String>,
        val allPaidModels: Set<String>,
        val allSubscriptionModels: LinkedHashSet<String>,
        val allUpsellModels: LinkedHashSet<String>,
        val allUpsoldModels: Set<String>,
        val allLegacyModels: Set<String>,
        val royaltyFree: Set<String>,
        val rightsManaged: Set<String>,
        val free: Set<String>,
        val paid: Set<String>,
        val subscription: Set<String>,
        val upsell: Set<String>
    )
}
