/*
 * Holds the app-wide, in-memory lists and maps that screens share, and keeps a few of them (design
 * formats, extra formats, member permissions, companies, print sizes, versioned endpoints and user
 * details) backed by SharedPreferences through Prefs. The getters for the backed values load
 * lazily: they read Prefs only while the memory copy is empty or null, and the setters write Prefs
 * first and then replace the memory copy. Format keys are built from getUserKey() plus keySuffix,
 * so each user and each non-production build has its own stored copy. clearCaches empties memory
 * at sign-out, and setUserDetails normalizes a profile array, stores it, and pushes language,
 * country, name and picture into the global preferences before applying the locale.
 */
package com.dorderio.app.model

import android.content.SharedPreferences
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.applyUserLocale
import com.dorderio.app.utilities.forEachJsonObject
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getUserHash
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.getUserKey
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.hasAllSizes
import com.dorderio.app.utilities.isLoggedIn
import com.dorderio.app.utilities.isMoreFormatsEnabled
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.jsonArrayToMap
import com.dorderio.app.utilities.localeFrom
import com.dorderio.app.utilities.mapJsonObjects
import com.dorderio.app.utilities.normalizeFormats
import com.dorderio.app.utilities.resetAppLocale
import com.dorderio.app.utilities.setAppLocale
import com.dorderio.core.util.getLanguageCode
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.toUpperUs
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import com.dorderio.core.util.Logger2
import app.model.BrandKitAsset
import app.model.BrandKitColor as BrandKitTemplate
import app.model.Company
import app.model.Folder
import app.model.MediaGroup
import app.model.PaginationData
import app.model.Place
import app.model.User
import app.model.Category
import app.model.ScheduledPost as Pinterest
import java.util.Stack
import app.model.DesignFormat as Format
import app.model.FormatGroup as FormatSection
import app.model.PromoApp
import app.model.IncentiveCredit
import app.model.ScheduledPost
import org.json.JSONArray
import org.json.JSONObject
import app.util.Prefs
import app.util.ThemeUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Most maps and lists here are ConcurrentHashMap or CopyOnWriteArrayList, but preferencesCache,
 * searchProviders, ownedTemplateIds, detailsCache and sizeCache are plain HashMap, LinkedHashMap
 * or HashSet instances.
 */
object Cache {
    @JvmField
    val screenNameParts = listOf(Screen.USER_PROJECTS.name.toDisplayName())
    val templateCache = ConcurrentHashMap<String, MutableList<Project>>()
    val fontCache = ConcurrentHashMap<String, MutableList<Folder>>()
    val assetCache = ConcurrentHashMap<String, Any?>()
    val generatedTemplatesCache = ConcurrentHashMap<String, Any?>()
    val styleCache = ConcurrentHashMap<String, List<StockMedia>>()
    val paletteCache = ConcurrentHashMap<String, MutableList<StockMedia>>()
    val brandKitCache = ConcurrentHashMap<String, Any?>()
    val itemCache = ConcurrentHashMap<String, PaginationData>()
    val sectionCache = ConcurrentHashMap<String, Any?>()
    val tagCache = ConcurrentHashMap<Long, MutableList<User>>()
    val colorCache = ConcurrentHashMap<String, Any?>()
    val pendingRequests = ConcurrentHashMap<String, String>()
    val listeners = CopyOnWriteArrayList<Any?>()
    /**
     * Plain HashMap, unlike the maps above it; clearCaches empties it together with the other
     * request caches.
     */
    val preferencesCache = HashMap<String, Any?>()

    /**
     * These are var so that whole instances can be swapped in, but clearCaches only empties the
     * instance held at that moment.
     */
    var userEntries = CopyOnWriteArrayList<Any?>()
    var companyEntries = CopyOnWriteArrayList<Any?>()
    var userExtras = CopyOnWriteArrayList<Any?>()
    var companyExtras = CopyOnWriteArrayList<Any?>()

