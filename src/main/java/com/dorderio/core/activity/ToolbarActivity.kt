/*
 * Serves as the base activity for the app's screens. It inflates the subclass layout and finds the
 * coordinator, app bar, collapsing toolbar and toolbar by fixed view ids. It sends back presses,
 * app-bar offsets and toolbar refreshes to the tracked ScreenFragment. Fragment transactions and
 * dialog displays go through doWhenRunning, so a request made while the activity is stopped waits
 * for onResume. The isRunning and isChangingConfig flags follow the lifecycle callbacks.
 * onSaveInstanceState writes the index, item, text, recreate time and original hash code, and
 * onCreate reads them back from saved state or else from the intent. Every start-activity path
 * checks resolveIntent first.
 */
package com.dorderio.core.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.BaseContextWrappingDelegate
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import app.resource.AttrIds
import app.resource.BooleanRes
import androidx.appcompat.R.drawable as DrawableIds
import app.resource.StringIds
import app.resources.ViewIds

import app.listeners.LiftOnScrollListener
import app.listeners.ToolbarDetachListener
import core.AppEvent
import app.search.AppUtils
import app.search.FragmentUtils
import app.util.ActionItem
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2

import com.dorderio.app.LandingActivity
import com.dorderio.app.Screen
import com.dorderio.core.base.Config
import com.dorderio.core.base.blockUiBriefly
import com.dorderio.core.base.blocked
import com.dorderio.core.base.popBackStackSafely
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.Search
import com.dorderio.core.util.applyNeutralThemeOverlay
import com.dorderio.core.util.dialogTag
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.getLastScreen
import com.dorderio.core.util.setProgressHeading
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.showProgressDialog
import com.dorderio.core.util.showProgressDialogRes
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.trimmedText
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar

import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.system.exitProcess

/**
 * Subclasses must supply getLayoutRes. The class listens to back-stack changes so it can find the
 * current screen again, and to app-bar offsets so it can forward them to that screen.
 */
