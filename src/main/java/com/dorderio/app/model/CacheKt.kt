/*
 * Keeps the in-memory maps of Cache in step with project, format-order, follow and brand kit
 * changes, and writes some of them to user preferences. A project change enters through
 * addProjectToCache, updateProject or deleteAndNotify. These edit the project lists in
 * Cache.templateCache through replaceProjectInCache or removeProjectFromCache, and
 * postProjectEvents then posts the matching Events. Each data key's PaginationData lives in
 * Cache.itemCache and is created the first time it is read. Every brand kit accessor reads or
 * writes either the company or the user field of Cache, chosen by isCompany. The file also stores
 * JSON responses under URLs and resolves endpoint paths against the versioned endpoint map.
 */
@file:JvmName("CacheKt")
@file:JvmMultifileClass

package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.NotificationService
import com.dorderio.app.utilities.getCountryCode
import com.dorderio.app.utilities.getLocale
import com.dorderio.app.utilities.getPdfPathForProject
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.utilities.getStoredOrder
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.saveOrder
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.parseInteger
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import common.logStack
import app.resources.EnvironmentConfig
import app.model.BrandKitAsset
import app.model.BrandKitColor
import app.model.Folder
import app.model.FormatGroup as FormatItem
import app.model.PaginationData
import app.model.DesignFormat as SizeFormat
import app.model.UploadNotification
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import app.menu.SuggestionAdapter
import base.editor
import com.dorderio.core.util.putJson
import base.getInt
import app.util.readString
import base.getStringSet
import base.remove
import base.putInt

import base.putStringSet
import com.dorderio.app.utilities.userPreferences
import ui.isActive
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A recycler's pagination is the entry shared by every reader of its dataKey.
 */
val Recycler<*>.pagination: PaginationData get() = dataKey.pagination

/**
 * The first read stores PaginationData(0), so later reads and in-place edits such as
 * removeProjectFromCache's itemCount decrement act on that same object.
 */
val String.pagination: PaginationData
    get() = Cache.itemCache[this] ?: PaginationData(0).also { Cache.itemCache[this] = it }

/**
 * The checks short-circuit, so userScrolledRecyclerView runs only if the fragment is active or
 * absent, more pages exist and the list is non-empty or allowEmpty is set. Example: with 20 items
 * and triggerIndex 5, the last visible position must be at least 14.
 */
fun Recycler<*>.canLoadMore(
    allowEmpty: Boolean,
    triggerIndex: Int,
    userScrolledRecyclerView: () -> Boolean
) =
    (fragment?.isActive() ?: true) && pagination.morePages && (allowEmpty || !isEmpty())
            && userScrolledRecyclerView()
            && lastVisiblePosition >= items.size - 1 - triggerIndex

/**
 * Local projects skip all cache edits, and only their events are posted.
 */
fun Context?.addProjectToCache(project: Project, folderId: Long, select: Boolean, addToTop: Boolean) {
    if (!project.isLocal) {
        // Each screen name part is kept and also added with a "Search_" prefix, plus "Folder_"
        // when a folder is given. toList() iterates a snapshot, so adding to the list during
        // forEach does not disturb the iteration.
        val screenNameParts = ArrayList(Cache.screenNameParts).apply {
            toList().forEach {
                add("Search_$it")
            }

            if (folderId != 0L)
                add("Folder_")
        }

        val userId = getUserId()
        var added = false

        // A cached list is a candidate only if its key starts with one of those prefixes and
        // contains the current user id.
        val entries = Cache.templateCache.filterKeys {
            screenNameParts.any { sn -> it.startsWith(sn) } && it.contains(userId)
        }

        for ((key, value) in entries) {
            // The project may already be cached, in which case it is updated where it is
            if (!replaceProjectInCache(project, addToTop, key)) {
                // Otherwise it is only inserted into matching searches, its own folder or, outside folders, the top level
                val addToCurrentFolder = when {
                    // The search query is the text after the last underscore of the key, matched
                    // against the project title.
                    key.startsWith("Search_") -> SuggestionAdapter.SuggestionMatcher.containsQuery(
                        project.title,
                        key.substringAfterLast('_'),
                        false
                    )
                    key.startsWith("Folder_") -> folderId != 0L && "$folderId" == key.substringAfterLast('_')
                    // A project inside a folder is kept out of top-level lists.
                    folderId > 0L -> false
                    else -> true
                }

                if (addToCurrentFolder) {
                    // A newly inserted project always goes to position 0, whatever addToTop says.
                    value.add(0, project)
                    added = true
                }
            }
        }

        // The created-projects counter grows only if the preference already exists.
        if (added && getPreferences().contains("prefsKeyProjectsCreated")) {
            getPreferences().putInt(
                "prefsKeyProjectsCreated",
                getPreferences().getInt("prefsKeyProjectsCreated") + 1
            )
        }

        // With no candidate list, the project is still replaced in any list that already holds it.
        if (entries.isEmpty()) {
            replaceProjectInCache(project, addToTop, null)
        }
    }

    postProjectEvents(project, addToTop, false, select)
}

