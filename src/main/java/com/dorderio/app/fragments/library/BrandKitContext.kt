/*
 * Names the brand kit contexts (the user's or the workspace's assets, seen from the editor, a
 * manager screen, placeholder setup or the setup flow) and loads their colours, fonts, logos,
 * palettes, fields and licences from the server into the shared model lists. Requests for one
 * asset type run once per user/workspace side at a time: the first caller starts the fetch, later
 * callers are queued by addPendingCallbacks and answered by completePending. fetchFonts combines
 * the user's, the workspace's and the custom fonts and reports once all have answered. addToCache
 * files new assets and swaps licensed marketplace media for the owned assets.
 */
package com.dorderio.app.fragments.library

import com.dorderio.core.util.toKey
import app.util.ThemeUtils

import android.content.Context
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.model.BrandKitLogo as BkLogo
import app.model.BrandKitAsset
import app.model.BrandKitColor
import com.dorderio.app.Screen
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitLists
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.FontFamily
import com.dorderio.app.model.bkcolors
import com.dorderio.app.model.bkfonts
import com.dorderio.app.model.bkimages
import com.dorderio.app.model.bklogos
import com.dorderio.app.model.cacheEntry
import com.dorderio.app.model.content
import com.dorderio.app.model.fontFamilies
import com.dorderio.app.model.licenses
import com.dorderio.app.model.palettes
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.canUseBrandKit
import com.dorderio.app.utilities.fontFileUrl
import com.dorderio.app.utilities.fontStyleKey
import com.dorderio.app.utilities.hasCompany
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.utilities.isEnterprise
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isPermitted
import com.dorderio.app.utilities.getActiveCompanyId
import com.dorderio.app.utilities.loop
import com.dorderio.app.utilities.mapInto
import com.dorderio.app.utilities.usesCompanyAssets
import com.dorderio.certificates.R
import com.dorderio.core.util.difference
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showCompat
import common.Constants
import config.prefsLong

import app.util.ThemeUtils.formatString
import app.util.string
import app.search.isAlive
import app.search.AppUtils.isOnline
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import app.search.lifecycleActivity

/**
 * Each constant sets at most one of isManager, isEditor and isPlaceholderSetup, plus isCompany for
 * the workspace side; SETUP is a manager context without a company.
 */
enum class BrandKitContext(val isCompany: Boolean = false, val isManager: Boolean = false, val isEditor: Boolean = false, val isPlaceholderSetup: Boolean = false) {
    USER_ASSETS,
    COMPANY_ASSETS(isCompany = true),
    EDITOR_USER_ASSETS(isEditor = true),
    EDITOR_COMPANY_ASSETS(isCompany = true, isEditor = true),
    USER_PLACEHOLDERS(isPlaceholderSetup = true),
    COMPANY_PLACEHOLDERS(isCompany = true, isPlaceholderSetup = true),
    MANAGE_USER_ASSETS(isManager = true),
    MANAGE_COMPANY_ASSETS(isCompany = true, isManager = true),
    SETUP(isManager = true);

    /** Assets are picked here for a design, in the editor's brand kit. */
    val isPicker: Boolean get() = isEditor

    /**
     * Only SETUP itself counts; MANAGE_USER_ASSETS shares its isManager flag but is not the setup
     * flow.
     */
    val isSetup: Boolean get() = this == SETUP

    /** The setup flow draws its lists under a transparent app bar (see BrandKitElements' insets). */
    val hasTransparentAppBar: Boolean get() = isSetup

    /** The setup flow shows the brand kit pages on the primary colour. */
    fun usesBrandedBackground(): Boolean = isSetup

    val isPlaceholders: Boolean get() = isPlaceholderSetup

    /** The company whose brand kit this is; 1 stands for the user's own one (as in setActiveCompany). */
    val companyId: Int get() = if (isCompany) getActiveCompanyId() else 1

    /** The brand kit can be used here: the user has it, and a workspace one needs a workspace. */
    fun isAvailable(): Boolean = canUseBrandKit() && (!isCompany || hasCompany())