    var userFontCache = ConcurrentHashMap<String, Any?>()
    var companyFontCache = ConcurrentHashMap<String, Any?>()
    var userColorCache = ConcurrentHashMap<String, Any?>()
    var companyColorCache = ConcurrentHashMap<String, Any?>()
    var userSizeCache = ConcurrentHashMap<String, Any?>()
    var companySizeCache = ConcurrentHashMap<String, Any?>()
    var userExtraCache = ConcurrentHashMap<String, Any?>()
    var companyExtraCache = ConcurrentHashMap<String, Any?>()
    var userAssetCache = ConcurrentHashMap<String, Any?>()
    var companyAssetCache = ConcurrentHashMap<String, Any?>()
    var userTagCache = ConcurrentHashMap<String, Any?>()
    var companyTagCache = ConcurrentHashMap<String, Any?>()
    var userStyleCache = ConcurrentHashMap<String, Any?>()
    var companyStyleCache = ConcurrentHashMap<String, Any?>()

    // Lists that screens share, loaded once per session

    val users = ConcurrentHashMap<String, JSONObject>()
    /**
     * clearCaches empties none of the maps from users down to companyFilterCache, so they outlive
     * resetSession and must be cleared on their own when that matters.
     */
    val folderStacks = ConcurrentHashMap<String, Stack<Folder>>()
    val pinterestBoards = ConcurrentHashMap<String, MutableList<Pinterest.Board>>()
    val brandKit = ConcurrentHashMap<String, MutableList<String>>()
    val searchProviders = LinkedHashMap<String, List<String>>()
    val licensedMedia = ConcurrentHashMap<String, List<StockMedia>>()
    val mediaCollections = ConcurrentHashMap<String, List<StockMedia>>()
    val marketplaceImages = ConcurrentHashMap<String, MutableList<StockMedia>>()
    val marketplaceElements = ConcurrentHashMap<String, MutableList<StockMedia>>()
    val pdfUrls = CopyOnWriteArrayList<String>()
    val sharedData = ConcurrentHashMap<String, Any>()
    val ownedTemplateIds = HashSet<Long>()
    val userFilterCache = CopyOnWriteArrayList<Category>()
    val companyFilterCache = CopyOnWriteArrayList<Category>()

    /**
     * Every business category, sub-categories included, in one flat list.
     */
    val marketSectorsFlat: List<Category>
        get() = userFilterCache.flatMap { listOf(it) + it.subcategories }

    /**
     * units and userFormats below take this list's reference when the object is initialized, so
     * they keep the first list if this property is later reassigned, while USER_FORMATS reads the
     * property again on every access.
     */
    @JvmField
    var userFormatsCache = CopyOnWriteArrayList<Place>()
    /**
     * companyFormats re-reads this property each time, whereas mediaGroups keeps the list instance
     * present at initialization.
     */
    var companyFormatsCache = CopyOnWriteArrayList<MediaGroup>()
    var scheduledPostResults: MutableList<ScheduledPost>? = null
    var formatExtras: JSONObject? = null
    var regionInfo: JSONObject? = null
    var videoTemplates: List<Project>? = null
    var defaultPermissions: JSONObject? = null
    var teamMember: JSONObject? = null
    var sessionItems: List<Any> = emptyList()

