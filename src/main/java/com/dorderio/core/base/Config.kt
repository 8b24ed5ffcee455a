package com.dorderio.core.base

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import core.AppEvent
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.core.base.recycler.Recycler

/**
 * Process-wide configuration holder; every hook is nullable, and callers use safe calls, so an
 * unset hook silently skips that behaviour.
 */
object Config {
    /** The app's session hooks (com.dorderio.app.utilities.SessionListener). */
    interface SessionCallbacks {
        /** The app came to the foreground ([isColdStart]: first time since the process started). */
        fun onSessionStart(firstActivity: Activity, isColdStart: Boolean, isPostUpdateUpload: Boolean)

        /** The app went to the background, or the user signed out. */
        fun onSessionEnd(activity: Activity?, context: Context, isColdStart: Boolean)

        /** A screen, dialog or activity became the one the user sees, under [name]. */
        fun onScreenShown(activity: Activity?, name: String)

        /** An app event posted on the event bus reached the activity in front. */
        fun onEvent(event: AppEvent, activity: Activity)
    }

    /**
     * Null means session transitions are still tracked by SessionListener but nobody is notified.
     */
    var sessionCallbacks: SessionCallbacks? = null

    interface ContextHook {
        fun wrapContext(context: Context): Context
        fun localeContext(context: Context): Context
        fun onContextAttached(context: Context)
        fun onContextDetached(context: Context)

        /** An activity comes back from being stopped: its context is attached to the hook again. */
        fun onActivityRestart(activity: Activity) = onContextAttached(activity)
    }

    var contextHook: ContextHook? = null

    interface PrefsStore {
        fun putLong(value: Long, key: String)
        fun getLongValue(key: String): Long
        fun getLongDefault(key: String): Long

        fun onRecyclerAttached(recycler: Recycler<*>)
        fun onRemovedItem(recycler: Recycler<*>)
    }

    var prefsStore: PrefsStore? = null

    interface FragmentCallbacks {
        fun onPreAttach(fragment: Fragment)
        fun onAttach(fragment: Fragment)
        fun onCreate(fragment: Fragment)

        fun onActivityCreated(fragment: Fragment)

        fun onCreateView(fragment: Fragment)
        fun onViewCreated(fragment: Fragment)
        fun onViewStateRestored(fragment: Fragment)

        fun onStart(fragment: Fragment)
        fun onResume(fragment: Fragment)
        fun onPause(fragment: Fragment)
        fun onStop(fragment: Fragment)

        fun onDestroyView(fragment: Fragment)
        fun onDestroy(fragment: Fragment)
        fun onDetach(fragment: Fragment)

        fun onSaveInstanceState(fragment: Fragment, outState: Bundle?)

        fun onPostResume(fragment: Fragment)

        fun onFragmentResumed(fragment: Fragment)
    }

    var fragmentCallbacks: FragmentCallbacks? = null

    interface ViewVisibilityListener {
        fun onViewVisibilityChanged(parent: View, visibility: Boolean)
    }

    var viewVisibilityListener: ViewVisibilityListener? = null

    var appListeners: Array<FragmentScreen> = arrayOf()

    /** Every screen of the app, e.g. for finding the one a drawer item opens by its name. */
    @JvmField
    var screens: Array<FragmentScreen> = arrayOf()

    var themeFlag = 0

    /**
     * Assigning this also recomputes statusBarTint, so set the colour rather than the tint.
     */
    var statusBarColor: Int? = null
        set(value) {
            field = value
            // A dark status bar colour gets a black tint; a light colour or null clears the tint
            // to null.
            statusBarTint = if (value != null && ThemeUtils.isDarkColor(value))
                Color.BLACK
            else
                null
        }
    /**
     * Only writable through statusBarColor's setter, keeping the two values consistent.
     */
    var statusBarTint: Int? = null
        private set

    /**
     * Default yields an empty string, never null, although the type allows null.
     */
    var showcasePrefsModifier: () -> String? = { "" }

    /** The app's fragment helpers (app.search.FragmentUtils), registered at start. */
    var fragmentUtils: app.search.FragmentUtils? = null

    /** The items of the navigation drawer, in order; activities are started at an index of it. */
    var drawerItems: Array<util.NavItem> = arrayOf()

    /** Progress drawable of loading views, 0 for the platform one. */
    var progressDrawable = 0

    /** Theme attribute of the color that highlights selections. */
    var colorAttr = 0

    /** The id of the signed-in user, for per-user preferences and caches. */
    var userIdProvider: () -> String? = { null }

    /** The id of the company (workspace) the user works in now, null for none. */
    val companyId: Int?
        get() = currentCompanyId

    private var currentCompanyId: Int? = null

    fun setCompanyId(id: Int?) {
        currentCompanyId = id
    }

    var counter = 0
}