/**
 * With [save] false the project is only announced, and the cached lists are left as they are.
 */
fun Context?.updateProject(project: Project, isLive: Boolean = false, select: Boolean = false, addToTop: Boolean = false, save: Boolean = true) {
    if (!project.isLocal && save) {
        replaceProjectInCache(project, addToTop, null)
    }

    postProjectEvents(project, addToTop, isLive, select)
}

/**
 * Removes the project from every cached list and drops its PDF bookkeeping. It cancels a running
 * save, clears import and convert statuses that point at it, and announces the deletion.
 */
fun Context.deleteAndNotify(project: Project) {
    val prefs = getPreferences()
    var filePath = project.path

    if (!project.isLocal) {
        for ((key, value) in Cache.templateCache) {
            value.removeProjectFromCache(key, project)
        }

        // Look up a locally stored PDF of this project
        filePath = getPdfPathForProject(project.encodedId) ?: ""

        if (filePath.isNotEmpty()) {
            // Entries of this project begin with its encodedId, and all such entries are dropped
            // from a copy of the stored set.
            val pdfProjects = HashSet(prefs.getStringSet("prefsKeyPdfProjects"))
            pdfProjects.removeAll { it.startsWith(project.encodedId) }
            prefs.putStringSet("prefsKeyPdfProjects", pdfProjects)
        }

        // While the save service runs, it is started again with CANCEL true and this project, so
        // it can drop the pending work.
        if (NotificationService.runningServices.contains(EditorSaveService::class.java.name)) {
            val intent = intentFor<EditorSaveService>(
                "item" to project.id,
                "argProject" to project.toJsonString(),
                "CANCEL" to true
            ).setData(null)
            startServiceSafely(intent)
        }
    } else if (project.coverUrl != null) {
        // Only local projects with a cover URL reach this branch, and their file at project.path
        // is deleted off the calling thread, with failures logged.
        prefs.doAsyncDefault {
            try {
                File(filePath).delete()
            } catch (e: Throwable) {
                e.logStack(6)
            }
        }
    }

    // A stored "{}" counts as no status, and a parse failure gives null instead of throwing.
    val importStatus = try {
        prefs.getString("prefsKeyPdfImportStatus", null)?.takeIf { it != "{}" }
            ?.fromJsonSafely(object : TypeToken<UploadNotification>() {}, "")
    } catch (e: Throwable) {
        e.logStack(6)
        null
    }

    // filePath is the PDF path (or empty) for remote projects and project.path for local ones, so
    // either can match the status uri.
    if (importStatus?.uri != null && (importStatus?.uri == project.url || importStatus?.uri == filePath || importStatus?.uri == project.coverUrl)) {
        prefs.remove("prefsKeyPdfImportStatus")
        Event("cmdPdfImportSuccess").post(0L)
    }

    val convertStatus = try {
        prefs.getString("prefsKeyConvertStatus", null)?.takeIf { it != "{}" }
            ?.fromJsonSafely(object : TypeToken<UploadNotification>() {}, "")
    } catch (e: Throwable) {
        e.logStack(6)
        null
    }

    if (convertStatus?.uri != null && (convertStatus?.uri == project.url || convertStatus?.uri == filePath || convertStatus?.uri == project.coverUrl)) {
        prefs.remove("prefsKeyConvertStatus")
        Event("cmdPdfConvertSuccess").post(0L)
    }

    Event("cmdDeleteProject", project = project).post(0L)

    if (project.encodedId == prefs.readString("prefsKeyLastEditedProject"))
        Project.clearLastEditedProject(this)
}

/**
 * Updates [Cache.templateCache] and the stored project caches to reflect a project's new state.
 *
 * @return Whether the entry with the key [inEntriesWithKey] was modified by this function.
 */