    // Other names of the lists above and below, as the screens read them
    @JvmField
    val units = userFormatsCache
    @JvmField
    val userFormats = userFormatsCache
    val companyFormats get() = companyFormatsCache
    @JvmField
    val mediaGroups = companyFormatsCache
    val projects get() = templateCache
    val userProjects get() = templateCache
    val folders get() = fontCache
    val teamsCache get() = tagCache
    /**
     * Shares its backing field with schedule, updateSchedule and clearScheduledPosts, so a write
     * through any of them is seen by all of them.
     */
    var scheduledPosts
        get() = scheduledPostResults
        set(value) {
            scheduledPostResults = value
        }
    val schedule get() = scheduledPostResults
    /**
     * colorPalettes and promoApps both return ads, the list that setTemplates replaces.
     */
    val colorPalettes get() = ads
    val promoApps get() = ads
    val prefsKeySuffix get() = keySuffix
    val KEY_SUFFIX get() = keySuffix
    /**
     * COMPANIES, like companies and hasCompanyInfo, triggers the lazy load from preferences on
     * first use.
     */
    val COMPANIES get() = getCompanies()
    /**
     * None of these user-details getters keeps a result: each call parses the stored JSON array
     * again.
     */
    val USER_DETAILS get() = getUserDetails()
    @get:JvmName("userDetailsValue")
    val userDetails get() = getUserDetails()
    val userProperties get() = getUserDetails()
    val FORMATS get() = getFormats()
    // The caches as properties; assigning one replaces what is held in memory only
    @get:JvmName("formatsValue")
    @set:JvmName("formatsValue")
    var formats: List<FormatSection>
        get() = getFormats()
        set(value) { cachedFormats = value }
    @get:JvmName("moreFormatsValue")
    @set:JvmName("moreFormatsValue")
    var moreFormats: List<FormatSection>
        get() = getMoreFormats()
        set(value) { cachedMoreFormats = value }
    /**
     * Assigning null leaves the stored value in place, so the next read parses
     * "member_permissions" again if that key exists.
     */
    @get:JvmName("memberPermissionsValue")
    @set:JvmName("memberPermissionsValue")
    var memberPermissions: JSONObject?
        get() = getMemberPermissions()
        set(value) { cachedMemberPermissions = value }
    /**
     * A null assignment is undone on the next read, which parses the stored companies JSON again.
     */
    @get:JvmName("companiesValue")
    @set:JvmName("companiesValue")
    var companies: List<Company>?
        get() = getCompanies()
        set(value) { cachedCompanies = value }
    /**
     * Reads give UnitFilter.ALL_SIZES while hasAllSizes() is true, whatever was assigned.
     */
    @get:JvmName("unitFilterValue")
    @set:JvmName("unitFilterValue")
    var unitFilter: UnitFilter?
        get() = getUnitFilter()
        set(value) = setUnitFilter(value)
    val USER_FORMATS get() = userFormatsCache
    val latestFormats get() = getFormats()
    val formatCategories get() = getFormats()
    val moreFormatCategories get() = getMoreFormats()
    val moreFormatSections get() = getMoreFormats()
    /**
     * Extra formats come first, then the main formats, because getAllFormats concatenates them in
     * that order.
     */
    @get:JvmName("allFormatsValue")
    val allFormats get() = getAllFormats()
    @get:JvmName("formatsFlattenedValue")
    val formatsFlattened get() = getFormatsFlattened()
    val FORMATS_FLATTENED get() = getFormatsFlattened()
    @get:JvmName("printSizesValue")
    val printSizes get() = getPrintSizes()
    val memberPermissionsMap get() = getMemberPermissions()

    /**
     * Licensed marketplace assets of the user and the workspace, by licence id.
     */
    val ownedLicenses: Map<String, List<BrandKitAsset>>
        get() = getAllAssets()

    @JvmStatic
    fun getFormatGroups() = getFormats()

    @JvmStatic
    fun setFormatGroups(groups: List<FormatSection>) = setFormats(groups)

    fun templateFormats() = getFormats()

    /**
     * False both when no companies string is stored and when that string fails to parse, since
     * getCompanies then returns null.
     */
    fun hasCompanyInfo() = getCompanies() != null

    /**
     * The paper unit the user chose (mm, cm or in), if any.
     */
    fun getMeasureUnit(): String? = getUserPrefs().getString("paper_measure_unit", null)

    fun saveUserDetails(array: JSONArray, userPrefs: SharedPreferences = getUserPrefs()) = setUserDetails(array, userPrefs)

    /**
     * Same as setUserDetails with an empty hash, so the locale sync runs only when userPrefs is
     * the current user's preferences.
     */
    fun setUserDetailsWithDefaults(array: JSONArray, userPrefs: SharedPreferences) = setUserDetails(array, userPrefs)