    /** Logos have their own screen here; the placeholder setup links them through its slots instead. */
    fun supportsLogo(): Boolean = !isPlaceholderSetup

    /** A member of a workspace that restricts changing its brand kit. */
    fun isRestricted(): Boolean = isLocked

    /** Any context but the plain asset lists keeps its own behaviour on the brand kit pages. */
    fun isCustomContext(): Boolean = this != USER_ASSETS && this != COMPANY_ASSETS

    /** A workspace brand kit that this member may not change (no "assets_manage" permission). */
    val isLocked: Boolean get() = isCompany && !isPermitted("assets_manage")

    /** Workspace assets can be changed only with the "assets_manage" permission, placeholders never. */
    val isEditable: Boolean get() = !isPlaceholderSetup && (!isCompany || isPermitted("assets_manage"))

    /**
     * One waiting caller's pair of handlers; onError may be null, and the callback always gets the
     * outcome.
     */
    class PendingCallbacks(val onError: ((message: String) -> Unit)?, val callback: (Boolean) -> Unit)

    /**
     * Gives the same role on the user (false) or workspace (true) side, checking manager, then
     * editor, then placeholder. For example, EDITOR_USER_ASSETS.variant(true) gives
     * EDITOR_COMPANY_ASSETS and COMPANY_PLACEHOLDERS.variant(false) gives USER_PLACEHOLDERS; SETUP
     * always stays itself.
     */
    fun variant(company: Boolean) =
            when {
                this == SETUP -> this
                company && isManager -> MANAGE_COMPANY_ASSETS
                company && isEditor -> EDITOR_COMPANY_ASSETS
                company && isPlaceholderSetup -> COMPANY_PLACEHOLDERS
                company -> COMPANY_ASSETS
                isManager -> MANAGE_USER_ASSETS
                isEditor -> EDITOR_USER_ASSETS
                isPlaceholderSetup -> USER_PLACEHOLDERS
                else -> USER_ASSETS
            }

    /**
     * Fetches licences only when none are loaded and the account is enterprise; otherwise it
     * reports success at once without a request.
     */
    fun ensureLicenses(context: Context?, callback: (success: Boolean) -> Unit) {
        if (licenses == null && isEnterprise())
            fetchLicenses(context, false, callback)
        else
            callback(true)
    }