fun replaceProjectInCache(
    project: Project,
    addToTop: Boolean,
    inEntriesWithKey: String?
): Boolean {
    // Every cached list holding the project by id gets its first match replaced in place, or moved
    // to the front when addToTop is set, and that list is written to preferences. Example: [A,B,C]
    // with B' gives [B',A,C] if addToTop, else [A,B',C]. Search and folder lists are written too,
    // unlike in saveProjectsToPrefs.
    var modifiedKeyInFocus = false

    for ((key, items) in Cache.templateCache) {
        val oldItem = items.firstOrNull { it.id == project.id }

        if (oldItem != null) {
            if (addToTop) {
                items.remove(oldItem)
                items.add(0, project)
            } else {
                val oldIndex = items.indexOf(oldItem)
                items[oldIndex] = project
            }

            getPreferences().putJson(
                "prefsKeyProjectsCacheFor_$key${Cache.prefsKeySuffix}",
                items,
                object : TypeToken<List<Project>>() {}
            )

            if (key == inEntriesWithKey)
                modifiedKeyInFocus = true
        }
    }

    return modifiedKeyInFocus
}

fun Context?.postProjectEvents(item: Project, isAdded: Boolean, isLive: Boolean, select: Boolean) {
    // The stored last-edited copy is refreshed when the project is selected or is already the last
    // edited one.
    if (select || getPreferences().readString("prefsKeyLastEditedProject") == item.encodedId)
        Project.setLast(this, item, item.encodedId)

    Event("cmdUpdateProject", project = item, flag = isAdded).post(0L)

    // Live updates skip the page-order event, and selections skip the editor event.
    if (!isLive) {
        Event("cmdUpdateProjectInPageOrder", project = item, flag = isAdded).post(0L)
    }

    if (!select) {
        Event("cmdUpdateProjectInEditor", project = item).post(0L)
    }
}

/**
 * Nothing happens when no item has the project's id.
 */
fun MutableList<Project>.removeProjectFromCache(dataKey: String, project: Project) {
    firstOrNull { it.id == project.id }?.let { oldItem ->
        remove(oldItem)
        val pagination = dataKey.pagination

        // When the count is already 0 and a later page exists, the pagination steps back one page
        // before decrementing. Example: itemCount 0, lastPage 2 gives lastPage 1, itemCount -1.
        if (pagination.itemCount == 0 && pagination.lastPage > 0)
            pagination.lastPage -= 1

        pagination.itemCount -= 1

        // The count may go negative but is reset to 0 once it reaches -10.
        if (pagination.itemCount <= -10) {
            pagination.itemCount = 0
        }

        saveProjectsToPrefs(dataKey, this)
    }
}

fun saveProjectsToPrefs(key: String, items: List<Project>) {
    // Search and folder lists are never persisted here. Other keys store both the list and its
    // pagination in the current user's preferences.
    if (!key.startsWith("Search_") && !key.startsWith("Folder_")) {
        userPreferences(getUserId()).editor()
            .putJson("prefsKeyProjectsCacheFor_$key${Cache.prefsKeySuffix}", items, object : TypeToken<List<Project>>() {})
            .putJson("prefsKeyProjectsPaginationDataFor$key${Cache.prefsKeySuffix}", key.pagination, null)
            .apply()
    }
}

/**
 * Applies the order stored for [id] to these formats and their nested formats, storing a new order if there is none yet.
 */
