/*
 * Lists media read from the device in a searchable picker, after checking and, if needed,
 * requesting one runtime permission. Subclasses supply the permission, the query and the message
 * texts. Loading runs through onPageLoadRequested, which queries on a background thread and
 * refreshes the adapter on the main thread. The search string is kept in saved state and in a
 * per-screen preference, and it filters `cache` on each read. Search changes arrive as
 * `cmdNewSearchString` events.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.create.MediaPicker
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.Permissions
import com.dorderio.core.util.doAsync
import design.DesignStrings
import org.jetbrains.anko.uiThread
import app.menu.SuggestionAdapter.SuggestionMatcher as SearchMatcher
import app.util.formatString
import app.util.readString
import base.writeString

abstract class DeviceMediaPicker : MediaPicker() {
    /**
     * Set only after a permission result with all grants; it does not reflect a permission granted
     * earlier.
     */
    var permissionGranted = false
    /**
     * Null until a query has returned a list; while null, `cache` falls back to the superclass
     * list.
     */
    var mediaItems: List<Media>? = null
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Filters on each read, so a new searchString needs only an adapter refresh, not a new query;
     * an empty search returns every queried item.
     */
    final override val cache: List<Media>
        get() = mediaItems?.let { items ->
            if (searchString.isNotEmpty())
                items.filter { SearchMatcher.containsQuery(it.fileUrl.orEmpty(), searchString, false) }
            else
                items
        } ?: super.cache

    fun loadMediaOrRequestPermission() {
        if (permissionGranted)
            refreshItems()
        else {
            // Request code 5002 must match the branch in onRequestPermissionsResult. When
            // checkOrRequest returns true, the media are loaded directly.
            if (Permissions.checkOrRequest(this, arrayOf(getPermission()), 5002))
                onPageLoadRequested(reset = false)
        }
    }

    override val emptyTextResId: Int
        get() = when {
            searchString.isNotEmpty() -> R.string.no_results
            !Permissions.isGranted(this, getPermission()) -> getPermissionMessage()
            else -> emptyMessageRes
        }

    /** The text of an empty list once the permission is granted: no media of this kind on the device. */
    @StringRes
    open val emptyMessageRes: Int = 0

    var searchString = ""

    override fun onUserVisibilityChanged(visibleToUser: Boolean) {
        super.onUserVisibilityChanged(visibleToUser)

        if (visibleToUser)
            // Re-broadcasts this page's search when it becomes visible.
            Event("cmdNewSearchString", searchString).post(0L)
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state takes precedence over the per-screen preference; screen must be non-null
        // here.
        searchString = savedInstanceState?.getString("text") ?:
            userPrefs().readString("prefsKeyLastSearchFor_${screen!!.name}")
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)

        when (event.command) {
            "cmdNewSearchString" -> {
                // Acts only on events with a non-zero number and only while this page is visible.
                // When the list is empty, the same text is still applied.
                if (event.number != 0 && isUserVisible) {
                    if (isEmpty() || searchString != event.text) {
                        searchString = event.text!!

                        userPrefs().writeString("prefsKeyLastSearchFor_${screen!!.name}", searchString)

                        // With media already loaded, re-filtering `cache` is enough; otherwise a
                        // full refresh is needed.
                        if (mediaItems != null)
                            refreshAdapter()
                        else
                            refresh()
                    }
                }
            }
        }
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            5002 -> {
                when {
                    Permissions.allGranted(grantResults) -> {
                        permissionGranted = true

                        refreshItems()
                    }
                    // A non-empty result that is not all granted still loads the page; an empty
                    // result array is ignored.
                    grantResults.isNotEmpty() -> onPageLoadRequested(reset = false)
                }
            }
        }
    }

    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("text", searchString)
    }

    final override val footerText: String
        get() = when {
            // Shows a search hint only once the permission is granted; otherwise the footer is
            // empty.
            Permissions.isGranted(this, getPermission()) -> formatString(getSearchHintResId(), DesignStrings.ellipsis)
            else -> ""
        }

    final override val isPaginationEnabled: Boolean
        get() = false

    abstract fun queryMedia(activity: FragmentActivity): List<Media>?

    @StringRes
    abstract fun getPermissionMessage(): Int

    @StringRes
    open fun getSearchHintResId(): Int = R.string.search_folders_and_titles

    abstract fun getPermission(): String

    override fun findViewCached(id: Int): View? =
            viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    override fun clearCache() {
        viewCache.clear()
    }

    final override fun onPageLoadRequested(reset: Boolean) {
        // The reset flag is ignored. A null query result leaves the list untouched on screen.
        doAsync {
            // Items are read on a background thread, the adapter is refreshed on the main thread
            weakRef.get()?.mediaItems = weakRef.get()?.activity?.let { queryMedia(it) }

            if (weakRef.get()?.mediaItems != null) {
                uiThread {
                    it.refreshAdapter()
                    it.reloadItems()
                }
            }
        }
    }
}