    /**
     * Replaces the whole list of [type] with the server's answer, then runs [callback] and the
     * queued callbacks with the same outcome; on failure the message goes to [onError], else to a
     * snackbar or a toast.
     */
    fun fetchAssetsWithoutPagination(type: BrandKitAssetType, context: Context?, refresh: Boolean = false, onError: ((message: String) -> Unit)? = null, callback: (success: Boolean) -> Unit) {
        val endpoint = type.endpoint(isCompany)

        // The answer can arrive after the screen is gone, so the context is held weakly and may be
        // null when it is used below.
        val weakContext = WeakReference(context)

        // Without brand kit access, every type but fonts counts as loaded at once; no request
        // starts and nothing is queued.
        if (type != BrandKitAssetType.FONT && !canUseBrandKit()) {
            callback(true)
        } else if (addPendingCallbacks(type, onError, callback)) { // only the first caller starts the request, later ones wait in pending
            FirestarterK<Any>(context, endpoint, headers = headers, refresh = refresh) {
                val rjob = it.result

                // An array is used as is. Any other non-null body is logged and fails, except with
                // a 403. An empty or 403 body becomes an empty list only when the status is below
                // 300 (a 204 with no body gives an empty list), and fails otherwise.
                val rja = if (rjob is JSONArray)
                    rjob
                else if (rjob != null && it.statusCode != 403) {
                    val m = "Weird result for $endpoint ${it.statusCode}: ${it.result}"
                    Logger2.caught(Exception(m))
                    null
                } else if (it.statusCode < 300)
                    JSONArray()
                else
                    null

                if (rja != null) {
                    val screen: Screen? = when (type) {
                        BrandKitAssetType.COLOR -> {
                            bkcolors = arrayListOf()
                            // Items that throw while parsing are logged and mapped to null, so one
                            // broken item leaves the rest of the list intact.
                            rja.mapInto(bkcolors!!) { jo ->
                                try {
                                    BrandKitColor(jo)
                                } catch (tr: Throwable) {
                                    logBrokenItem(jo, tr)
                                    null
                                }
                            }
                            Screen.BRAND_KIT_COLORS
                        }
                        BrandKitAssetType.FONT -> {
                            bkfonts = arrayListOf()
                            rja.mapInto(bkfonts!!) { jo ->
                                try {
                                    BrandKitFont(jo)
                                } catch (tr: Throwable) {
                                    logBrokenItem(jo, tr)
                                    null
                                }
                            }
                            // The family list is rebuilt from the new fonts each time, so families
                            // of removed fonts drop out.
                            fontFamilies = toFontFamilies(bkfonts!!).toMutableList()
                            Screen.BRAND_KIT
                        }
                        BrandKitAssetType.LOGO -> {
                            val logos = arrayListOf<BkLogo>()
                            // The logo list is stored under folder 0 before it is filled, so
                            // readers of bklogos[0L] see it as soon as parsing ends.
                            bklogos[0L] = logos
                            rja.mapInto(logos) { jo ->
                                try {
                                    BkLogo(jo)
                                } catch (tr: Throwable) {
                                    logBrokenItem(jo, tr)
                                    null
                                }
                            }
                            null
                        }
                        BrandKitAssetType.PALETTE -> {
                            palettes = arrayListOf()
                            rja.mapInto(palettes!!) { jo ->
                                try {
                                    BrandKitPalette(jo)
                                } catch (tr: Throwable) {
                                    logBrokenItem(jo, tr)
                                    null
                                }
                            }
                            null
                        }
                        BrandKitAssetType.CONTENT -> {
                            content = arrayListOf()
                            rja.mapInto(content!!) { jo ->
                                try {
                                    BrandKitContent(jo)
                                } catch (tr: Throwable) {
                                    logBrokenItem(jo, tr)
                                    null
                                }
                            }
                            Screen.BRAND_KIT_FIELDS
                        }
                        else -> throw IllegalArgumentException()
                    }

                    // Only colours, fonts and fields mark a screen as refreshed; the cache key
                    // joins the screen's key, the side and folder 0, e.g. "<key>_company_0".
                    screen?.let { cacheEntry("${toKey(it)}_${if (isCompany) "company" else "user"}_0").lastUpdated = System.currentTimeMillis() }

                    callback(true)
                    completePending(type, true, null)
                } else {
                    // The second line depends on connectivity: a retry hint when online, a
                    // connection hint when offline.
                    val message = string(R.string.could_not_access_your_brand_kit) + "\n" + if (isOnline(weakContext.get()))
                        string(R.string.please_try_again_soon)
                    else
                        string(R.string.please_check_your_connection)

                    // The snackbar is tried only when no onError is given; the toast is the last
                    // fallback, when no toolbar activity can show the snackbar.
                    onError?.invoke(message) ?: weakContext.get()?.toolbarActivity?.showSnackbar(message, color = ThemeUtils.getColor(R.color.error, weakContext.get()))
                        ?: toast(weakContext.get(), message)

                    callback(false)
                    completePending(type, false, message)
                }
            }
        }
    }

    /**
     * Same as fetchAssetsWithoutPagination; by default it reuses the request's cache instead of
     * refreshing.
     */
    fun loadAssets(type: BrandKitAssetType, context: Context?, refresh: Boolean = false, onError: ((message: String) -> Unit)? = null, callback: (success: Boolean) -> Unit) =
        fetchAssetsWithoutPagination(type, context, refresh, onError, callback)

    /** Fetches the assets of [type] again, past the cache, so changes made on the server show. */
    fun refresh(type: BrandKitAssetType, context: Context?, callback: (success: Boolean) -> Unit) =
        fetchAssetsWithoutPagination(type, context, true, null, callback)