abstract class ToolbarActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Both are read from boolean resources in onCreate, before super.onCreate runs. On a phone
     * they decide whether the forced-portrait rule applies.
     */
    var isTablet = false
    var isLargeTablet = false
    /**
     * Holds a Configuration orientation constant. onCreate and onConfigurationChanged set it to
     * ORIENTATION_PORTRAIT on a phone when isForcePortraitOnPhone is true, whatever way the device
     * is turned.
     */
    var orientation = 0

    /**
     * Each of these is looked up by view id in onCreate and stays null when the layout has no such
     * id, so every user goes through a null check.
     */
    var coordinatorLayout: CoordinatorLayout? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    var appBarLayout: AppBarLayout? = null
    var toolbar: Toolbar? = null
    var titleView: TextView? = null
    /**
     * setProgressVisibility hides or shows the image and longer text children of this view when
     * the main progress view changes.
     */
    var brandingView: View? = null

    /**
     * Becomes true after the first show call. From then on each commit is followed by
     * executePendingTransactions, so only the first transaction is left to run asynchronously.
     */
    var hasCommittedTransaction = false

    /**
     * Once set by onPause or onStop, it stays true until onStart clears it. onSaveInstanceState
     * stores it under BUNDLE_KEY_IS_FROM_CONFIGURATION_CHANGE.
     */
    var isChangingConfig = false
    var configChanged = false
    /**
     * doWhenRunning checks this flag. It is true from the end of onCreate, onStart, onResume and
     * regained window focus until onPause, onStop or onDestroy.
     */
    var isRunning = false
    /**
     * Restored from the save time in saved state. A locale event recreates the activity only when
     * more than 10000 ms have passed since this value. For example, a save at 1000000 followed by
     * an event at 1005000 gives a 5000 ms gap, so no recreate happens.
     */
    var lastRecreateTime = 0L

    /**
     * Non-null only for a stored value of 0 or more. When it is null, itemName is read from the
     * same bundle key instead.
     */
    var itemId: Long? = null

    var text: String? = null

    /**
     * The single progress dialog this activity owns. The progress methods replace it and
     * dismissDialog clears it.
     */
    var dialog: Dialog? = null
    private set

    /**
     * Weakly tracks the snackbar last shown. The dismiss callback clears it only while it still
     * points at the snackbar being dismissed.
     */
    var snackbarRef: WeakReference<Snackbar>? = null

    /**
     * getDelegate creates this once, so every caller gets the same wrapping delegate.
     */
    var contextWrappingDelegate: BaseContextWrappingDelegate? = null
    private set

    /**
     * The scrim's layout height as inflated. updateScrimHeight adds a status-bar height to this
     * fixed base.
     */
    var scrimHeight = 0

    /**
     * The back-stack entry count seen at the last change. A new count below it means entries were
     * popped.
     */
    var backStackCount = 0

    /**
     * The last tracked [ScreenFragment] shown.
     */
    private var currentScreen: ScreenFragment? = null

    /**
     * Created once in onCreate for the lift-on-scroll view and kept across later calls.
     */
    var liftScrollListener: LiftOnScrollListener? = null

    /**
     * At most one action is held. Each call to doWhenRunning while stopped replaces the previous
     * action, so earlier requests are dropped.
     */
    private var pendingAction: WeakReference<ToolbarActivity.() -> Unit>? = null

    /** Keeps the pending action reachable until it is run. */
    private var pendingActionHolder: (ToolbarActivity.() -> Unit)? = null

    /**
     * The last offset passed to onOffsetChanged. AppBarLayout reports 0 when fully expanded and
     * negative values as it collapses.
     */
    var verticalOffset = 0

    /**
     * A normally unique identifier for the instance of this activity recorded when saving state.
     * If this is not already present in saved instance state at some point during
     * [onSaveInstanceState], the current [hashCode] of this instance is stored under
     * [BUNDLE_KEY_ORIGINAL_HASH_CODE].
     */
    var originalHashCode = hashCode()
        /**
         * onCreate overwrites this from saved state, so a recreated instance keeps the hash code
         * of the first instance that saved.
         */
        private set

    /**
     * -1 means no index. onSaveInstanceState writes it only when it is above -1.
     */
    var index: Int = -1
    var itemName: String? = null

    /**
     * 0 means there is no error layout, so a failing setContentView rethrows instead of falling
     * back.
     */
    @LayoutRes
    open fun getErrorLayoutRes(): Int = 0

    /**
     * Runs one post after a configuration change whose uiMode differs while the default night mode
     * follows the system.
     */
    open fun onNightModeChanged() {

    }

    companion object {
        /**
         * Shared by all instances. updateActionBarHeight overwrites it from whichever activity
         * last ran it, and progressOffset adds 16 dp to it.
         */
        @JvmField
        var actionBarHeight = 0

        /** Where the pull-to-refresh spinner of a list comes to rest, below the toolbar. */
        val progressOffset: Int
            get() = actionBarHeight + ThemeUtils.dpToPxInt(16)

        /** Shows the dialog of [item] in [activity], if there is one (for Java callers). */
        @JvmStatic
        fun showDialog(activity: ToolbarActivity?, item: ActionItem) {
            activity?.showDialog(item)
        }

        /**
         * These keys are shared by saved state and intent extras. onCreate reads each key from
         * saved state first and then falls back to the intent.
         */
        private const val BUNDLE_KEY_INDEX = "index"
        private const val BUNDLE_KEY_ITEM = "item"
        private const val BUNDLE_KEY_TEXT = "text"
        private const val BUNDLE_KEY_LAST_ACTIVITY_RECREATION_TIME = "LAST_ACTIVITY_RECREATE_TIME"
        private const val BUNDLE_KEY_IS_FROM_CONFIGURATION_CHANGE = "FROM_CONFIGURATION_CHANGE"
        private const val BUNDLE_KEY_ORIGINAL_HASH_CODE = "ORIGINAL_HASH_CODE"

        /** Runs [execute] now if the activity is running, otherwise keeps it until the next [onResume] */
        fun ToolbarActivity.doWhenRunning(execute: ToolbarActivity.() -> Unit) {
            // Running an action now also drops any held one, so a stale request cannot run later
            // in onResume after a newer direct call.
            if (isRunning) {
                pendingAction?.clear()
                pendingAction = null
                pendingActionHolder = null
                execute()
            } else {
                // The fresh lambda is kept alive by pendingActionHolder, and onResume invokes it
                // through the weak reference.
                val action: ToolbarActivity.() -> Unit = { execute() }
                pendingActionHolder = action
                pendingAction = WeakReference<ToolbarActivity.() -> Unit>(action)
            }
        }
    }

    /**
     * A marker event. Receiving it zeroes lastRecreateTime, so the next locale event is not held
     * back by the 10 s window.
     */
    class ForceRecreateEvent

    /**
     * Inflated in onCreate. If inflation throws, the error layout is used or the exception is
     * rethrown.
     */
    @LayoutRes
    abstract fun getLayoutRes(): Int

    /**
     * 0 means no menu is inflated by onCreateOptionsMenu.
     */
    @MenuRes
    open fun getMenuRes(): Int = 0

    /** Visibility of the main progress view, or the last requested one if there is no such view */
    var progressVisibility = View.GONE
        get() = findViewById<View>(ViewIds.progressMain)?.visibility ?: field
        private set

    /**
     * Falls back to the window content view when the layout has no coordinator. showSnackbar
     * returns null only if both are missing.
     */
    open fun getSnackbarAnchorView(): View? = coordinatorLayout ?: findViewById(android.R.id.content)

    @Dimension
    open fun getBottomOffset(): Int = 0

    /**
     * Centres within the decor view minus the bottom offset. For example, a 1080x1920 decor view
     * with a bottom offset of 120 gives (540, 900).
     */
    fun getCenterPoint(): Point =
        Point(
            window.decorView.width / 2,
            (window.decorView.height - getBottomOffset()) / 2
        )

    /**
     * Passes 2 in landscape and 1 otherwise to ThemeUtils.getScreenSize. windowSizeReversed
     * differs only by passing true instead of false.
     */
    val windowSize: Point
        get() = ThemeUtils.getScreenSize(resources.configuration, false, if (isLandscape()) 2 else 1)

    val windowSizeReversed: Point
        get() = ThemeUtils.getScreenSize(resources.configuration, true, if (isLandscape()) 2 else 1)

    /**
     * Reads the stored orientation, not the live configuration. A phone held in forced portrait
     * therefore reports false even when the device is turned.
     */
    fun isLandscape() = orientation == Configuration.ORIENTATION_LANDSCAPE

    /** [isLandscape] read as a property. */
    @get:JvmName("isLandscapeOrientation")
    val isLandscape: Boolean get() = isLandscape()

    /**
     * True unless a current screen exists and its isNotSchedule returns false. refreshToolbarState
     * feeds the result to setAppBarSelected.
     */
    open fun shouldShowNavigation(): Boolean {
        var result = true

        getCurrentScreen()?.let {
            if (!it.isNotSchedule())
                result = false
        }

        return result
    }

    /**
     * This color tints the menu icons in onPrepareOptionsMenu and the up arrow in onCreate.
     */
    @ColorInt
    open fun getToolbarColor() = ThemeUtils.getColorOnPrimary(this)

    /**
     * 0 keeps the theme's title color.
     */
    @ColorInt
    open fun getTitleTextColor(): Int = 0

    open fun isOfflineMode() = true

    /**
     * When this is true, every start-activity path hides the main progress view first.
     */
    open fun isLandingScreen() = this is LandingActivity

    /**
     * With these defaults, a touch outside the focused EditText hides the keyboard but keeps the
     * focus.
     */
    open fun shouldHandleTouchOutside(text: EditText) = true
    open fun isFocusClearingAllowed(text: EditText) = false

    /**
     * Called from onCreate, configuration changes, regained focus, back-stack changes and each
     * show of a tracked screen. It reapplies the selected state and replays the scroll position so
     * the lift state matches the current screen.
     */
    @CallSuper
    open fun refreshToolbarState() {
        setAppBarSelected(shouldShowNavigation())
        liftScrollListener?.onScrollChanged()
        getCurrentScreen()?.notifyScrollChanged()
    }

    /**
     * Returns whether a dialog was showing. The field is cleared even when no dialog was showing,
     * so a hidden dialog is dropped as well.
     */
    fun dismissDialog(): Boolean {
        val isDialogShowing = isDialogShowing()

        if (isDialogShowing)
            dialog?.dismissSafely()

        dialog = null

        return isDialogShowing
    }

    fun isDialogShowing() = dialog?.isShowing == true

    // The property form callers read; its getter is renamed so it does not clash with the function
    @get:JvmName("isDialogShown")
    val isDialogShowing: Boolean
        get() = isDialogShowing()
    /**
     * False while the window or decor view is null, or before the decor view has a non-zero width
     * and height.
     */
    fun isDecorViewLaidOut() = with(window?.decorView) {
        this != null && width > 0 && height > 0
    }

    /**
     * Works only on API 23 and above with an opaque background. It adds or masks out just the
     * light-status-bar bit and keeps every other system UI flag.
     */
    fun setLightStatusBar(light: Boolean) {
        if (Build.VERSION.SDK_INT < 23 || !hasOpaqueWindowBackground()) return

        val flags = window.decorView.systemUiVisibility

        window.decorView.systemUiVisibility = if (light)
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * Starts from the fixed scrimHeight, so repeated calls do not add up. For example, a base of
     * 24 with a status bar of 63 gives 87 on every call.
     */
    fun updateScrimHeight(forStatusBarHeight: Int) {
        collapsingToolbar?.findViewById<View>(ViewIds.toolbarScrimTop)?.let {
            it.layoutParams.height = scrimHeight + forStatusBarHeight
            it.requestLayout()
        }
    }

    /**
     * Returns false in dark mode or with a translucent status bar. A windowBackground that
     * resolves to a color counts as opaque unless its value is 0, meaning fully transparent. A
     * drawable or any other type always counts as opaque.
     */
    open fun hasOpaqueWindowBackground(): Boolean {
        if (ThemeUtils.isDarkMode(this) || window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0)
            return false

        val tv = TypedValue()
        theme.resolveAttribute(android.R.attr.windowBackground, tv, true)

        return tv.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT || tv.data != 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        isChangingConfig = isChangingConfig || isChangingConfigurations
        // Copies the intent extras into the saved bundle, so values first passed in the intent
        // survive a recreate even when no field holds them.
        intent.extras?.let(outState::putAll)
        if (index > -1) outState.putInt(BUNDLE_KEY_INDEX, index)
        itemId?.let {
            outState.putLong(BUNDLE_KEY_ITEM, it)
        } ?: run {
            // An id of 0 or more takes the item key. Only when there is no id is the name written
            // under the same key.
            itemName?.let { name ->
                outState.putString(BUNDLE_KEY_ITEM, name)
            }
        }

        text?.let { lastText ->
            outState.putString(BUNDLE_KEY_TEXT, lastText)
        }

        outState.putLong(BUNDLE_KEY_LAST_ACTIVITY_RECREATION_TIME, System.currentTimeMillis())
        outState.putBoolean(BUNDLE_KEY_IS_FROM_CONFIGURATION_CHANGE, isChangingConfig)

        // The key can already be present because it came in with the intent extras, which onCreate
        // replaced with an earlier saved state. In that case the first instance's hash code is
        // kept, and the current one is added only when the key is absent.
        val originalHashCodeOnSave = outState.containsKey(BUNDLE_KEY_ORIGINAL_HASH_CODE)

        super.onSaveInstanceState(outState)

        if (!originalHashCodeOnSave)
            outState.putInt(BUNDLE_KEY_ORIGINAL_HASH_CODE, hashCode())
    }

    /**
     * Widened to public so other code can forward results here. The behaviour is the superclass's.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * isChangingConfigurations tells whether this pause is part of a recreate. It is stored before
     * super runs.
     */
    override fun onPause() {
        isRunning = false
        isChangingConfig = isChangingConfigurations
        applicationContext?.let { ThemeUtils.updateResources(it) }
        super.onPause()
    }

    /**
     * Final, so subclasses cannot skip the context hook or the resource update, both of which run
     * before super.
     */
    final override fun onRestart() {
        Config.contextHook?.onActivityRestart(this)
        ThemeUtils.updateResources(this)
        super.onRestart()
    }

    override fun onStart() {
        super.onStart()
        // Start clears the configuration-change mark that onPause or onStop may have set.
        isChangingConfig = false
        isRunning = true
    }

    override fun onStop() {
        isRunning = false
        isChangingConfig = isChangingConfigurations
        super.onStop()
    }

    override fun onDestroy() {
        isRunning = false
        // The owned dialog is dismissed before the window goes away.
        dismissDialog()
        super.onDestroy()
    }

    /**
     * Toolbar up navigation goes through the same handling as the back key. It always returns
     * false.
     */
    final override fun onSupportNavigateUp(): Boolean {
        if (!blocked)
            handleBackPress()

        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (getMenuRes() != 0)
            menuInflater.inflate(getMenuRes(), menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Tints on every prepare, so icons added after inflation also get the toolbar color.
        AppUtils.tintMenuIcons(menu, getToolbarColor())
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Any throwable from key dispatch is reported, and the event counts as unhandled instead of
     * ending the activity.
     */
    final override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return try {
            super.dispatchKeyEvent(event)
        } catch (e: Throwable) {
            Logger2.report(e)
            false
        }
    }

    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This step only hides the keyboard and never consumes the event. Its errors are logged so
        // the normal dispatch below still runs.
        try {
            (currentFocus as? EditText)?.let { edit ->
                if (shouldHandleTouchOutside(edit)) {
                    val scrcoords = IntArray(2)
                    edit.getLocationOnScreen(scrcoords)

                    val offset = scrcoords[0]

                    // Converts the raw screen position into the EditText's parent coordinates. For
                    // example, with the EditText at screen x 100 and left 20, a rawX of 90 gives
                    // 10, which is left of 20 and so counts as outside.
                    val x = ev.rawX + edit.left - offset
                    val y = ev.rawY + edit.top - scrcoords[1]

                    // Only the release of a touch outside the EditText's bounds acts. Presses and
                    // moves are ignored.
                    if (ev.action == MotionEvent.ACTION_UP && (x < edit.left || x >= edit.right || y < edit.top || y > edit.bottom)) {
                        ThemeUtils.hideViewKeyboard(edit)

                        if (isFocusClearingAllowed(edit))
                            edit.clearFocus()
                    }
                }
            }
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        return try {
            // While blocked, touches are swallowed and true is returned without dispatching. A
            // dispatch that throws is also reported as consumed.
            blocked || super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            Logger2.log(e, 6)
            true
        }
    }

    /**
     * Wraps the AppCompat delegate once and caches it in contextWrappingDelegate, so each call
     * returns the same wrapper.
     */
    final override fun getDelegate(): AppCompatDelegate {
        var delegate = contextWrappingDelegate

        if (delegate == null) {
            delegate = BaseContextWrappingDelegate(super.getDelegate())
            contextWrappingDelegate = delegate
        }

        return delegate
    }

    /**
     * Runs in onCreate after the window features are requested and before setContentView.
     * Exceptions from it are only logged.
     */
    open fun onCreateWindow() {
        // Override if needed
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeUtils.refreshResources(this)

        isTablet = resources.getBoolean(BooleanRes.is_tablet)
        isLargeTablet = resources.getBoolean(BooleanRes.is_large_tablet)

        // Portrait is requested before super.onCreate, on phones only, when the force flag is set.
        if (!isTablet && isForcePortraitOnPhone())
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

        super.onCreate(savedInstanceState)

        // Starts from the restored count, so the first back-stack change compares against the
        // entries that already exist.
        backStackCount = supportFragmentManager.backStackEntryCount

        applyNeutralThemeOverlay(null)

        try {
            // Window features must be requested before setContentView, which is why this block
            // comes before inflation.
            supportRequestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
            supportRequestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)

            if (ThemeUtils.isChromeOs(this)) {
                window.clearFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }

            onCreateWindow()
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        ThemeUtils.updateResources(this)

        // Replaces the intent extras with the whole saved bundle. Later reads from the intent then
        // see the saved values.
        savedInstanceState?.let(intent::replaceExtras)

        try {
            // On failure, the report names the layout resource when its id is non-zero, then
            // inflation falls back to the error layout or rethrows.
            setContentView(getLayoutRes())
        } catch (e: Throwable) {
            Logger2.report(Exception("${
                if (getLayoutRes() != 0)
                    "Error inflating layout ${resources.getResourceName(getLayoutRes())}"
                else
                    "Layout 0"
            } for activity ${javaClass.simpleName}", e))

            if (getErrorLayoutRes() != 0) {
                setContentView(getErrorLayoutRes())
            } else {
                throw e
            }
        }

        orientation = if (!isTablet && isForcePortraitOnPhone())
            Configuration.ORIENTATION_PORTRAIT
        else
            resources.configuration.orientation

        supportFragmentManager.addOnBackStackChangedListener(this)

        // Missing views leave these fields null. The app-bar listener and the first toolbar
        // refresh then do nothing for that part.
        coordinatorLayout = findViewById<View>(ViewIds.coordinatorLayout) as? CoordinatorLayout
        collapsingToolbar = findViewById<View>(ViewIds.collapsingToolbarLayout) as? CollapsingToolbarLayout
        appBarLayout = findViewById<View>(ViewIds.appBarLayout) as? AppBarLayout
        appBarLayout?.addOnOffsetChangedListener(this)
        refreshToolbarState()

        toolbar = findViewById<View>(ViewIds.toolbar) as? Toolbar
        toolbar?.let { bar ->
            setSupportActionBar(bar)

            // The home button always shows the back arrow, tinted with the toolbar color.
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                setHomeAsUpIndicator(AppUtils.tint(ThemeUtils.getDrawable(DrawableIds.abc_ic_ab_back_material, this@ToolbarActivity), getToolbarColor()))
            }

            // The title view is private in Toolbar, so it is reached by reflection to make it scroll as a marquee
            try {
                val titleField = Toolbar::class.java.getDeclaredField("mTitleTextView")
                titleField.isAccessible = true
                (titleField.get(bar) as? TextView)?.apply {
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // The marquee only scrolls while the view is selected and focused, hence the
                    // focus request and isSelected.
                    requestFocus()
                    setLines(1)
                    maxLines = 1
                    isSelected = true
                    // -1 repeats the marquee without end.
                    marqueeRepeatLimit = -1

                    // Picks the app font that matches the current typeface's bold and italic
                    // style. With no typeface, the default font is used.
                    AppUtils.applyFont(AppUtils.instance, this, typeface?.run {
                        when {
                            isBold && isItalic -> AppUtils.boldItalicFont
                            isBold -> AppUtils.boldFont
                            isItalic -> AppUtils.italicFont
                            else -> AppUtils.defaultFont
                        }
                    } ?: AppUtils.defaultFont)

                    val titleTextColor = getTitleTextColor()

                    if (titleTextColor != 0)
                        setTextColor(titleTextColor)

                    titleView = this
                }
            } catch (e: Throwable) {
                // If the reflection fails, the error is logged and titleView stays null.
                Logger2.log(e, 5)
            }
        }

        // Must run before views that read actionBarHeight or progressOffset.
        updateActionBarHeight()

        collapsingToolbar?.findViewById<View>(ViewIds.toolbarScrimTop)?.let { scrim ->
            val initialHeight = scrim.layoutParams.height
            // The insets listener adds the top inset to the height captured once here, so repeated
            // inset passes do not grow the scrim.
            scrimHeight = initialHeight
            run {
                ThemeUtils.setOnApplyWindowInsets(scrim) {
                    layoutParams.height = initialHeight + it.systemWindowInsetTop
                    requestLayout()
                }
            }
        }

        brandingView = findViewById<View>(ViewIds.branding)

        // Saved state takes precedence over the intent. The value is -1 when neither has it.
        index = savedInstanceState?.getInt(BUNDLE_KEY_INDEX, -1)
            ?: intent.getIntExtra(BUNDLE_KEY_INDEX, -1)

        try {
            // Negative stored ids become null through takeIf. A ClassCastException is logged and
            // leaves itemId null, while other throwables propagate.
            itemId = (savedInstanceState?.getLong(BUNDLE_KEY_ITEM, -1L)
                ?: intent.getLongExtra(BUNDLE_KEY_ITEM, -1L)).takeIf { it >= 0 }
        } catch (e: Throwable) {
            if (e is ClassCastException)
                Logger2.log(e, 3)
            else
                throw e
        }

        if (itemId == null)
            itemName = savedInstanceState?.getString(BUNDLE_KEY_ITEM) ?: intent.getStringExtra(BUNDLE_KEY_ITEM)

        text = savedInstanceState?.getString(BUNDLE_KEY_TEXT) ?: intent.getStringExtra(BUNDLE_KEY_TEXT)

        // Keeps the current value only when there is no saved state. A saved bundle without the
        // key yields 0.
        lastRecreateTime = savedInstanceState?.getLong(BUNDLE_KEY_LAST_ACTIVITY_RECREATION_TIME) ?: lastRecreateTime

        originalHashCode = savedInstanceState?.getInt(BUNDLE_KEY_ORIGINAL_HASH_CODE) ?: originalHashCode

        // Restored fragments already exist after super.onCreate, so the tracked screen is looked
        // up again only in that case.
        if (savedInstanceState != null)
            resetCurrentMainScreen()

        // Subclass setup runs after the toolbar and stored fields are ready, and view setup comes
        // before state restore.
        onCreateView(savedInstanceState)
        onRestoreState(savedInstanceState)

        // Uses the same opaque-background test as setLightStatusBar, on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            if (hasOpaqueWindowBackground())
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // The listener is made once. The detach listener is attached alongside it, and an
        // immediate onScrollChanged sets the initial lift state.
        findViewById<View>(ViewIds.liftOnScrollView)?.let {
            if (liftScrollListener == null)
                liftScrollListener = LiftOnScrollListener(this, it)

            it.addOnAttachStateChangeListener(ToolbarDetachListener(this))
            it.viewTreeObserver.addOnScrollChangedListener(liftScrollListener!!)

            liftScrollListener?.onScrollChanged()
        }

        // Set only at the very end, so any work that onCreateView or onRestoreState passes to
        // doWhenRunning waits for onResume.
        isRunning = true
    }

    override fun onResume() {
        super.onResume()

        isRunning = true

        // The held action runs after super.onResume, and all three pending fields are cleared
        // whether or not it ran.
        pendingAction?.get()?.invoke(this)
        pendingAction?.clear()
        pendingAction = null
        pendingActionHolder = null
    }

    override fun onBackPressed() {
        if (!blocked)
            handleBackPress()
    }

    /**
     * The current screen gets the first chance to handle back. The activity's own back press runs
     * only if the screen does not consume it, and nothing thrown from it escapes.
     */
    @CallSuper
    open fun handleBackPress() {
        blockUiBriefly()

        if (!tryPopScreen()) {
            try {
                super.onBackPressed()
            } catch (e: Throwable) {
                try {
                    if (e is IllegalStateException)
                        Logger2.log(e, 5)
                    else
                        throw e
                } catch (e: Throwable) {
                    Logger2.log(e, 6)
                }
            }
        }
    }

    @CallSuper
    open fun tryPopScreen(): Boolean = try {
        getCurrentScreen()?.handleBackPressed() == true
    } catch (e: Throwable) {
        try {
            if (e is IllegalStateException)
                Logger2.log(e, 4)
            else
                throw e
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        false
    }

    /**
     * Runs after every push or pop. It looks up the current screen again and invalidates the menu
     * so the new screen's items are shown.
     */
    override fun onBackStackChanged() {
        resetCurrentMainScreen()

        invalidateOptionsMenu()

        if (this is Search) {
            // Runs one post later so the toolbar children exist. A trailing plain View with
            // MATCH_PARENT width is shrunk to width 0.
            runDelayed(0L) {
                toolbar?.let { group ->
                    val v = if (group.childCount == 0) null else group.getChildAt(group.childCount - 1)
                    if (v != null && v.javaClass == View::class.java && v.layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        v.layoutParams.width = 0
                        v.requestLayout()
                    }
                }
            }
        }

        // Shows the current screen's view again, as appending a screen hides the previous one
        val count = supportFragmentManager.backStackEntryCount

        // A smaller count means a pop. The screen now on top may have been hidden when another
        // screen was appended over it, so it is made visible again.
        if (count < backStackCount)
            getCurrentScreen()?.view?.visibility = View.VISIBLE

        backStackCount = count
    }

    /**
     * Returns true only when some activity handles the intent. An unhandled web-search intent with
     * a query is opened as a web search URL when a viewer exists. That case returns false so the
     * caller does not start the original. Any other failure shows a toast and is reported.
     */
    fun resolveIntent(intent: Intent): Boolean {
        blockUiBriefly()

        if (intent.resolveActivity(packageManager) != null)
            return true

        if (intent.extras != null && TextUtils.equals(intent.action, Intent.ACTION_WEB_SEARCH)) {
            val query = intent.extras!!.getString(SearchManager.QUERY, null)

            if (query != null) {
                val webSearch = Intent(Intent.ACTION_VIEW, AppUtils.parseUri("https://www.google.com/search?q=$query"))

                if (webSearch.resolveActivity(packageManager) != null) {
                    startActivity(webSearch)
                    return false
                }
            }
        }

        showToastRes(this, StringIds.unsupported_operation)
        Logger2.report(ActivityNotFoundException(intent.toString()))
        return false
    }

    final override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        var ctx: Context = super.createConfigurationContext(overrideConfiguration)

        // The context hook may swap in another context for the configuration. Without a hook, the
        // superclass context is returned.
        Config.contextHook?.localeContext(ctx)?.let { ctx = it }

        return ctx
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        configChanged = true

        // Read before super updates the resources, so it still holds the previous uiMode for the
        // comparison below.
        val oldUiMode = resources.configuration.uiMode

        Config.contextHook?.onContextAttached(this)
        ThemeUtils.updateResources(this)
        super.onConfigurationChanged(newConfig)
        // Applies the same forced-portrait rule as onCreate, on phones only.
        orientation = if (isTablet || !isForcePortraitOnPhone()) newConfig.orientation else Configuration.ORIENTATION_PORTRAIT
        refreshToolbarState()
        updateActionBarHeight()

        if (newConfig.uiMode != oldUiMode &&
            AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            runDelayed(0L) { onNightModeChanged() }
    }

    /**
     * All five start paths share this shape. They hide the main progress view on the landing
     * screen, check resolveIntent, and turn a launch failure into a toast.
     */
    override fun startActivity(intent: Intent) {
        if (isLandingScreen())
            setProgressVisibility(View.GONE)

        if (resolveIntent(intent)) {
            try {
                super.startActivity(intent)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                showToastRes(this, StringIds.unsupported_operation)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (isLandingScreen())
            setProgressVisibility(View.GONE)

        if (resolveIntent(intent)) {
            try {
                super.startActivityForResult(intent, requestCode, options)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                showToastRes(this, StringIds.unsupported_operation)
            }
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (isLandingScreen())
            setProgressVisibility(View.GONE)

        if (resolveIntent(intent)) {
            try {
                super.startActivityForResult(intent, requestCode)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                showToastRes(this, StringIds.unsupported_operation)
            }
        }
    }

    override fun startActivityFromChild(child: Activity, intent: Intent, requestCode: Int, options: Bundle?) {
        if (isLandingScreen())
            setProgressVisibility(View.GONE)

        if (resolveIntent(intent)) {
            try {
                super.startActivityFromChild(child, intent, requestCode, options)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                showToastRes(this, StringIds.unsupported_operation)
            }
        }
    }

    override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int, options: Bundle?) {
        if (isLandingScreen())
            setProgressVisibility(View.GONE)

        if (resolveIntent(intent)) {
            try {
                super.startActivityFromFragment(fragment, intent, requestCode, options)
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                showToastRes(this, StringIds.unsupported_operation)
            }
        }
    }

    /** Sets the views of the layout up, at the end of onCreate and before [onRestoreState]. */
    open fun onCreateView(savedInstanceState: Bundle?) {
        // Override if needed
    }

    /**
     * Runs right after onCreateView, with null on a fresh start.
     */
    open fun onRestoreState(savedInstanceState: Bundle?) {
        // Override if needed
    }

    @CallSuper
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Stores the offset, then forwards it to the current screen, if any.
        this.verticalOffset = verticalOffset
        getCurrentScreen()?.onOffsetChanged(appBarLayout, verticalOffset)
    }

    @CallSuper
    open fun setAppBarExpanded(expanded: Boolean) {
        appBarLayout?.setExpanded(expanded)
    }

    open fun setAppBarSelected(selected: Boolean) {
        appBarLayout?.isSelected = selected
    }

    fun onEventMainThread(forceNextRecreate: ForceRecreateEvent) {
        lastRecreateTime = 0L
    }

    open fun getCurrentScreen(): ScreenFragment? = currentScreen

    /**
     * Clears the field first so a screen that is no longer active is never kept. It picks the last
     * tracked, active screen and refreshes the toolbar only when one is found.
     */
    fun resetCurrentMainScreen() {
        currentScreen = null
        currentScreen = supportFragmentManager.getLastScreen { it.isTrackedScreen() && FragmentUtils.isActive(it) }

        if (currentScreen != null)
            refreshToolbarState()
    }

    open fun isLiftOnScroll() = appBarLayout?.isLiftOnScroll == true

    fun hasToolbar() = toolbar != null

    /** Whether the app bar lifts itself on scroll, so lists leave its elevation alone. */
    fun isElevationDelegated() = isLiftOnScroll()

    /** Lists raise the toolbar on scroll only when there is one and the app bar does not lift itself. */
    open fun isToolbarElevationEnabled(): Boolean = hasToolbar() && !isElevationDelegated()

    /** The app bar (the toolbar when there is none) is hidden with GONE. */
    open fun setToolbarHidden(hidden: Boolean) {
        (appBarLayout ?: toolbar)?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * Also true when neither the app bar nor the toolbar exists, since null is not VISIBLE.
     */
    fun isToolbarHidden(): Boolean = (appBarLayout ?: toolbar)?.visibility != View.VISIBLE

    fun setToolbarElevated(elevated: Boolean) {
        // Elevation is set on the app bar only. Without an app bar, nothing changes.
        appBarLayout?.elevation = if (elevated) ThemeUtils.shadowElevation() else 0f
    }

    fun elevateToolbar() = setToolbarElevated(true)

    fun onEventMainThread(event: AppEvent) {
        // Does nothing when no session callbacks are set.
        Config.sessionCallbacks?.onEvent(event, this)
    }

    open fun onEventMainThread(locale: Locale) {
        val config = resources.configuration
        // Changes the live configuration object's locale, then recreates at most once per 10000 ms
        // after lastRecreateTime, and never once the activity is destroyed.
        config.setLocale(locale)

        if (!isDestroyed && System.currentTimeMillis() - lastRecreateTime > 10000L)
            ActivityCompat.recreate(this)
    }

    fun isForcePortraitOnPhone(): Boolean = resources.getBoolean(BooleanRes.force_portrait_on_phone)

    fun updateActionBarHeight() {
        val typedValue = TypedValue()

        // If the attribute does not resolve, the shared height keeps its previous value.
        if (theme.resolveAttribute(AttrIds.actionBarSize, typedValue, true))
            actionBarHeight = resources.getDimensionPixelSize(typedValue.resourceId)
    }

    /**
     * Starts a new task for the package's launch activity, or for this activity when there is
     * none, then ends the process with code 0. No code after this call runs.
     */
    fun restartApp() {
        val context: Context = applicationContext
        val launchIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        val component: ComponentName = launchIntent?.component ?: componentName
        context.startActivity(Intent.makeRestartActivityTask(component))

        exitProcess(0)
    }

    open fun setProgressVisibility(visibility: Int) {
        // Stored so the property getter can report it when the layout has no main progress view.
        progressVisibility = visibility
        val mainProgress = findViewById<View>(ViewIds.progressMain)

        if (mainProgress != null) {
            mainProgress.setVisibilityAnimated(visibility)

            val group = brandingView as? ViewGroup

            // While progress is VISIBLE, image children and text children whose trimmed text is
            // longer than 4 characters become INVISIBLE, keeping their space. They become VISIBLE
            // for any other value. For example, a 2-character label is never touched.
            for (i in 0 until (group?.childCount ?: 0)) {
                val child = group!!.getChildAt(i)

                if (child != mainProgress &&
                    (child is ImageView || (child is TextView && child.trimmedText().length > 4))
                ) {
                    child.visibility = if (visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
                }
            }
        }
    }

    @CallSuper
    open fun show(@IdRes container: Int, screen: ScreenFragment, transition: Transition?, addToBackStack: Boolean, append: Boolean, isScreen: Boolean) {
        doWhenRunning {
            blockUiBriefly()

            val ft = supportFragmentManager.beginTransaction()
            transition?.applyAnimation(ft)

            val tag =
                if (isScreen)
                    screen.createChildTag(supportFragmentManager)
                else
                    null

            // Appending hides the current screen's view and adds the new one on top. Otherwise the
            // container's content is replaced.
            if (append) {
                getCurrentScreen()?.view?.visibility = View.GONE
                ft.add(container, screen, tag)
            } else {
                ft.replace(container, screen, tag)
            }

            if (addToBackStack)
                ft.addToBackStack(tag)

            try {
                ft.commit()

                // Every commit after the first is executed at once, so currentScreen and the
                // toolbar refresh see the new fragment.
                if (hasCommittedTransaction)
                    supportFragmentManager.executePendingTransactions()

                // Only tracked screens become current. Other fragments leave the toolbar state
                // alone.
                if (screen.isTrackedScreen()) {
                    currentScreen = screen
                    refreshToolbarState()
                }
            } catch (e: Throwable) {
                // Argument and state errors from committing are logged. Anything else propagates.
                if (e is IllegalArgumentException || e is IllegalStateException) {
                    Logger2.log(e, 6)
                } else {
                    throw e
                }
            }

            // Set even when the commit failed, so later transactions are always executed at once.
            hasCommittedTransaction = true
        }
    }

    /**
     * Looks for tags of the form name_0, name_1 and so on, and stops at the first missing index.
     * For example, with name_0 and name_1 present, it checks 0, 1 and 2 and then stops. The back
     * stack is popped to the first tagged entry found, and all found fragments are removed in one
     * commitNow.
     */
    fun remove(screen: Screen) {
        doWhenRunning {
            val ft = supportFragmentManager.beginTransaction()
            var i = 0
            var firstFragmentWithStackFound = false
            var transactionApplied = false

            while (true) {
                val tag = "${screen.name}_${i++}"
                val fragment = supportFragmentManager.findFragmentByTag(tag) ?: break

                if (!firstFragmentWithStackFound) {
                    val fragmentInStack = (0 until supportFragmentManager.backStackEntryCount)
                        .firstOrNull { index -> supportFragmentManager.getBackStackEntryAt(index).name == tag }

                    if (fragmentInStack != null) {
                        popBackStackSafely(supportFragmentManager, tag)
                        firstFragmentWithStackFound = true
                    }
                }

                ft.remove(fragment)
                transactionApplied = true
            }

            if (transactionApplied) {
                try {
                    ft.commitNow()
                } catch (e: Throwable) {
                    if (e is IllegalStateException)
                        Logger2.log(e, 5)
                    else
                        throw e
                }
            }
        }
    }

    fun remove(fragment: ScreenFragment) {
        doWhenRunning {
            try {
                // Committed asynchronously. Only an IllegalStateException is logged, and others
                // propagate.
                supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            } catch (e: Throwable) {
                if (e is IllegalStateException)
                    Logger2.log(e, 6)
                else
                    throw e
            }
        }
    }

    /**
     * Defaults to replace, without back stack or transition, as a tracked screen.
     */
    open fun showFragment(fragment: ScreenFragment, @IdRes container: Int, transition: Transition? = null, addToBackStack: Boolean = false, append: Boolean = false, isScreen: Boolean = true) {
        show(container, fragment, transition, addToBackStack, append, isScreen)
    }

    fun showScreen(screen: FragmentScreen, @IdRes container: Int, transition: Transition? = null, addToBackStack: Boolean = false, isScreen: Boolean = true) {
        // Always replaces, never appends.
        show(container, screen.create(), transition, addToBackStack, false, isScreen)
    }

    fun setMarqueeSubtitle(formatted: CharSequence?) {
        toolbar?.let {
            it.subtitle = formatted

            // The subtitle view is private in Toolbar, so it is reached by reflection to make it scroll as a marquee
            val subtitleField = Toolbar::class.java.getDeclaredField("mSubtitleTextView")
            // The subtitle is made a single line and scrolls endlessly once selected, like the
            // title. It is not given focus.
            subtitleField.isAccessible = true
            (subtitleField.get(it) as? TextView)?.apply {
                ellipsize = TextUtils.TruncateAt.MARQUEE
                setLines(1)
                maxLines = 1
                isSelected = true
                marqueeRepeatLimit = -1

                AppUtils.applyFont(AppUtils.instance, this, typeface?.run {
                    when {
                        isBold && isItalic -> AppUtils.boldItalicFont
                        isBold -> AppUtils.boldFont
                        isItalic -> AppUtils.italicFont
                        else -> AppUtils.defaultFont
                    }
                } ?: AppUtils.defaultFont)
            }
        }
    }

    /**
     * Without multiple instances, the dialog is shown only if no fragment already has its screen
     * tag, and it is shown with that tag. With multiple instances, it is shown untagged every
     * time. The check runs at call time, before any deferral.
     */
    fun show(dialog: DialogScreenFragment, allowMultipleInstances: Boolean) {
        val tag = dialogTag(dialog.screenName)

        if (allowMultipleInstances || supportFragmentManager.findFragmentByTag(tag) == null) {
            doWhenRunning {
                try {
                    dialog.show(supportFragmentManager, if (allowMultipleInstances) null else tag)
                } catch (e: Throwable) {
                    if (e is IllegalArgumentException || e is IllegalStateException) {
                        Logger2.log(e, 6)
                    } else {
                        throw e
                    }
                }
            }
        }
    }

    fun showDialog(item: ActionItem) {
        show(item.create(), false)
    }

    /** Same as [show]. */
    fun showDialog(dialog: DialogScreenFragment, allowMultipleInstances: Boolean) = show(dialog, allowMultipleInstances)

    /** Shows [fragment] (one instance at a time); one that is not [cancellable] closes only by its own buttons. */
    fun showDialogFragment(fragment: DialogScreenFragment, cancellable: Boolean = true) {
        // Sets the flag before showing, so it applies from the first frame.
        fragment.isCancelable = cancellable
        show(fragment, false)
    }

    /**
     * Reuses the owned dialog when its progress bar mode matches indeterminate, or when it has no
     * bar and an indeterminate one is requested. For example, an indeterminate dialog asked to
     * become determinate is dismissed and a new one is built.
     */
    fun showProgressDialog(message: String?, heading: String? = null, indeterminate: Boolean = true) {
        val progress = dialog?.findViewById<View>(android.R.id.progress) as? ProgressBar

        if (dialog != null && (progress?.let { it.isIndeterminate == indeterminate } ?: indeterminate)) {
            try {
                dialog!!.apply {
                    setProgressHeading(heading)
                    setProgressMessage(message)
                    showSafely()
                }
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        } else {
            dismissDialog()
            dialog = (this as Context).showProgressDialog(message, heading, indeterminate)
        }
    }

    /**
     * Matches showProgressDialog, but takes string resources, and a null resource clears its text.
     * Before a replacement, the dismiss listener is removed so it does not fire for the swap.
     */
    fun showOrUpdateProgress(
        @StringRes messageRes: Int? = null,
        @StringRes headingRes: Int? = null,
        indeterminate: Boolean = true
    ) {
        val progress = dialog?.findViewById<View>(android.R.id.progress) as? ProgressBar

        if (dialog != null && (progress?.let { it.isIndeterminate == indeterminate } ?: indeterminate)) {
            try {
                dialog!!.apply {
                    if (headingRes != null) setProgressHeading(headingRes) else setProgressHeading(null as String?)
                    if (messageRes != null) {
                        (findViewById<View>(ViewIds.tvProgressMessage) as? TextView)?.apply {
                            setText(messageRes)
                            visibility = View.VISIBLE
                        }
                    } else {
                        setProgressMessage(null)
                    }
                    showSafely()
                }
            } catch (e: Throwable) {
                Logger2.log(e, 6)
            }
        } else {
            if (isDialogShowing()) {
                dialog?.setOnDismissListener(null)
                dismissDialog()
            }

            dialog = showProgressDialogRes(messageRes, headingRes, indeterminate)
        }
    }

    /**
     * Returns null when there is no anchor or when show throws. Otherwise it returns the shown
     * snackbar, now tracked in snackbarRef.
     */
    fun showSnackbar(
        title: String,
        duration: Int = Snackbar.LENGTH_LONG,
        @ColorInt color: Int? = null,
        action: String? = null,
        callback: (() -> Unit)? = null
    ): Snackbar? {
        val v = getSnackbarAnchorView() ?: return null

        return Snackbar.make(v, title, duration).apply {
            val textColor = if (color != null && ThemeUtils.isDarkColor(color)) Color.BLACK else Color.WHITE
            setTextColor(textColor)

            if (action != null) {
                setAction(action) {
                    callback?.invoke()
                }
                setActionTextColor(textColor)
            }

            // Inside a coordinator, the snackbar is pinned to the start and bottom edges.
            if (v is CoordinatorLayout)
                (view.layoutParams as CoordinatorLayout.LayoutParams).gravity = Gravity.START or Gravity.BOTTOM

            val flags = window?.attributes?.flags ?: 0

            // Up to API 29 a translucent navigation bar is kept clear of the snackbar through its margin or padding
            if (flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0 && Build.VERSION.SDK_INT <= 29) {
                // Runs only with a translucent navigation bar on API 29 or lower, and measures
                // where the anchor ends on screen.
                val anchorPosition = IntArray(2)
                v.getLocationOnScreen(anchorPosition)
                val anchorBottom = anchorPosition[1] + v.height

                val parent = v.parent as? View
                val parentBottom = if (parent != null) {
                    val parentPosition = IntArray(2)
                    parent.getLocationOnScreen(parentPosition)
                    parentPosition[1] + parent.height
                } else 0

                // When the anchor ends above its parent's bottom, the bottom margin captured once
                // is reduced by the bottom inset on each insets pass.
                if (anchorBottom < parentBottom) {
                    val initialMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin

                    if (initialMargin != null) {
                        run {
                            ThemeUtils.setOnApplyWindowInsets(view) {
                                (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = initialMargin - it.systemWindowInsetBottom
                                requestLayout()
                            }
                        }
                    }
                } else {
                    // Otherwise, padding is added only on the sides where the anchor meets the
                    // decor view's edge. For example, a full-width anchor gets both side insets.
                    window?.decorView?.let { decorView ->
                        val decorPosition = IntArray(2)
                        decorView.getLocationOnScreen(decorPosition)
                        val decorViewLeft = decorPosition[0]
                        val decorViewRight = decorView.width + decorViewLeft
                        val decorViewBottom = decorPosition[1] + decorView.height

                        val initialBottomPadding = view.paddingTop
                        val initialLeftPadding = view.paddingLeft
                        val initialRightPadding = view.paddingRight

                        run {
                            ThemeUtils.setOnApplyWindowInsets(view) {
                                if (anchorBottom == decorViewBottom)
                                    Logger2.setPaddingBottom(initialBottomPadding + it.systemWindowInsetBottom, view)

                                if (anchorPosition[0] == decorViewLeft)
                                    Logger2.setPaddingLeft(initialLeftPadding + it.systemWindowInsetLeft, view)

                                if (anchorPosition[0] + v.width == decorViewRight)
                                    Logger2.setPaddingRight(initialRightPadding + it.systemWindowInsetRight, view)
                            }
                        }
                    }
                }

                // Requests insets now so the listeners set above run before the snackbar is laid
                // out.
                view.requestApplyInsets()
            }

            (view.findViewById<View>(com.google.android.material.R.id.snackbar_action) as? TextView)?.apply {
                contentDescription = "button.action"
            }

            (view.findViewById<View>(com.google.android.material.R.id.snackbar_text) as? TextView)?.apply {
                // Allows up to ten lines of message text.
                maxLines = 10
            }

            if (color != null)
                view.setBackgroundColor(color)

            try {
                show()
                // The reference is set only after show succeeds, and the callback then clears it
                // on dismissal.
                snackbarRef = WeakReference(this)

                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(snackbar: Snackbar?, event: Int) {
                        // The callback removes itself, so one snackbar never keeps a stale
                        // listener.
                        snackbar?.removeCallback(this)
                        if (snackbarRef?.get() == snackbar)
                            snackbarRef = null
                    }
                })
            } catch (e: Throwable) {
                Logger2.log(e, 6)
                return null
            }
        }
    }

    open fun showSnackbarWithAction(
            @StringRes titleRes: Int,
            duration: Int = Snackbar.LENGTH_LONG,
            @ColorInt color: Int? = null,
            @StringRes actionRes: Int? = null): Snackbar? {
        val title = ThemeUtils.getString(titleRes)
        // No callback is passed, so tapping the action does nothing beyond what Snackbar does on
        // its own.
        return showSnackbar(title, duration, color, actionRes?.let(ThemeUtils::getString), null)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // Regaining focus marks the activity as running and refreshes the toolbar. Losing focus
        // changes nothing.
        if (hasFocus) {
            isRunning = true
            refreshToolbarState()
        }
    }


}
