/*
 * Provides an abstract base fragment for app screens that tracks device form and orientation,
 * nested child screens, pager membership, user visibility, progress indicators, snackbars and
 * slide animations. The lifecycle overrides drive the flow: onCreate reads resource flags and the
 * page index, onCreateView calls initScreenState and inflates the layout or a fallback, and
 * onActivityCreated runs loadData and then settles visibility. Visibility changes attach or detach
 * a LiftOnScrollListener on the view with id liftOnScrollView, and scroll, app bar offset and back
 * presses are forwarded down the childScreen chain. Every lifecycle step also notifies the
 * optional Config.fragmentCallbacks hooks.
 */
package com.dorderio.core.fragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import callbacks.Pageable
import com.dorderio.core.util.Logger2
import com.dorderio.certificates.R as CoreR
import app.search.AppUtils
import app.search.FragmentUtils
import util.ScreenNames
import app.util.ThemeUtils

import com.dorderio.app.Screen
import com.dorderio.app.fragments.Schedule
import com.dorderio.core.base.Config
import com.dorderio.core.base.Pager
import com.dorderio.core.base.blockUiBriefly
import com.dorderio.core.base.popping
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.getLastScreen
import com.dorderio.core.util.getToolbarActivityFromView
import com.dorderio.core.util.setProgressHeading
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showProgressDialogRes
import com.dorderio.core.util.showSafely
import com.google.android.material.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference

/**
 * Registers itself on its child fragment manager in onCreate so child back stack changes recompute
 * childScreen; the app bar listener only forwards offsets to the child.
 */
abstract class ScreenFragment : Fragment(), FragmentManager.OnBackStackChangedListener, AppBarLayout.OnOffsetChangedListener {
    var isTablet = false
    var isLargeTablet = false
    /**
     * Starts from a resource flag in onCreate and is OR-ed with the toolbar activity's setting in
     * initScreenState; it only takes effect on non-tablets.
     */
    var forcePortrait = false
    /**
     * Effective orientation, not always the device one: a non-tablet with forcePortrait set keeps
     * ORIENTATION_PORTRAIT even when rotated.
     */
    var orientation = Configuration.ORIENTATION_UNDEFINED
    /** Set if there is a severe error inflating the layout resource */
    protected var useFallbackLayout = false
        /**
         * Set only in onCreateView when the real layout fails to inflate; onActivityCreated then
         * skips loadData and the insets request.
         */
        private set

    open fun isNotSchedule() = this !is Schedule
    open fun isOfflineMode() = true
    open fun isPageable() = this is Pageable
    /**
     * Pages are never tracked, so only standalone screens with a screen name report themselves in
     * onResume.
     */
    open fun isTrackedScreen() = pager == null && screenName != null

    /** A tracked screen of an activity with a bottom navigation bar (MainActivity's tabs). */
    open val showsBottomNavigation: Boolean
        get() = isTrackedScreen() && activity?.findViewById<View>(CoreR.id.bottomNavigation) != null

    /**
     * Inflated in onCreateView; an id of 0 or any inflation failure leads to the fallback layout.
     */
    @LayoutRes
    abstract fun getLayoutId(): Int
    open @LayoutRes fun getFallbackLayoutId() = CoreR.layout.fragment_fallback

    /**
     * Receives the toolbar elevation when updateLiftView restores state; a parent screen's
     * elevation view is used when this returns null.
     */
    open fun getElevationView(): View? = null

    /**
     * Returning null makes showSnackbar and showSnackbarRes show nothing and return null.
     */
    open fun getSnackbarAnchorView(): View? = view

    /**
     * -2 means no menu declared: onCreateView then invalidates the activity menu instead of
     * enabling the options menu.
     */
    open @MenuRes fun getMenuId(): Int = -2
    /**
     * -1 also counts as no menu; onCreateOptionsMenu additionally refuses to inflate 0.
     */
    open fun hasMenu() = getMenuId() != -2 && getMenuId() != -1