    /**
     * Always refreshes, past the cache, like refresh.
     */
    fun fetchAssets(type: BrandKitAssetType, context: Context?, callback: (success: Boolean) -> Unit) = refresh(type, context, callback)

    /** Loads this brand kit's fonts and fields (what templates are filled with), then runs [onSuccess]. */
    fun fetchSelections(fragment: Fragment, onSuccess: () -> Unit) {
        fetchFonts(fragment) {
            // Fields are fetched only after fetchFonts reports, and [onSuccess] runs whether or
            // not the fields loaded.
            fetchAssetsWithoutPagination(BrandKitAssetType.CONTENT, fragment.lifecycleActivity) { onSuccess() }
        }
    }

    /**
     * Tells that this brand kit has no [type] items yet. Retry fetches them again, for items added
     * meanwhile (on the web, for example), and [callback] tells whether there are any now.
     */
    fun promptToChangeFontsOrAssets(type: BrandKitAssetType, activity: FragmentActivity?, callback: (updated: Boolean) -> Unit) {
        // Without an activity no dialog can be shown, so the answer is "not updated".
        val a = activity ?: return callback(false)
        // Tapping a button also dismisses the dialog, so this flag keeps the dismiss listener from
        // calling [callback] a second time.
        var answered = false

        a.alertCompat(formatString(R.string.your_brand_kit_has_no_s_yet_etc, type.pluralName()), string(R.string.set_up_brand_kit)) {
            positiveButton(R.string.retry) {
                answered = true
                // A successful refresh counts as an update only when the list of [type] now holds
                // items.
                refresh(type, a) { success -> callback(success && !getAssets(type).isNullOrEmpty()) }
            }
            negativeButton(android.R.string.cancel) {
                answered = true
                callback(false)
            }
        }.showCompat()?.setOnDismissListener {
            if (!answered)
                callback(false)
        }
    }

    /**
     * Builds a map from licence id to the assets it grants, replaces licenses with it on success,
     * and returns the request object.
     */
    fun fetchLicenses(context: Context?, checkOwnedLicensesChanged: Boolean, callback: (success: Boolean) -> Unit): FirestarterK<JSONArray> =
        FirestarterK<JSONArray>(context, "business/marketplace/licences", headers = Constants.apiHeaders()) {
            // A linked map keeps the licences in the order the server sent them.
            val assetsByLicenseId = linkedMapOf<String, MutableList<BrandKitAsset>>()
            it.result?.loop { joLicense ->
                val id = joLicense.getString("licence_id")
                val joResources = joLicense.optJSONArray("resources")
                // The resources are taken out of the licence before it is attached to each asset,
                // so no asset carries the full list of its siblings.
                joLicense.remove("resources")

                joResources.loop { joAsset ->
                    joAsset.put("licence", joLicense)

                    // Resources of an unknown type, or that make no asset, are skipped.
                    val asset = BrandKitAssetType.parse(joAsset.getString("type"))?.createAsset(joAsset, false)
                    if (asset != null)
                        asset.context = this@BrandKitContext

                    if (asset != null)
                        assetsByLicenseId[id]?.add(asset) ?: run {
                            assetsByLicenseId[id] = mutableListOf(asset)
                        }
                }
            }

            // A 204 with no body counts as success with no licences, which still replaces licenses
            // with an empty map.
            val isSuccess = it.result != null || it.statusCode == 204

            if (isSuccess) {
                val notify =
                    if (checkOwnedLicensesChanged) {
                        // The owned licences are read before and after licenses is replaced;
                        // cmdNotifyOwnedLicensesChanged is posted only when difference finds a
                        // change.
                        val olds = Cache.ownedLicenses.flatMap { it.value }
                        licenses = assetsByLicenseId
                        val news = Cache.ownedLicenses.flatMap { it.value }

                        difference(olds, news).isNotEmpty()
                    } else {
                        licenses = assetsByLicenseId

                        false
                    }

                if (notify)
                    Event("cmdNotifyOwnedLicensesChanged").post(0L)
            }

            callback(isSuccess)
        }