    /**
     * The list is copied, so later changes to the caller's list do not reach the cache.
     */
    fun updateSchedule(posts: List<ScheduledPost>) {
        scheduledPostResults = posts.toMutableList()
    }

    /**
     * Passing null leaves no schedule, and scheduledPosts and schedule then read null.
     */
    fun clearScheduledPosts(posts: List<ScheduledPost>?) {
        scheduledPostResults = posts?.toMutableList()
    }

    /**
     * Forgets what belongs to the signed-out session.
     */
    fun resetSession() = clearCaches(false)

    /**
     * Separate instances for the user and the workspace; clearCaches empties both.
     */
    val userLists = BrandKitLists()
    val companyLists = BrandKitLists()

    /**
     * When each list was last loaded, by data key.
     */
    val entries = ConcurrentHashMap<String, CacheEntry>()

    /**
     * With keepStored false, both format caches are emptied in memory only. setFormats and
     * setMoreFormats write nothing for an empty list, so the stored lists survive and are read
     * again, under whatever getUserKey() returns at that time, on the next access. With keepStored
     * true, the previous formats stay in memory.
     */
    fun clearCaches(keepStored: Boolean) {
        templateCache.clear()
        fontCache.clear()
        assetCache.clear()
        generatedTemplatesCache.clear()
        paletteCache.clear()
        brandKitCache.clear()
        itemCache.clear()
        sectionCache.clear()
        tagCache.clear()
        pendingRequests.clear()
        listeners.clear()
        preferencesCache.clear()
        detailsCache.clear()
        sizeCache.clear()

        if (!keepStored) {
            setFormats(emptyList())
            setMoreFormats(emptyList())
        }

        // brandKitAssets is emptied rather than set to null, so a caller still holding the list
        // sees it empty.
        brandKitAssets?.clear()

        // Unlike the other steps, this one also removes the "member_permissions" key from Prefs.
        setMemberPermissions(null)

        // Resetting these two fields to null makes getCompanies reload from Prefs on its next
        // call, and makes getUnitFilter return null unless hasAllSizes() is true.
        cachedUnitFilter = null

        cachedCompanies = null

        userFontCache.clear()
        companyFontCache.clear()
        userColorCache.clear()
        companyColorCache.clear()
        userSizeCache.clear()
        companySizeCache.clear()
        userAssetCache.clear()
        companyAssetCache.clear()
        userTagCache.clear()
        companyTagCache.clear()
        userStyleCache.clear()
        companyStyleCache.clear()
        userLists.clear()
        companyLists.clear()
        entries.clear()

        // Nullable lists are emptied in place rather than nulled, so a list that was never set
        // stays null.
        userFonts?.clear()
        companyFonts?.clear()
        userTemplates?.clear()
        companyTemplates?.clear()
        userPalettes?.clear()
        companyPalettes?.clear()
        userBrandKitItems?.clear()
        companyBrandKitItems?.clear()
        userStyles?.clear()
        companyStyles?.clear()
        userAssets?.clear()
        companyAssets?.clear()
        ads?.clear()
        // Font state held in the Fonts utility is reset here as well, so the next font load starts
        // from nothing.
        Fonts.googleFonts.clear()
        Fonts.fontFamilies.clear()
        Fonts.supportedFonts = emptyList()
    }

    /**
     * Removes the generated-template entry kept under "GENERATED_TEMPLATES_" plus each flattened
     * format key, then deletes fonts.css under the svgCache temp directory. mkdirs runs first, so
     * the directory exists even if it was missing.
     */
    fun clearGeneratedFiles() {
        getFormatsFlattened().forEach { key -> generatedTemplatesCache.remove("GENERATED_TEMPLATES_${key.key}") }
        File(ThemeUtils.tempDir, "svgCache").run {
            mkdirs()

            File(this, "fonts.css").delete()
        }
    }