fun <T : FormatItem> List<T>.sortByStoredOrder(id: String): List<T> {
    if (isEmpty()) return this

    val sorted = toMutableList()
    val order = getStoredOrder(id)

    // With no stored order, nested formats are sorted first and an order is built. When id is
    // empty, nothing is stored and this level keeps its input order.
    if (order.isEmpty()) {
        val units = LinkedHashMap<String, String>()

        // Iterating in reverse builds the order backwards. Example: formats [a,b,c] with no inch
        // units give order [c,b,a], and the list is sorted to match.
        for (item in sorted.reversed()) {
            item.formats = item.formats.sortByStoredOrder(item.key)

            if (item is SizeFormat && item.unit != null)
                units[item.key] = item.unit!!

            if (id.isNotEmpty())
                order.add(item.key)
        }

        if (id.isNotEmpty()) {
            // The country code falls back to the locale's country.
            val isUs = (getCountryCode() ?: getLocale().country).equals("US", ignoreCase = true)
            // Formats measured in inches go first in the US and last elsewhere
            val inches = order.filter { units[it] == "in" }

            if (inches.isNotEmpty()) {
                order.removeAll(inches)

                if (isUs)
                    order.addAll(0, inches)
                else
                    order.addAll(inches)
            }

            if (sorted.size > 1)
                sorted.sortWith(compareBy { order.indexOf(it.key) })

            saveOrder(id, order)
        }
    } else if (id == "CUSTOM_FORMATS") {
        if (sorted.size > 1)
            sorted.sortWith(compareBy { order.indexOf(it.key) })
    } else {
        val items = LinkedHashMap<String, T>()
        var modified = false

        sorted.forEachIndexed { index, item ->
            items[item.key] = item

            // New keys go in at their current index when it fits. Example: stored [x,z] and
            // formats [x,y,z] give [x,y,z].
            if (!order.contains(item.key)) {
                if (index < order.size)
                    order.add(index, item.key)
                else
                    order.add(item.key)

                modified = true
            }
        }

        val iterator = order.iterator()

        while (iterator.hasNext()) {
            val key = iterator.next()

            // Keys with no matching format are dropped, except CUSTOM_FORMATS, which always stays.
            if (!items.containsKey(key) && key != "CUSTOM_FORMATS") {
                iterator.remove()
                modified = true
                continue
            }

            // Nested formats are re-sorted, each against its own stored order.
            items[key]?.let { it.formats = it.formats.sortByStoredOrder(it.key) }
        }

        if (modified)
            saveOrder(id, order)

        if (sorted.size > 1)
            sorted.sortWith(compareBy { order.indexOf(it.key) })
    }

    return sorted
}

/**
 * Updates the cached follow state of [userId] and the follower counts of both users.
 */
fun updateFollowStatus(status: Int, userId: String, following: Boolean): JSONObject? {
    // The target user's count changes first. The current user's opposite count changes only if the
    // target is not cached or its count actually changed. Example: status 3, following false,
    // followers "4" gives "5", then the current user's "following" grows by one.
    val users = Cache.users
    val user = users[userId]

    if (user == null || updateFollowCount(user, status, if (following) "following" else "followers")) {
        users[getUserId()]?.let { updateFollowCount(it, status, if (following) "followers" else "following") }
    }

    // The follow field is written after the counts, so updateFollowCount still reads the previous
    // value. Status 2 stores "0", status 3 stores "1", and every other status stores "2".
    user?.put(
        "follow",
        when (status) {
            2 -> "0"
            3 -> "1"
            else -> "2"
        }
    )

    return user
}

/**
 * Status 1 decrements unless "follow" is "0" (absent reads as "2"). Status 3 increments, and other
 * statuses leave the count alone. An unparseable count becomes 0 or 1, and the result is true only
 * when a new value was stored.
 */
fun updateFollowCount(user: JSONObject, status: Int, key: String): Boolean {
    val count = user.optString(key).parseInteger()

    val newCount = when (status) {
        1 -> if (user.optString("follow", "2") != "0") count?.minus(1) ?: 0 else count
        3 -> count?.plus(1) ?: 1
        else -> count
    }

    if (newCount != null && newCount != count) {
        user.put(key, newCount.toString())
        return true
    }

    return false
}

val BrandKitContext.sections: List<BrandKitColor>?
    get() = if (isCompany) Cache.companyTemplates else Cache.userTemplates

/**
 * Setters store concurrent copies, so later changes to the caller's list do not reach the cache.
 * Passing null clears fonts and styles.
 */
fun BrandKitContext.setSections(sections: ArrayList<BrandKitColor>) {
    if (isCompany)
        Cache.companyTemplates = CopyOnWriteArrayList(sections)
    else
        Cache.userTemplates = CopyOnWriteArrayList(sections)
}

val BrandKitContext.fonts: List<BrandKitFont>?
    get() = if (isCompany) Cache.companyFonts else Cache.userFonts

fun BrandKitContext.setFonts(fonts: ArrayList<BrandKitFont>?) {
    if (isCompany)
        Cache.companyFonts = if (fonts != null) CopyOnWriteArrayList(fonts) else null
    else
        Cache.userFonts = if (fonts != null) CopyOnWriteArrayList(fonts) else null
}

val BrandKitContext.formats: List<FontFamily>?
    get() = if (isCompany) Cache.companyStyles else Cache.userStyles

fun BrandKitContext.setFormats(formats: ArrayList<FontFamily>?) {
    if (isCompany)
        Cache.companyStyles = if (formats != null) CopyOnWriteArrayList(formats) else null
    else
        Cache.userStyles = if (formats != null) CopyOnWriteArrayList(formats) else null
}