    /**
     * Reads the stored orientation, so a force-portrait phone never reports landscape even when
     * physically rotated.
     */
    fun isLandscape() = orientation == Configuration.ORIENTATION_LANDSCAPE

    /** [isLandscape] read as a property. */
    @get:JvmName("isLandscapeOrientation")
    val isLandscape: Boolean get() = isLandscape()

    /**
     * At most one dialog is kept; showProgressDialog reuses or replaces it and
     * dismissProgressDialog nulls it.
     */
    var progressDialog: Dialog? = null
    val isProgressShowing get() = progressDialog?.isShowing ?: false
    /**
     * Weak so a dismissed snackbar is not kept alive; the dismiss callback clears it.
     */
    private var snackbarRef: WeakReference<Snackbar>? = null

    /**
     * Most recent active child added with child_is_screen set; back presses, scroll and app bar
     * offsets are forwarded to it.
     */
    var childScreen: ScreenFragment? = null

    /**
     * Created once by attachScrollListener and dropped by updateLiftView when listeners are
     * cleared.
     */
    protected var liftScrollListener: LiftOnScrollListener? = null

    protected var liftOnScrollView: View? = null

    /** A zero-based index representing the position of this page within a [Pager], or `-1` if not a page. */
    var pageIndex = -1

    /**
     * Only updated by setUserVisibleHint once the view is ready; for nested pages it also requires
     * the parent screen to be visible.
     */
    var isUserVisible = false
    /**
     * Records a hint that differed from isUserVisible before the view was ready; onActivityCreated
     * consumes it and onDestroyView resets it.
     */
    private var visibilityChanged = false

    /**
     * Called at the start of onCreateView; restores childScreen only when recreated from saved
     * state, because the field itself is not saved.
     */
    fun initScreenState(savedInstanceState: Bundle?) {
        Config.fragmentCallbacks?.onCreateView(this)

        activity?.let {
            ThemeUtils.refreshResources(it)
        }

        forcePortrait = forcePortrait || FragmentUtils.getToolbarActivity(this)?.isForcePortraitOnPhone() == true
        // Tablets and screens that don't force portrait take the toolbar activity's orientation,
        // or the fragment configuration's when there is none; e.g. a phone with forcePortrait true
        // gets ORIENTATION_PORTRAIT however it is held.
        orientation = if (isTablet || !forcePortrait)
            FragmentUtils.getToolbarActivity(this)?.orientation
                ?: ThemeUtils.getFragmentConfiguration(this).orientation
        else
            Configuration.ORIENTATION_PORTRAIT

        if (savedInstanceState != null)
            resetCurrentChildScreen()
    }

    private fun resetCurrentChildScreen() {
        childScreen = null
        // Matches only fragments flagged child_is_screen in their arguments by showChildScreen and
        // still active, so plain child fragments never become childScreen.
        childScreen = childFragmentManager.getLastScreen { FragmentUtils.isActive(it) && it.arguments?.getBoolean("child_is_screen") == true }
    }

    /**
     * A pager exists only when onCreate read a page index of 0 or more; it is the parent fragment
     * when nested, else the activity, and null if that host is not a Pager.
     */
    val pager: Pager?
        get() {
            if (pageIndex >= 0) {
                return if (parentFragment != null)
                    parentFragment as? Pager
                else
                    activity as? Pager
            } else {
                return null
            }
        }

    val parentScreen: ScreenFragment?
        get() = parentFragment as? ScreenFragment

    /**
     * Prefers the screen's own progressMain view; when the view or that child is missing, the
     * toolbar activity's progress indicator is used instead.
     */
    open fun showProgress(visibility: Int) {
        val progressFound = getView()?.findViewById<View>(CoreR.id.progressMain)?.also { progress ->
            progress.setVisibilityAnimated(visibility)
        }

        if (progressFound == null) {
            FragmentUtils.getToolbarActivity(this)?.setProgressVisibility(visibility)
        }
    }