    /**
     * Loads the asset of the newest field entry with this key and passes it, or null when no entry
     * matches or [context] is not a FragmentActivity.
     */
    fun <T : BrandKitAsset> withContent(key: String, context: Context?, callback: (t: T?) -> Unit) {
        val k = findLatestContent(key)
        val activity = context as? FragmentActivity

        // The content entry looks up its asset by type, so the result is cast back to T.
        @Suppress("UNCHECKED_CAST")
        if (k != null && activity != null)
            k.getAsset(activity, this) { callback(it as T?) }
        else
            callback(null)
    }

    /**
     * With several entries for one key the highest id wins; it is null when content is not loaded
     * or nothing matches.
     */
    fun findLatestContent(key: String) = content?.filter { it.companyAssetKey == key }?.maxByOrNull { it.id }

    /**
     * Gathers the loaded colours into an unsaved palette; null when there are none.
     */
    fun createPalette(): BrandKitPalette? {
        if (bkcolors.isNullOrEmpty()) return null

        return BrandKitPalette().apply {
            // The plain name is used only for a user without a workspace; otherwise the side is
            // added in brackets to tell the two kits apart.
            name = if (!this@BrandKitContext.isCompany && !hasCompany())
                string(R.string.brand_kit_colors)
            else
                formatString(R.string.s1_s2_in_brackets, string(R.string.brand_kit_colors), string(if (this@BrandKitContext.isCompany) R.string.workspace_assets else R.string.my_assets))

            colors = bkcolors!!
        }
    }

    /**
     * Read again on each use.
     */
    val headers: String get() = Constants.apiHeaders()

    /**
     * Groups fonts by family and fills each family's styles from its ttf files, keyed by style.
     */
    fun toFontFamilies(fonts: List<BrandKitFont>): List<FontFamily> =
        mutableListOf<FontFamily>()
            .apply {
                fonts.forEach { bkf ->
                    val family = FontFamily(bkf.family)
                    // A family equal to one already added is reused, so several fonts of one
                    // family fill a single entry.
                    val ff = if (contains(family))
                        get(indexOf(family))
                    else
                        family.also { add(it) }
                    ff.context = this@BrandKitContext
                    // A font kept in a folder, or not limited to platform use, can be picked.
                    ff.enabled = bkf.folderId > 0L || !bkf.isPlatformUseOnly
                    // A later ttf file for the same style key replaces an earlier one.
                    bkf.sources.filter { it.type == "ttf" }.forEach { file -> ff.styles[fontStyleKey(file.variant)] = file.url }
                }
                // The list is sorted by family name only when there is more than one family.
                if (size > 1)
                    sortWith(FontFamilyComparator())
        }

    /** Whether any of this brand kit's single lists (fields, colours, fonts, palettes) holds items. */
    fun hasItems(): Boolean =
        !content.isNullOrEmpty() || !bkcolors.isNullOrEmpty() || !bkfonts.isNullOrEmpty() || !palettes.isNullOrEmpty()

    /**
     * True when folder 0 has a logo of type "LOGO" (any case), or an image that no field entry
     * uses as a LOGO asset. While content is null, the image part is false.
     */
    fun hasLogos() =
        bklogos[0L]?.any { it.type.equals(BrandKitAssetType.LOGO.name, true) } == true ||
                bkimages[0L]?.any { image -> content?.none { content -> content.assetId == image.id && content.assetType == BrandKitAssetType.LOGO } == true } == true

    /**
     * Logos, images and other types are kept elsewhere, so they give null.
     */
    fun getAssets(type: BrandKitAssetType): List<BrandKitAsset>? =
        when (type) {
            BrandKitAssetType.COLOR -> bkcolors
            BrandKitAssetType.FONT -> bkfonts
            BrandKitAssetType.PALETTE -> palettes
            BrandKitAssetType.CONTENT -> content
            else -> null
        }