    /**
     * Each entry from getAllFormats is either a single Format, which is added as it is, or a
     * section whose formats are added in their order. For example, [section(a1, a2), formatB]
     * flattens to [a1, a2, formatB]. The result is a new list on each call.
     */
    fun getFormatsFlattened(): MutableList<Format> {
        val formats = ArrayList<Format>()
        for (f in getAllFormats())
            if (f is Format)
                formats += f
            else
                formats += f.formats
        return formats
    }

    var userFonts: MutableList<BrandKitFont>? = null
    var companyFonts: MutableList<BrandKitFont>? = null
    var userTemplates: MutableList<BrandKitTemplate>? = null
    var companyTemplates: MutableList<BrandKitTemplate>? = null
    var userPalettes: MutableList<BrandKitPalette>? = null
    var companyPalettes: MutableList<BrandKitPalette>? = null
    @JvmField
    var userBrandKitItems: MutableList<BrandKitContent>? = null
    var companyBrandKitItems: MutableList<BrandKitContent>? = null
    var userStyles: MutableList<FontFamily>? = null
    var companyStyles: MutableList<FontFamily>? = null
    var userAssets: MutableMap<String, MutableList<BrandKitAsset>>? = null
    var companyAssets: MutableMap<String, MutableList<BrandKitAsset>>? = null

    var ads: MutableList<PromoApp>? = null
    private var cachedCompanies: List<Company>? = null
    /**
     * Parses the companies JSON from the global preferences only while nothing is held in memory.
     * An empty string leaves the result null, and a parse error is logged and also leaves it null,
     * so the next call tries again.
     */
    fun getCompanies(): List<Company>? {
        if (cachedCompanies == null) {
            val json = Prefs.getString(Prefs.getPreferences(null), "prefsKeyCompaniesJsonString")
            if (json.isNotEmpty()) {
                try {
                    val array = JSONArray(json)
                    val list = ArrayList<Company>()
                    array.mapJsonObjects(list) {
                        Company(it)
                    }
                    // Assigned only after the whole array has parsed, so a failure partway through
                    // never leaves a partial list in memory.
                    cachedCompanies = list
                } catch (t: Throwable) {
                    Logger2.log(t, 6)
                }
            }
        }

        return cachedCompanies
    }