    fun setProgressVisibility(visibility: Int) = showProgress(visibility)

    fun setProgressVisible(visibility: Int) = showProgress(visibility)

    fun setProgressVisible(visible: Boolean) = showProgress(if (visible) View.VISIBLE else View.GONE)

    fun showProgress(show: Boolean) = showProgress(if (show) View.VISIBLE else View.GONE)

    /** Hides the progress bar of the screen and its progress dialog, if any. */
    open fun hideProgress() {
        showProgress(View.GONE)
        dismissProgressDialog()
    }

    // A null intent (no activity to build it with) starts nothing.
    final override fun startActivity(intent: Intent?) {
        // Also skipped while FragmentUtils.isActive reports the fragment inactive, so late calls
        // silently start nothing; the same guard applies to all four overloads.
        if (intent != null && FragmentUtils.isActive(this))
            super.startActivity(intent)
    }

    final override fun startActivity(intent: Intent?, options: Bundle?) {
        if (intent != null && FragmentUtils.isActive(this))
            super.startActivity(intent, options)
    }

    final override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        if (intent != null && FragmentUtils.isActive(this))
            super.startActivityForResult(intent, requestCode)
    }

    final override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        if (intent != null && FragmentUtils.isActive(this))
            super.startActivityForResult(intent, requestCode, options)
    }

    abstract val screen: Screen?

    open val screenName: String? get() = screen?.let { ScreenNames.forScreen(it) }

    /** Sets the views of the screen up, once its activity exists; called by the default [loadData]. */
    open fun onCreateView(savedInstanceState: Bundle?) {
    }

    /** Loads the screen when its activity exists (onActivityCreated); by default it just runs [onCreateView]. */
    open fun loadData(savedInstanceState: Bundle?) = onCreateView(savedInstanceState)

    /**
     * Delegates to the toolbar activity's back handling; activity.onBackPressed is used when that
     * call yields null, as when there is no toolbar activity.
     */
    fun goBack() {
        if (FragmentUtils.isActive(this)) {
            (FragmentUtils.getToolbarActivity(this))?.handleBackPress()
                ?: activity?.onBackPressed()
        }
    }

    open fun notifyScrollChanged() {
        // The own listener runs only while the view is ready, but the call is always passed to the
        // child so the whole nested chain refreshes.
        if (FragmentUtils.isViewReady(this))
            liftScrollListener?.onScrollChanged()

        childScreen?.notifyScrollChanged()
    }

    fun createChildTag(manager: FragmentManager): String? =
        screen?.name?.let { name ->
            var i = 0
            // Counts up from 0 past tags held by active fragments; e.g. with Home_0 active and no
            // Home_1, the tag is Home_1. A tag held by an inactive fragment is reused. Without a
            // screen the result is null.
            while (manager.findFragmentByTag("${name}_$i")?.let { FragmentUtils.isActive(it) } == true)
                ++i

            "${name}_$i"
        }

    /**
     * Subclasses must call super so the offset still reaches the child screen.
     */
    @CallSuper
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        childScreen?.onOffsetChanged(appBarLayout, verticalOffset)
    }

    @CallSuper
    open fun handleBackPressed(): Boolean {
        try {
            // The deepest child gets the first chance; then this screen pops its own child back
            // stack. A false result means the caller should handle the press.
            if (childScreen?.handleBackPressed() == true)
                return true

            if (childFragmentManager.backStackEntryCount > 0) {
                childFragmentManager.popBackStack()
                return true
            }
        } catch (e: IllegalStateException) {
            // Both catch branches only log through Logger2 and fall through to false, so a failed
            // pop reads as not handled.
            Logger2.log(e, 4)
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        return false
    }

    open fun showChildScreen(screen: ScreenFragment, @IdRes containerId: Int, transition: Transition? = null, addToBackStack: Boolean = false, showAsChild: Boolean = true) {
        if (FragmentUtils.isActive(this)) {
            val activity = FragmentUtils.getToolbarActivity(this)

            // Transactions are only attempted when the toolbar activity is resumed, or when there
            // is no toolbar activity at all; otherwise the call does nothing.
            if (activity == null || activity.isResumed) {
                // This flag is what resetCurrentChildScreen later matches, so screens shown with
                // showAsChild false are never picked as childScreen.
                FragmentUtils.getOrCreateArgs(screen).putBoolean("child_is_screen", showAsChild)

                blockUiBriefly()
                // Non-child screens get no tag, so their back stack entry is also unnamed.
                val tag = if (showAsChild) screen.createChildTag(childFragmentManager) else null

                with(childFragmentManager.beginTransaction()) {
                    transition?.applyAnimation(this)

                    replace(containerId, screen, tag)

                    if (addToBackStack)
                        this.addToBackStack(tag)

                    try {
                        commit()
                        // Executing at once makes the new fragment live before childScreen is set;
                        // if commit or execution throws, childScreen keeps its old value.
                        childFragmentManager.executePendingTransactions()

                        if (showAsChild)
                            childScreen = screen
                    } catch (e: Throwable) {
                        // Only these two exception types are swallowed and logged; anything else
                        // propagates to the caller.
                        if (e is IllegalArgumentException || e is IllegalStateException)
                            Logger2.log(e, 6)
                        else
                            throw e
                    }
                }
            }
        }
    }

    open fun refresh() {
    }

    fun showSnackbarRes(@StringRes textRes: Int, duration: Int = Snackbar.LENGTH_LONG, @ColorInt textAndActionColor: Int? = null, @StringRes actionTextRes: Int? = null) =
        showSnackbar(ThemeUtils.getString(textRes), duration, textAndActionColor, actionTextRes?.let { ThemeUtils.getString(it) }, null)

    fun showProgressDialog(@StringRes messageRes: Int? = null, @StringRes headingRes: Int? = null, indeterminate: Boolean = true) {
        val dialog = progressDialog
        // Reuses the current dialog only when its ProgressBar's indeterminate mode matches the
        // request; without a ProgressBar it is reused only for an indeterminate request. E.g. an
        // indeterminate dialog asked for indeterminate=false is replaced.
        if (dialog != null && ((dialog.findViewById<View>(android.R.id.progress) as? ProgressBar)?.let { it.isIndeterminate == indeterminate } ?: indeterminate)) {
            try {
                progressDialog!!.run {
                    // A null heading or message clears the field instead of keeping the previous
                    // text.
                    headingRes?.let { setProgressHeading(it) } ?: run {
                        setProgressHeading(null)
                    }

                    messageRes?.let { res ->
                        (findViewById<View>(CoreR.id.tvProgressMessage) as? TextView)?.let {
                            it.setText(res)
                            it.visibility = View.VISIBLE
                        }
                    } ?: run {
                        setProgressMessage(null)
                    }

                    showSafely()
                }
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        } else {
            if (isProgressShowing) {
                // Clears the old dismiss listener first so dismissing for a replacement does not
                // trigger it.
                progressDialog?.setOnDismissListener(null)
                dismissProgressDialog()
            }

            // Without an activity the field becomes null and nothing is shown.
            progressDialog = activity?.showProgressDialogRes(messageRes, headingRes, indeterminate)
        }
    }

    /**
     * Returns whether a dialog was showing; the field is nulled in every case, even when nothing
     * was dismissed.
     */
    fun dismissProgressDialog(): Boolean =
        isProgressShowing.also {
            if (it)
                progressDialog?.dismissSafely()

            progressDialog = null
        }

    final override fun onAttach(context: Context) {
        super.onAttach(context)
        Config.fragmentCallbacks?.onAttach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Config.fragmentCallbacks?.onCreate(this)

        // These resource booleans feed the orientation rule in initScreenState and
        // onConfigurationChanged.
        isTablet = ThemeUtils.getBoolean(CoreR.bool.is_tablet)
        isLargeTablet = ThemeUtils.getBoolean(CoreR.bool.is_large_tablet)

        forcePortrait = ThemeUtils.getBoolean(CoreR.bool.force_portrait_on_phone)

        try {
            // A missing page argument leaves -1, meaning not a page; read errors are logged and
            // also leave -1.
            pageIndex = arguments?.getInt("page", -1) ?: -1
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        // This listener is what keeps childScreen current after pops and replacements.
        childFragmentManager.addOnBackStackChangedListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before inflation so orientation is known when the layout is built.
        initScreenState(savedInstanceState)

        val layoutId = getLayoutId()

        val view = try {
            inflater.inflate(layoutId, container, false).also {
                if (getMenuId() != -2)
                    setHasOptionsMenu(true)
                else
                    activity?.invalidateOptionsMenu()
            }
        } catch (e: Throwable) {
            // The message names the resource when the id is non-zero, otherwise reports the raw
            // id; the fallback inflation itself is not guarded.
            Logger2.report(Exception("${if (layoutId != 0) "Error inflating layout ${resources.getResourceName(layoutId)}" else "Layout $layoutId"} for fragment ${FragmentUtils.getScreenTag(this)}", e))
            useFallbackLayout = true
            inflater.inflate(getFallbackLayoutId(), container, false)
        }

        liftOnScrollView = view.findViewById(CoreR.id.liftOnScrollView)

        // Screens already visible attach the lift listener now; others wait until
        // setUserVisibleHint makes them visible.
        if (isUserVisible)
            liftOnScrollView?.let { attachScrollListener(it) }

        // Pages in right-to-left layouts are mirrored around the Y axis.
        if (pager != null && ThemeUtils.isRtl())
            view.rotationY = 180f

        return view
    }

    /**
     * Reuses an existing listener, then registers it on the view tree and runs it once so lift
     * state matches the current scroll.
     */
    fun attachScrollListener(liftOnScrollView: View) {
        if (liftScrollListener == null)
            liftScrollListener = LiftOnScrollListener(liftOnScrollView, this)

        liftOnScrollView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Detaching the view removes the scroll listener and clears both lift fields, then
                // this one-shot listener unregisters itself.
                updateLiftView(v, true)
                v.removeOnAttachStateChangeListener(this)
            }
        })

        liftOnScrollView.viewTreeObserver.addOnScrollChangedListener(liftScrollListener!!)
        liftScrollListener?.onScrollChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Config.fragmentCallbacks?.onViewCreated(this)
    }

    /**
     * Before the view is ready only the pending change is noted and isUserVisible stays as it was.
     */
    final override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        val oldVisibility = isUserVisible

        if (FragmentUtils.isViewReady(this)) {
            isUserVisible = when {
                !isVisibleToUser -> false
                // A nested page counts as visible only if its parent screen is; e.g. selecting it
                // inside a hidden parent leaves it invisible.
                parentScreen != null -> parentScreen!!.isUserVisible // This nested `ViewPager` was selected, now check whether its parent was also selected
                else -> true
            }

            visibilityChanged = isUserVisible != oldVisibility

            // Only real changes act: becoming visible attaches the lift listener, becoming hidden
            // restores toolbar, swipe and elevation, then the subclass hook runs.
            if (visibilityChanged && FragmentUtils.isViewReady(this)) {
                if (isVisibleToUser) {
                    liftOnScrollView?.let { attachScrollListener(it) }
                } else {
                    liftOnScrollView?.let { updateLiftView(it, false) }
                }

                onUserVisibilityChanged(isUserVisible)
            }
        } else {
            visibilityChanged = isUserVisible != isVisibleToUser
        }
    }

    open fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
    }

    final override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        when {
            // While popping, a no-op animator is used instead of any transition.
            popping -> return AnimatorInflater.loadAnimator(activity, CoreR.animator.none)
            // For transit 0, the known slide animators get their distances set from the current
            // screen size; e.g. slide_in_left on a 1080-wide portrait screen runs from -1080 to 0.
            // Other ids use the default.
            transit == 0 -> return when (nextAnim) {
                CoreR.animator.slide_in_top -> loadSlideAnimator(nextAnim, -screenSize.y, 0)
                CoreR.animator.slide_in_left -> loadSlideAnimator(nextAnim, -screenSize.x, 0)
                CoreR.animator.slide_in_right -> loadSlideAnimator(nextAnim, screenSize.x, 0)
                CoreR.animator.slide_in_bottom -> loadSlideAnimator(nextAnim, screenSize.y, 0)
                CoreR.animator.slide_out_top -> loadSlideAnimator(nextAnim, 0, -screenSize.y)
                CoreR.animator.slide_out_left -> loadSlideAnimator(nextAnim, 0, -screenSize.x)
                CoreR.animator.slide_out_right -> loadSlideAnimator(nextAnim, 0, screenSize.x)
                CoreR.animator.slide_out_bottom -> loadSlideAnimator(nextAnim, 0, screenSize.y)
                else -> super.onCreateAnimator(transit, enter, nextAnim)
            }
        }

        return super.onCreateAnimator(transit, enter, nextAnim)
    }

    /**
     * The resource must be an AnimatorSet whose first child is an ObjectAnimator, or the casts
     * throw.
     */
    private fun loadSlideAnimator(id: Int, v1: Int, v2: Int) =
        (AnimatorInflater.loadAnimator(activity, id) as AnimatorSet).apply {
            (childAnimations.first() as ObjectAnimator).setFloatValues(v1.toFloat(), v2.toFloat())
        }

    override fun onStart() {
        super.onStart()
        Config.fragmentCallbacks?.onStart(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Config.fragmentCallbacks?.onActivityCreated(this)

        // A fallback layout skips loading; insets are requested only on first creation, for
        // non-pages or pages whose arguments set request_windows_insets.
        if (!useFallbackLayout) {
            loadData(savedInstanceState)

            if (savedInstanceState == null) {
                if (pager == null || arguments?.getBoolean("request_windows_insets") == true)
                    view?.requestApplyInsets()
            }
        }

        // Applies a hint noted before the view was ready, or makes screens not hosted by a Pager
        // visible; pages wait for their pager to set the hint.
        if (visibilityChanged || if (parentScreen != null) parentScreen !is Pager else activity !is Pager)
            userVisibleHint = true
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Config.fragmentCallbacks?.onViewStateRestored(this)
    }

    override fun onResume() {
        super.onResume()
        Config.fragmentCallbacks?.onResume(this)

        // Only tracked screens, meaning non-pages with a screen name, report being shown.
        if (isTrackedScreen())
            Config.sessionCallbacks?.onScreenShown(activity, FragmentUtils.getScreenTag(this))
    }

    override fun onPause() {
        Config.fragmentCallbacks?.onPause(this)
        super.onPause()
    }

    override fun onStop() {
        Config.fragmentCallbacks?.onStop(this)
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Config.fragmentCallbacks?.onSaveInstanceState(this, outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Same rule as initScreenState, taken from the new configuration.
        orientation = if (isTablet || !forcePortrait) newConfig.orientation else Configuration.ORIENTATION_PORTRAIT
    }

    override fun onDestroyView() {
        // Runs the hidden path while the view still exists, so toolbar, swipe and elevation are
        // restored and onUserVisibilityChanged(false) fires.
        if (isUserVisible)
            userVisibleHint = false

        visibilityChanged = false

        // Then removes the scroll listener and drops the lift fields, since they belong to the
        // destroyed view.
        liftOnScrollView?.let { updateLiftView(it, true) }

        Config.fragmentCallbacks?.onDestroyView(this)
        super.onDestroyView()
        clearCache()
    }

    /** Forgets the views the screen keeps looked up, which belong to the destroyed layout. */
    open fun clearCache() {}

    final override fun onDetach() {
        Config.fragmentCallbacks?.onDetach(this)
        // Dismisses any progress dialog before the fragment leaves its activity.
        dismissProgressDialog()
        super.onDetach()
    }

    override fun onDestroy() {
        Config.fragmentCallbacks?.onDestroy(this)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The menu is cleared for any declared id, including 0, though 0 is never inflated.
        if (hasMenu())
            menu.clear()

        val menuId = getMenuId()

        if (menuId != -2 && menuId != -1 && menuId != 0) {
            setHasOptionsMenu(true)
            inflater.inflate(menuId, menu)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    final override fun onPrepareOptionsMenu(menu: Menu) {
        if (pager == null) {
            // Pages leave icon tinting to their host; others use the toolbar color, or the theme's
            // color on primary without a toolbar activity.
            AppUtils.tintMenuIcons(menu, FragmentUtils.getToolbarActivity(this)?.getToolbarColor() ?: ThemeUtils.getColorOnPrimary(activity))
        }

        super.onPrepareOptionsMenu(menu)
    }

    final override fun onBackStackChanged() {
        // Recomputes childScreen after pops or replacements and rebuilds the activity menu.
        resetCurrentChildScreen()
        activity?.invalidateOptionsMenu()
    }

    fun updateLiftView(view: View, clearListeners: Boolean) {
        // With clearListeners false, refreshes toolbar state, re-enables swiping on this pager or
        // else on the parent's pager, and resets elevation to the toolbar value.
        if (!clearListeners) {
            getToolbarActivityFromView(view)?.refreshToolbarState()

            if (pager?.setSwipeEnabled(true) != true)
                parentScreen?.pager?.setSwipeEnabled(true)

            (getElevationView() ?: parentScreen?.getElevationView())?.elevation = ThemeUtils.toolbarElevation
        }

        // The listener is always unregistered; clearing also drops the fields so the next attach
        // creates a new listener.
        liftScrollListener?.also {
            val observer = view.viewTreeObserver

            observer.removeOnScrollChangedListener(it)

            if (clearListeners) {
                liftOnScrollView = null
                liftScrollListener = null
            }
        }
    }

    fun showSnackbar(title: String, duration: Int = Snackbar.LENGTH_LONG, @ColorInt textAndActionColor: Int? = null, actionText: String? = null, onAction: (() -> Unit)? = null): Snackbar? {
        val snackbarAnchorView = getSnackbarAnchorView() ?: return null

        val snackbar = Snackbar.make(snackbarAnchorView, title, duration)

        // Text and action share one color: black when ThemeUtils.isDarkColor reports true for the
        // given color, otherwise white, which includes passing no color.
        val textColor = if (textAndActionColor?.let { ThemeUtils.isDarkColor(it) } == true) Color.BLACK else Color.WHITE
        snackbar.setTextColor(textColor)

        if (actionText != null) {
            snackbar.setAction(actionText) { onAction?.invoke() }
            snackbar.setActionTextColor(textColor)
        }

        run {
            // Inset adjustment runs only for translucent windows on API 29 or lower.
            if (ThemeUtils.isTranslucentWindow(this) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                val snackBarAnchorViewPosition = IntArray(2)
                snackbarAnchorView.getLocationOnScreen(snackBarAnchorViewPosition)
                val snackbarAnchorViewBottom = snackBarAnchorViewPosition[1] + snackbarAnchorView.height
                val parentView = snackbarAnchorView.parent as? View
                val parentViewBottom = if (parentView != null) {
                    val parentViewLocation = IntArray(2)
                    parentView.getLocationOnScreen(parentViewLocation)
                    parentViewLocation[1] + parentView.height
                } else {
                    0
                }
                // An anchor ending above its parent's bottom gets its bottom margin reduced by the
                // system bottom inset; e.g. anchor bottom 1800 and parent bottom 1920 takes this
                // branch. With no parent view the bottom is taken as 0, so the padding branch
                // runs.
                if (snackbarAnchorViewBottom < parentViewBottom) {
                    // Apply system bar bottom inset to the snackbar margin

                    val initialMargin = (snackbar.view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin

                    if (initialMargin != null) {
                        ThemeUtils.setOnApplyWindowInsets(snackbar.view) {
                            (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = initialMargin - it.systemWindowInsetBottom
                            requestLayout()
                        }
                    }
                } else {
                    // Apply window insets to the snackbar padding where the anchor view touches the window edges

                    val decorView = activity?.window?.decorView
                    if (decorView != null) {
                        val decorViewLocation = IntArray(2)
                        decorView.getLocationOnScreen(decorViewLocation)
                        val decorViewLeft = decorViewLocation[0]
                        val decorViewRight = decorViewLeft + decorView.width
                        val decorViewBottom = decorViewLocation[1] + decorView.height

                        val initialBottomPadding = snackbar.view.paddingTop
                        val initialLeftPadding = snackbar.view.paddingLeft
                        val initialRightPadding = snackbar.view.paddingRight

                        ThemeUtils.setOnApplyWindowInsets(snackbar.view) {
                            // Padding is added only on edges where the anchor lines up exactly
                            // with the decor view, each from its starting padding so repeated
                            // inset passes do not accumulate.
                            if (snackbarAnchorViewBottom == decorViewBottom)
                                Logger2.setPaddingBottom(initialBottomPadding + it.systemWindowInsetBottom, snackbar.view)

                            if (snackBarAnchorViewPosition[0] == decorViewLeft)
                                Logger2.setPaddingLeft(initialLeftPadding + it.systemWindowInsetLeft, snackbar.view)

                            if (snackBarAnchorViewPosition[0] + snackbarAnchorView.width == decorViewRight)
                                Logger2.setPaddingRight(initialRightPadding + it.systemWindowInsetRight, snackbar.view)
                        }
                    }
                }

                snackbar.view.requestApplyInsets()
            }
        }

        (snackbar.view.findViewById<View>(R.id.snackbar_action) as? TextView)?.run {
            contentDescription = "button.action"
        }

        (snackbar.view.findViewById<View>(R.id.snackbar_text) as? TextView)?.apply {
            // Allows long messages up to ten lines.
            maxLines = 10
        }

        textAndActionColor?.let {
            snackbar.view.setBackgroundColor(it)
        }

        try {
            snackbar.show()

            // Remembered only once show succeeds; if showing throws, the error is logged and null
            // is returned.
            snackbarRef = WeakReference(snackbar)

            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar?, event: Int) {
                    snackbar?.removeCallback(this)

                    // Cleared only when the reference still points at this snackbar, so a newer
                    // one is not forgotten.
                    if (snackbarRef?.get() == snackbar)
                        snackbarRef = null
                }
            })

            return snackbar
        } catch (e: Throwable) {
            Logger2.log(e, 6)
            return null
        }
    }

    /**
     * Orientation follows isLandscape, so a phone that forces portrait reports portrait
     * dimensions. screenSizeWithBars passes true to ThemeUtils.getScreenSize where this passes
     * false.
     */
    val screenSize: Point get() = ThemeUtils.getScreenSize(ThemeUtils.getFragmentConfiguration(this), false, if (isLandscape()) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT)

    /**
     * Uses the same orientation rule as screenSize, so force-portrait phones get portrait
     * dimensions.
     */
    val screenSizeWithBars: Point get() = ThemeUtils.getScreenSize(ThemeUtils.getFragmentConfiguration(this), true, if (isLandscape()) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT)
}