    /**
     * Whether [type] has to be fetched again. A cacheable list that is cached, and no older than
     * MAX_CACHE_AGE by its entry under [cacheKey] when one is given, is not: [onCached] then runs so
     * the caller shows the cache.
     */
    fun shouldFetch(type: BrandKitAssetType, cacheKey: String?, onCached: () -> Unit): Boolean {
        // Example: a cacheable list that is loaded with its entry updated 5 minutes ago is fresh
        // when MAX_CACHE_AGE is longer; a list never loaded is always fetched.
        val fresh = type.cacheable && getAssets(type) != null &&
                (cacheKey == null || System.currentTimeMillis() - cacheEntry(cacheKey).lastUpdated <= Constants.MAX_CACHE_AGE)

        if (fresh)
            onCached()

        return !fresh
    }

    /** A list of [type] finished loading: the callbacks queued meanwhile get its outcome. */
    fun onLoaded(type: BrandKitAssetType, success: Boolean, message: String?) = completePending(type, success, message)

    /** Returns true if no request for this type is running yet, otherwise queues the callbacks. */
    fun addPendingCallbacks(type: BrandKitAssetType, onError: ((String) -> Unit)?, callback: (Boolean) -> Unit): Boolean {
        // The user and workspace sides have separate queues, keyed by the type's ordinal.
        val pendingByType = if (isCompany) pendingForCompany else pending

        // Checking and registering happen under one lock, so two threads can't both become the
        // first caller.
        synchronized(pendingByType) {
            val pendingCallbacks = pendingByType[type.ordinal]
            if (pendingCallbacks != null) {
                pendingCallbacks += PendingCallbacks(onError, callback)
            } else
                pendingByType.put(type.ordinal, mutableListOf())

            // The first caller leaves an empty list in place; its presence marks the request as
            // running.
            return pendingCallbacks == null
        }
    }

    /**
     * Takes the type's queue out under the lock and answers it outside the lock, so a callback may
     * start a new request for the same type.
     */
    fun completePending(type: BrandKitAssetType, refreshed: Boolean, message: String?) {
        val pendingByType = if (isCompany) pendingForCompany else pending

        val pendingCallbacks: MutableList<PendingCallbacks>?

        synchronized(pendingByType) {
            pendingCallbacks = pendingByType[type.ordinal]
            pendingByType.remove(type.ordinal)
        }

        // On success only the callbacks run; onError is never called.
        if (refreshed) {
            pendingCallbacks?.forEach {
                it.callback(true)
            }
        } else {
            pendingCallbacks?.forEach {
                // On failure onError runs only when there is a message, and the callback always
                // gets false.
                if (message != null)
                    it.onError?.invoke(message)
                it.callback(false)
            }
        }
    }