    val detailsCache = LinkedHashMap<String, Any?>()
    /**
     * Empty in production and staging, "_dev" otherwise. For example, a dev build stores formats
     * under "prefsKeyFormatsCacheFor_" + userKey + "_dev", kept apart from the other builds.
     */
    val keySuffix get() = if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) "" else "_dev"


    private var cachedFormats: List<FormatSection> = CopyOnWriteArrayList()
    /**
     * Reloads whenever the memory list is empty, so if nothing is stored, every call reads Prefs
     * again.
     */
    @JvmStatic
    fun getFormats(): List<FormatSection> {
        if (cachedFormats.isEmpty()) {
            val list = Prefs.getJson(
                Prefs.getPreferences(null),
                "prefsKeyFormatsCacheFor_" + getUserKey() + keySuffix,
                object : TypeToken<MutableList<FormatSection>>() {}
            )
            // custom formats are never taken from the stored cache
            list.removeAll { it.key == "CUSTOM_FORMATS" }
            // Stored CUSTOM_FORMATS entries are dropped before this step, and an empty list skips
            // normalizeFormats.
            if (list.isNotEmpty())
                list.normalizeFormats()
            cachedFormats = CopyOnWriteArrayList(list.sortByStoredOrder(""))
        }
        return cachedFormats
    }

    private var cachedMemberPermissions: JSONObject? = null
    /**
     * Reads the stored string only while nothing is in memory and the key exists. Invalid JSON
     * makes the JSONObject constructor throw to the caller, because nothing here catches it.
     */
    fun getMemberPermissions(): JSONObject? {
        if (cachedMemberPermissions == null && Prefs.getPreferences(null).contains("member_permissions"))
            cachedMemberPermissions = JSONObject(Prefs.getString(Prefs.getPreferences(null), "member_permissions"))
        return cachedMemberPermissions
    }

    private var cachedMoreFormats: List<FormatSection> = CopyOnWriteArrayList()
    /**
     * Unlike getFormats, this does not normalize, sort or drop CUSTOM_FORMATS, and an empty result
     * is looked up again on every call.
     */
    fun getMoreFormats(): List<FormatSection> {
        if (cachedMoreFormats.isEmpty())
            cachedMoreFormats = Prefs.getJson(
                Prefs.getPreferences(null),
                "prefsKeyMoreFormatsCacheFor_" + getUserKey() + keySuffix,
                object : TypeToken<List<FormatSection>>() {}
            )
        return cachedMoreFormats
    }

    fun getAllFormats() = getMoreFormats() + getFormats()

    /**
     * The extra formats are required only when isMoreFormatsEnabled is set; otherwise the main
     * list alone decides the result.
     */
    fun hasCachedFormats() = getFormats().isNotEmpty() && (!isMoreFormatsEnabled || getMoreFormats().isNotEmpty())

    /**
     * True when no formats are held, or when more than EnvironmentConfig.threeHoursMillis has
     * passed since the timestamp stored for this user and build.
     */
    fun needsFormatsUpdate() =
        getFormats().isEmpty() || System.currentTimeMillis() - Prefs.getLong(Prefs.getPreferences(null), "prefsKeyLastFormatsUpdateFor_${getUserKey()}$keySuffix") > EnvironmentConfig.threeHoursMillis

    private var brandKitAssets: MutableList<ScheduledPost>? = null

    /**
     * Map addition lets a workspace licence id replace a user entry with the same id.
     */
    fun getAllAssets(): Map<String, List<BrandKitAsset>> =
        (BrandKitContext.USER_ASSETS.licenses ?: emptyMap()) +
                (BrandKitContext.COMPANY_ASSETS.licenses ?: emptyMap())


    private var cachedUnitFilter: UnitFilter? = null

    fun getUnitFilter() = if (hasAllSizes()) UnitFilter.ALL_SIZES else cachedUnitFilter

    fun setUnitFilter(filter: UnitFilter?) {
        cachedUnitFilter = filter
    }

    val sizeCache = LinkedHashMap<String, Any?>()

    private var printSizesByUnit = ConcurrentHashMap<String, MutableList<Size>>()
    /**
     * Parses "prefsKeyPrintSizes" only while the map is empty and groups the sizes by unit. For
     * example, two mm objects and one in object give "mm" with two Sizes and "in" with one.
     * Malformed JSON or a missing field throws to the caller, and a missing key parses "[]", so
     * the lookup runs again on later calls.
     */
    fun getPrintSizes(): ConcurrentHashMap<String, MutableList<Size>> {
        if (printSizesByUnit.isEmpty()) {
            Prefs.getPreferences(null).getString("prefsKeyPrintSizes", "[]").run {
                val array = JSONArray(this)

                array.forEachJsonObject {
                    val unit = it.getString("unit")
                    val size = Size(it.getDouble("width"), it.getDouble("height"))

                    // A unit already present gets the size appended; a new unit starts its own
                    // list.
                    printSizesByUnit[unit]?.add(size) ?: run {
                        printSizesByUnit[unit] = mutableListOf(size)
                    }
                }
            }
        }

        return printSizesByUnit
    }

    @JvmStatic
    fun getUserDetails() =
        if ((getUserId().isEmpty() && !isLoggedIn()) || !getUserPrefs().contains("prefsKeyDetails"))
            null
        else
            JSONArray(Prefs.getString(getUserPrefs(), "prefsKeyDetails")).jsonArrayToMap()


    // Its own JVM getter name: the default one would clash with getVersionedEndpoints() below.
    @get:JvmName("versionedEndpointsMap")
    val versionedEndpoints = ConcurrentHashMap<String, String?>()
    /**
     * Fills the map from the Gson-parsed JSON only while it is empty. In production and staging
     * the key ends with the bare underscore, because keySuffix is empty there. A parse error is
     * logged, and the map stays empty, so the next call retries.
     */
    fun getVersionedEndpoints(): ConcurrentHashMap<String, String?> {
        if (versionedEndpoints.isEmpty()) {
            try {
                versionedEndpoints.putAll(
                    ThemeUtils.gson.fromJson(
                        Prefs.getPreferences(null).getString(
                            "prefsKeyVersionedEndpointsCacheFor_$keySuffix",
                            "{}"
                        ), versionedEndpoints.javaClass
                    )
                )
            } catch (t: Throwable) {
                Logger2.log(t, 6)
            }
        }

        return versionedEndpoints
    }

    /**
     * Writes Prefs only for a non-empty list, and the stored copy leaves out CUSTOM_FORMATS, while
     * memory keeps them, sorted. For example, [A, CUSTOM_FORMATS] stores [A] and holds both. An
     * empty list leaves the stored copy untouched.
     */
    fun setFormats(value: List<FormatSection>) {
        if (value.isNotEmpty())
            Prefs.putValue(
                Prefs.getPreferences(null),
                "prefsKeyFormatsCacheFor_" + getUserKey() + keySuffix,
                value.filterNot { it.key == "CUSTOM_FORMATS" }.toMutableList(),
                object : TypeToken<MutableList<FormatSection>>() {}
            )
        cachedFormats = CopyOnWriteArrayList(if (value.isEmpty()) value else value.sortByStoredOrder(""))
    }

    fun setMemberPermissions(permissions: JSONObject?) {
        // Stores the object as a string, or removes the key when it is null, so a later
        // getMemberPermissions reads the same state back.
        permissions?.run { Prefs.putString(Prefs.getPreferences(null), "member_permissions", toString()) } ?: Prefs.remove(Prefs.getPreferences(null), "member_permissions")
        cachedMemberPermissions = permissions
    }

    /**
     * The input is copied. It is stored only when it is not empty, and it is neither filtered nor
     * sorted, unlike setFormats.
     */
    fun setMoreFormats(value: List<FormatSection>) {
        val list = CopyOnWriteArrayList(value)
        if (list.isNotEmpty())
            Prefs.putValue(
                Prefs.getPreferences(null),
                "prefsKeyMoreFormatsCacheFor_" + getUserKey() + keySuffix,
                list,
                object : TypeToken<CopyOnWriteArrayList<FormatSection>>() {}
            )
        cachedMoreFormats = list
    }

    /**
     * Copies the list into a new one, or sets null, and this is what colorPalettes and promoApps
     * then return.
     */
    fun setTemplates(list: List<PromoApp>?) {
        ads = list?.let { CopyOnWriteArrayList(it) }
    }

    fun setBrandKitAssets(value: List<ScheduledPost>?) {
        brandKitAssets = value?.let { CopyOnWriteArrayList(it) }
    }

    /**
     * Rewrites the codes in place first. "in", "iw" and "ji" become "id", "he" and "yi", the older
     * ISO 639 codes that Java's Locale has used. Other languages are lowercased with surrounding
     * quotes removed, so "\"EN\"" becomes "en", and countries are uppercased the same way. The
     * normalized array is stored for any caller.
     */
    fun setUserDetails(array: JSONArray, userPrefs: SharedPreferences = getUserPrefs(), hash: String = "") {
        array.forEachJsonObject {
            val type = it.optString("type")

            if ("language_code" == type) {
                val content = it.optString("content")
                it.put(
                    "content", when (content) {
                        "in" -> "id"
                        "iw" -> "he"
                        "ji" -> "yi"
                        else -> content.toLowerUs().removeSurrounding("\"")
                    }
                )
            }

            if ("country_code" == type)
                it.put("content", it.optString("content").toUpperUs().removeSurrounding("\""))
        }
        Prefs.putString(userPrefs, "prefsKeyDetails", array.toString())
        val map = array.jsonArrayToMap()

        // The global sync runs only for the current user's preferences or for a matching user
        // hash; otherwise the details are just stored.
        if (userPrefs == getUserPrefs() || hash == getUserHash()) {
            try {
                // The language comes from the details, then from a pending code saved before
                // login, then from the global "language_code".
                val userLanguage = map["language_code"]?.firstOrNull() ?:
                                    userPrefs.getString("prefsKeyPendingLanguageCode", null) ?:
                                              Prefs.getPreferences(null).getString("language_code", null)

                if (userLanguage != null) {
                    // Once the details carry a language and a pending code had been saved, one
                    // SETUP credit is used, a credit-changed event is posted and the pending code
                    // is removed, so this happens once per pending code.
                    if (map.containsKey("language_code")) {
                        if (userPrefs.contains("prefsKeyPendingLanguageCode")) {
                            IncentiveCredit.IncentiveCreditStore.useCredit(Incentive.SETUP)
                            Event("cmdNotifyCreditChanged").post()
                            Prefs.remove(userPrefs, "prefsKeyPendingLanguageCode")
                        }
                    }
                    if (userLanguage != Prefs.getString(Prefs.getPreferences(null), "language_code"))
                        Prefs.putString(Prefs.getPreferences(null), "language_code", userLanguage)

                } else if (isNotLoggedIn() && !userPrefs.contains("prefsKeyPendingLanguageCode"))
                    Prefs.putString(userPrefs, "prefsKeyPendingLanguageCode", getLocale().getLanguageCode())

                // Same fallback order as for the language, ending with the global "country_id"; no
                // credit is involved here.
                val userCountry = map["country_code"]?.firstOrNull() ?:
                                             userPrefs.getString("prefsKeyPendingCountryCode", null) ?:
                                             Prefs.getPreferences(null).getString("country_id", null)
                if(userCountry != null) {
                    if (map.containsKey("country_code")) {
                        if (userPrefs.contains("prefsKeyPendingCountryCode")) {
                            Prefs.remove(userPrefs, "prefsKeyPendingCountryCode")
                        }
                    }
                    if (userCountry != Prefs.getString(Prefs.getPreferences(null), "country_id"))
                        Prefs.putString(Prefs.getPreferences(null), "country_id", userCountry)
                }else if (isNotLoggedIn() && !userPrefs.contains("prefsKeyPendingCountryCode"))
                    Prefs.putString(userPrefs, "prefsKeyPendingCountryCode", getLocale().country)

                // Joins the first and last names, adding a space only when both are non-empty. For
                // example, first "X" and last "Y" give "X Y", and first "X" with an empty last
                // name gives "X".
                val userName = StringBuilder().apply {
                    map[BrandKitField.FIRST_NAME.key]?.firstOrNull()?.let { it1 ->
                        append(it1)
                    }

                    map[BrandKitField.LAST_NAME.key]?.firstOrNull()?.let { it1 ->
                        it1.nullIfEmpty()?.let { string ->
                            if (isNotEmpty())
                                append(" ")

                            append(string)
                        }
                    }
                }

                val userImage = map["profile_picture"]?.firstOrNull()

                // The stored picture is replaced only when the details carry a different one, and
                // the result is passed in the profile-changed event.
                val imageWasUpdated = if (userImage != null && userImage != Prefs.getString(Prefs.getPreferences(null), "profile_picture")) {
                    Prefs.putString(Prefs.getPreferences(null), "profile_picture", userImage)
                    true
                } else
                    false

                // An empty name leaves the previous username in place.
                if (userName.isNotEmpty())
                    Prefs.putString(Prefs.getPreferences(null), "username", userName.toString())

                Event("cmdNotifyProfileChanged", null, 0, null, null, null, null, null, null, imageWasUpdated).post()

                // Signed-out users get applyUserLocale with both codes; signed-in users get
                // setAppLocale, when a locale can be built, and then resetAppLocale.
                if (isNotLoggedIn()) {
                    applyUserLocale(userLanguage, userCountry)
                } else {
                    userLanguage?.let { localeFrom(it, userCountry)?.let(::setAppLocale) }
                    resetAppLocale()
                }
            } catch (t: Throwable) {
                Logger2.log(t, 6)
                Prefs.remove(userPrefs, "prefsKeyDetails")
            }
        }
    }
}