val BrandKitContext.fontsMap: Map<String, List<BrandKitAsset>>?
    get() = if (isCompany) Cache.companyAssets else Cache.userAssets

fun BrandKitContext.setFontsMap(map: LinkedHashMap<String, MutableList<BrandKitAsset>>) {
    if (isCompany)
        Cache.companyAssets = ConcurrentHashMap(map)
    else
        Cache.userAssets = ConcurrentHashMap(map)
}

/**
 * Each palette becomes a "SECTION" entry carrying its id and name, followed by its colors. Empty
 * palettes are kept only for companies. Example: user palettes P1[red,blue] and P2[] give [SECTION
 * P1, red, blue].
 */
fun flattenPalettes(palettes: List<BrandKitPalette>, forCompany: Boolean): ArrayList<BrandKitColor> {
    val colors = ArrayList<BrandKitColor>()

    for (palette in palettes) {
        if (!forCompany && palette.colors.isEmpty())
            continue

        colors.add(BrandKitColor("SECTION").apply {
            id = palette.id
            name = palette.name
        })
        colors.addAll(palette.colors)
    }

    return colors
}

var BrandKitContext.palettes: MutableList<BrandKitPalette>?
    get() = if (isCompany) Cache.companyPalettes else Cache.userPalettes
    set(value) {
        if (isCompany) Cache.companyPalettes = value else Cache.userPalettes = value
    }

/**
 * The list is always cached, but it is persisted only for keys that saveProjectsToPrefs accepts.
 */
fun putProjects(dataKey: String, items: MutableList<Project>) {
    Cache.templateCache[dataKey] = items
    saveProjectsToPrefs(dataKey, items)
}

/**
 * Folder lists go into Cache.fontCache and are persisted unless the key starts with "Folder_".
 */
fun saveProjectFolders(dataKey: String, items: List<Folder>) {
    Cache.fontCache[dataKey] = items.toMutableList()

    if (!dataKey.startsWith("Folder_")) {
        userPreferences(getUserId()).editor()
            .putJson("prefsKeyProjectFoldersCacheFor_$dataKey${Cache.prefsKeySuffix}", items, object : TypeToken<List<Folder>>() {})
            .apply()
    }
}

val BrandKitContext.items: List<BrandKitContent>?
    get() = if (isCompany) Cache.companyBrandKitItems else Cache.userBrandKitItems

val BrandKitContext.brandKitFontCache get() = if (isCompany) Cache.companyFontCache else Cache.userFontCache
val BrandKitContext.brandKitStyleCache get() = if (isCompany) Cache.companyStyleCache else Cache.userStyleCache
val BrandKitContext.brandKitColorCache get() = if (isCompany) Cache.companyColorCache else Cache.userColorCache
val BrandKitContext.brandKitSizeCache get() = if (isCompany) Cache.companySizeCache else Cache.userSizeCache
val BrandKitContext.brandKitTagCache get() = if (isCompany) Cache.companyTagCache else Cache.userTagCache
val BrandKitContext.brandKitAssetCache get() = if (isCompany) Cache.companyAssetCache else Cache.userAssetCache

/**
 * A null result removes the stored entry for this URL.
 */
fun String.putCachedJson(result: JSONObject?) {
    if (result != null) {
        Cache.pendingRequests[this] = result.toString()
    } else {
        Cache.pendingRequests.remove(this)
    }
}

fun String.getCachedJson(): String? {
    // Lookups use https, and also try the "dorderio" company path in place of id 1.
    val url = replace("http://", "https://")
    val cache = Cache.pendingRequests
    return cache[url] ?: cache[url.replace("/companies/1/", "/companies/dorderio/")]
}

/**
 * The exact path is tried, then the same path with "api/". A hit pairs the versioned path with the
 * static URL, and a miss pairs the path plus suffix with the API URL. Example: "fonts" missing
 * with ".json" gives ("fonts.json", API URL).
 */
fun resolveUrl(urlPortion: String, suffixIfNotFound: String): Pair<String, String> {
    val resolvedUrl = Cache.versionedEndpoints[urlPortion] ?: Cache.versionedEndpoints["api/$urlPortion"]

    return if (resolvedUrl != null)
        resolvedUrl to EnvironmentConfig.getStaticUrl()
    else
        "$urlPortion$suffixIfNotFound" to EnvironmentConfig.getApiUrl()
}