    /**
     * Loads any font sources still missing, then calls [callback] with false once all three have
     * answered and the fragment is alive. When nothing is missing, it calls [callback] with true
     * at once and fetches nothing.
     */
    fun fetchFonts(fragment: Fragment? = null, context: Context? = null, refresh: Boolean = false, checkUser: Boolean = false, checkSupported: Boolean = true, callback: ((willExternallyRefresh: Boolean) -> Unit)) {
        // Example: a user context without refresh counts the user's fonts as done once they are
        // loaded; a workspace context does so too unless [checkUser] asks for them. Signed out,
        // nothing is fetched.
        var userAssetsResponded = !isSignedIn() || (!refresh && if (isCompany) !checkUser || USER_ASSETS.bkfonts != null else bkfonts != null)
        // Without a workspace there are no workspace fonts to wait for; a user context fetches
        // them only with [checkUser].
        var companyAssetsResponded = !isSignedIn() || !hasCompany() || (!refresh && if (isCompany) bkfonts != null else !checkUser || COMPANY_ASSETS.bkfonts != null)
        var customFontsResponded = !checkSupported || (Fonts.customFonts.isNotEmpty() && prefsLong(key = "prefsKeyLastConfigUpdate", defaultValue = System.currentTimeMillis()) <= Constants.MAX_CACHE_AGE)

        // Progress is hidden and [callback] runs only when all three sources have answered, so it
        // runs once, after the last reply; with a dead fragment neither happens.
        fun checkAndInvokeCallback() {
            if (userAssetsResponded && companyAssetsResponded && customFontsResponded && (fragment == null || isAlive(fragment)))
                hideProgress(fragment?.lifecycleActivity ?: context)

            if (userAssetsResponded && companyAssetsResponded && customFontsResponded && (fragment == null || isAlive(fragment))) {
                callback(false)
            }
        }

        // Runs only before any request starts, so it fires only when every source was already
        // done.
        fun checkAndInvokeCheckCallback() {
            if (userAssetsResponded && companyAssetsResponded && customFontsResponded)
                callback(true)
        }

        checkAndInvokeCheckCallback()

        // A workspace context loads the user's fonts through USER_ASSETS, so they land in the
        // user's lists.
        if (!userAssetsResponded)
            (if (isCompany) USER_ASSETS else this).fetchAssetsWithoutPagination(BrandKitAssetType.FONT, fragment?.lifecycleActivity ?: context) {
                userAssetsResponded = true

                checkAndInvokeCallback()
            }

        // A user context loads the workspace fonts through COMPANY_ASSETS, which keeps their cache
        // on the workspace side.
        if (!companyAssetsResponded)
            (if (isCompany) this else COMPANY_ASSETS).fetchAssetsWithoutPagination(BrandKitAssetType.FONT, fragment?.lifecycleActivity ?: context) {
                companyAssetsResponded = true

                checkAndInvokeCallback()
            }

        // Answers of any outcome count as done; a failed fetch still lets [callback] run.
        if (!customFontsResponded)
            Fonts.fetchCustomFonts(fragment?.lifecycleActivity ?: context) {
                customFontsResponded = true

                checkAndInvokeCallback()
            }
    }

    /**
     * Adds new assets to this context and to the loaded licences, tells each changed type to
     * update, then replaces cached marketplace results for those licences with the owned assets.
     */
    fun addToCache(assets: Collection<BrandKitAsset>, folderId: Long = 0L, onlyIfNew: Boolean = false) {
        val assetsByLicenseId = mutableMapOf<String, MutableList<BrandKitAsset>>()

        // Each asset's addToContext result is collected; null results drop out, and each distinct
        // one posts one cmdBrandKitItemsUpdated event.
        assets.asSequence().mapNotNull { asset ->
            asset.licenseId?.let { licenseId ->
                asset.context = this
                // The asset joins its licence's list, or starts one; while no licences are loaded,
                // nothing is added to them.
                if (licenses?.get(licenseId)?.let {
                        licenses ->
                            licenses += asset
                        true
                    } != true)
                    licenses?.put(licenseId, mutableListOf(asset))

                // A local map of the licences seen in this call is built alongside, so only these
                // licences touch the marketplace caches.
                if (assetsByLicenseId.get(licenseId)?.let {
                        licenses ->
                    licenses += asset
                        true
                    } != true)
                    assetsByLicenseId[licenseId] = mutableListOf(asset)
            }

            // Assets without a licence still reach addToContext.
            asset.addToContext(this, folderId, onlyIfNew)
        }.toSet().forEach { type ->
            Event("cmdBrandKitItemsUpdated", type = type, any = true).post(0L)
        }

        // Only cached image/illustration and vector search results are updated; other cache keys
        // are skipped.
        if (assetsByLicenseId.isNotEmpty()) {
            run updateLicensedMedia@ {
                Cache.marketplaceImages.forEach { (k, licensed) ->
                    if (!k.contains("business/marketplace/search/Image") && !k.contains("business/marketplace/search/Illustration"))
                        return@forEach

                    // Replacing through the list iterator keeps each item's place in the cached
                    // search results.
                    val it = licensed.listIterator()
                    var updated = false

                    while (it.hasNext()) {
                        val licensedImage = it.next()

                        assetsByLicenseId[licensedImage.licenseId]?.let { licenses ->
                            val candidates = licenses.asSequence()
                            val primary = candidates.firstOrNull { asset -> BrandKitAssetType.parse(asset.type) == BrandKitAssetType.IMAGE }
                                ?: candidates.first()

                            // The cached item is replaced by the asset's own media, linked back to
                            // the asset.
                            it.set(primary.toMedia().apply {
                                asset = primary
                            })

                            updated = true
                        }
                    }

                    if (updated)
                        Event("cmdImagesCacheUpdated", k).post(0L)
                }
            }

            run updateLicensedElements@ {
                Cache.marketplaceElements.forEach { (k, licensed) ->
                    if (!k.contains("business/marketplace/search/Vector"))
                        return@forEach

                    val it = licensed.listIterator()
                    var updated = false

                    while (it.hasNext()) {
                        val licensedImage = it.next()

                        assetsByLicenseId[licensedImage.licenseId]?.let { licenses ->
                            val candidates = licenses.asSequence()
                            // In vector results a logo or icon asset is preferred, else the first
                            // asset.
                            val primary = candidates.firstOrNull { asset ->
                                val type = BrandKitAssetType.parse(asset.type)
                                type == BrandKitAssetType.LOGO || type == BrandKitAssetType.ICON
                            } ?: candidates.first()

                            it.set(primary.toMedia().apply {
                                asset = primary
                            })

                            // The licence's other assets are inserted after the replaced item;
                            // ListIterator.add puts them before the cursor, so the loop does not
                            // visit them again. Example: a licence with a logo and a font gives
                            // the logo in place and the font right after it.
                            candidates.minus(primary).forEach { other ->
                                it.add(other.toMedia().apply { asset = other })
                            }

                            updated = true
                        }
                    }

                    if (updated)
                        Event("cmdElementsCacheUpdated", k).post(0L)
                }
            }
        }
    }

    /**
     * The queues live in the companion, so every constant on the same side shares them.
     */
    companion object {
        /**
         * Queued callbacks for the user side, by asset type ordinal.
         */
        private val pending = SparseArray<MutableList<PendingCallbacks>>()

        private val pendingForCompany = SparseArray<MutableList<PendingCallbacks>>()

        /**
         * Workspace assets when the app is set to use them, else the user's own.
         */
        fun defaultContext(): BrandKitContext = if (usesCompanyAssets()) COMPANY_ASSETS else USER_ASSETS

        /**
         * The placeholder counterpart of defaultContext, chosen by the same setting.
         */
        val placeholdersContext: BrandKitContext
            get() = if (usesCompanyAssets()) COMPANY_PLACEHOLDERS else USER_PLACEHOLDERS

        fun defaultPlaceholderContext(): BrandKitContext = placeholdersContext

        // The context the user works in now: workspace assets in a company flow, else their own.
        fun current(): BrandKitContext = defaultContext()

        /**
         * Read again on each use, so a change of workspace setting shows at once.
         */
        val default: BrandKitContext get() = defaultContext()

        fun default(): BrandKitContext = defaultContext()

        fun userContext(): BrandKitContext = USER_ASSETS

        fun userCache(): BrandKitLists = Cache.userLists

        fun companyCache(): BrandKitLists = Cache.companyLists

        /** Starts loading the placeholder fields unless they are cached already. */
        fun preload() {
            // Reuses the loaded field list when there is one, and sends no error or callback
            // anywhere.
            val placeholders = defaultPlaceholderContext()
            if (placeholders.content == null)
                placeholders.fetchAssetsWithoutPagination(BrandKitAssetType.CONTENT, null) {}
        }

        /**
         * An item with "data" is logged as a warning; one without it is reported as a caught
         * exception.
         */
        fun logBrokenItem(jsonObject: JSONObject, tr: Throwable) {
            if (jsonObject.has("data"))
                Logger2.warning(Exception("Broken library item: $jsonObject", tr))
            else
                Logger2.caught(Exception("Broken library item, missing data: $jsonObject", tr))
        }
    }
}
