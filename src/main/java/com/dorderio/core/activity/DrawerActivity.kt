/*
 * Hosts screens in a side navigation drawer, keeping the checked menu entry, the selected
 * navigation item and the root screen fragment in step. Selections from the drawer, events,
 * intents and back presses all go through openItem or selectItem; these check interception, create
 * the item's screen and hand it to showFragment. onCreate must run initDrawer before setupContent
 * and before the first item is opened, since both depend on the drawer views and the drawerItems
 * map. Menu taps made while the activity is not running are queued and replayed in onStart. The
 * back stack, window insets and a one-time first-run drawer opening all adjust the toolbar,
 * branding and indicator state.
 */
package com.dorderio.core.activity

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.util.forEach
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.popBackStack
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getLastScreen
import com.google.android.material.navigation.NavigationView
import com.dorderio.certificates.R
import com.dorderio.core.util.log
import com.dorderio.core.util.logError

import helpers.setPaddingTop as setTopPadding
import com.dorderio.core.util.stackTraceOf
import util.NavItem
import util.findIn
import app.util.Prefs
import util.ScreenListener
import app.util.ThemeUtils

/**
 * Activity with side navigation
 */
abstract class DrawerActivity : ToolbarActivity(), NavigationView.OnNavigationItemSelectedListener {
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Each listener is told to refresh at the end of every updateNavigationUi call.
     */
    val screenListeners = SparseArray<ScreenListener>()

    internal lateinit var navigationDrawer: NavigationView

    internal lateinit var drawerLayout: DrawerLayout

    internal lateinit var drawerToggle: ActionBarDrawerToggle

    /**
     * Keyed by menuItemId and filled in initDrawer; selectItem refuses any menu item with no entry
     * here.
     */
    internal val drawerItems = SparseArray<NavItem>()

    /**
     * Holds a tap made while the activity was not running; onStart passes it to selectItem, which
     * clears it once it runs.
     */
    internal var pendingMenuItem: MenuItem? = null

    /**
     * selectedMenuItem is the checked drawer entry and selectedItem its navigation item;
     * selectItem and the restore path in onCreate always update both together.
     */
    internal var selectedMenuItem: MenuItem? = null
    internal var selectedItem: NavItem? = null

    /**
     * The root screen of the selected item; it counts as the current screen only while the back
     * stack is empty.
     */
    internal var currentFragment: ScreenFragment? = null

    /**
     * drawerLearned mirrors the stored preference read in onCreate. openDrawerOnStart makes the
     * next window focus open the drawer and is cleared when that opening completes.
     */
    var drawerLearned = false
    var openDrawerOnStart = false

    /** Navigation UI is refreshed once more when the options menu is first created */
    var isFirstOptionsMenu = true

    /**
     * With screens stacked above the root, the top one comes from the superclass instead of the
     * root fragment.
     */
    final override fun getCurrentScreen(): ScreenFragment? =
            if (currentFragment != null && supportFragmentManager.backStackEntryCount == 0)
                currentFragment
            else
                super.getCurrentScreen()

    /**
     * At the root, branding shows only for a pageable root screen when navigation is enabled.
     * Otherwise the title comes from the checked menu item. Above the root, it depends on the top
     * screen. Example: empty back stack, branding present, pageable root, navigation enabled gives
     * VISIBLE branding, an INVISIBLE title view and an enabled collapsing title.
     */
    open fun updateNavigationUi(force: Boolean) {
        val currentScreen = getCurrentScreen()
        val fadeOrGoneIndicator = (
                if (supportFragmentManager.backStackEntryCount == 0) {
                    if (brandingView == null || currentFragment == null || currentFragment?.isPageable() != true) {
                        // A null or empty menu title leaves the current activity title as it is.
                        val actionTitle = selectedMenuItem?.title

                        if (actionTitle != null && actionTitle.isNotEmpty())
                            title = actionTitle

                        View.GONE
                    } else if (isNavigationEnabled) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                } else if (brandingView == null) {
                    View.GONE
                } else {
                    if (currentScreen != null && currentScreen.isPageable() && isNavigationEnabled)
                        View.VISIBLE
                    else
                        View.GONE
                }
            )

        brandingView?.visibility = fadeOrGoneIndicator

        titleView?.visibility =
            if (fadeOrGoneIndicator != View.VISIBLE)
                View.VISIBLE
            else
                View.INVISIBLE

        collapsingToolbar?.isTitleEnabled =
            if (fadeOrGoneIndicator != View.VISIBLE)
                false
            else
                true

        // Runs after the visibilities are set so the toolbar sees the new state.
        refreshToolbarState()

        screenListeners.forEach { _, listener ->
            selectedItem!!
            listener.onUpdateNavigation()
        }
    }

    /**
     * Returns false for a null item, a queued tap (not running), an unknown id or an intercepted
     * item, and true otherwise. That includes a reselected item that needs no switch.
     */
    fun selectItem(item: MenuItem?, anchor: Point?, ignoreInterception: Boolean = false): Boolean {
        if (item == null)
            return false

        if (!isRunning) {
            pendingMenuItem = item
            return false
        }

        // The tap is handled now, so no replay is needed in onStart.
        pendingMenuItem = null

        val drawerItem = drawerItems[item.itemId] ?: return false

        // The drawer closes before interception, so an intercepting item still dismisses it.
        closeDrawerIfOpen()

        if (!ignoreInterception) {
            // An exception from shouldInterceptItem is logged and treated as no interception, so
            // selection goes on.
            try {
                if (shouldInterceptItem(drawerItem, anchor))
                    return false
            } catch (e: Throwable) {
                logError(e, 5)
            }
        }

        // The screen is created before the switch check, so create() runs even when nothing is
        // shown.
        val fragment = drawerItem.screen.create()

        // Switching happens when nothing is selected, when screens are stacked above the root, or
        // for a different item. Example: the same item at an empty back stack shows nothing and
        // still returns true.
        if (isRunning && (selectedItem == null ||
                        this.supportFragmentManager.backStackEntryCount > 0 || selectedItem != drawerItem)) {
            toolbar?.collapseActionView()

            selectedItem = drawerItem
            currentFragment = fragment

            if (item != selectedMenuItem) {
                selectedMenuItem?.isChecked = false
                selectedMenuItem = item
                item.isChecked = true
            }

            // currentFragment is already the new screen here, so the UI refresh reads the new
            // root.
            updateNavigationUi(false)

            showFragment(currentFragment!!)
        }

        return true
    }

    /**
     * Opening the already-selected item pops back toward its root when screens are stacked. With
     * exactly one entry this goes through handleBackPress, otherwise through popBackStack().
     * The method then returns false. A different item is routed through its menu item to
     * selectItem.
     */
    fun openItem(item: NavItem, anchor: Point?): Boolean {
        // Here interception is checked without the catch used in selectItem, so its exceptions
        // propagate.
        if (this.selectedItem == item) {
            if (!shouldInterceptItem(item, anchor) && this.supportFragmentManager.backStackEntryCount > 0) {
                closeDrawerIfOpen()

                currentFragment!!

                if (this.supportFragmentManager.backStackEntryCount == 1) {
                    handleBackPress()
                } else {
                    // Popping up to and including the first entry leaves only the root screen.
                    supportFragmentManager.popBackStack(supportFragmentManager.getBackStackEntryAt(0).id,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }
            }

            return false
        } else {
            // If the menu has no item with that id, findItem returns null and selectItem returns
            // false.
            return selectItem(navigationDrawer.menu.findItem(item.menuItemId), anchor, false)
        }
    }

    /**
     * Returning true stops the selection before any screen is created or shown.
     */
    abstract fun shouldInterceptItem(item: NavItem, anchor: Point?): Boolean

    /**
     * Receives the new root screen after selectedItem, currentFragment and the checked menu item
     * are updated.
     */
    abstract fun showFragment(fragment: ScreenFragment)

    fun onEventMainThread(item: NavItem) {
        // getCenterPoint() serves as the anchor passed on to interception.
        openItem(item, getCenterPoint())
    }

    fun initDrawer() {
        // Every configured item is keyed by its menu id. A later item with the same id replaces an
        // earlier one.
        for (drawerItem in Config.drawerItems)
            drawerItems.put(drawerItem.menuItemId, drawerItem)

        navigationDrawer = findViewById(R.id.navigationView)!!

        drawerLayout = findViewById(R.id.drawerLayout)!!

        navigationDrawer.setNavigationItemSelectedListener(this)

        updateMenuTitles()

        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, toolbar, openDrawerDescRes, closeDrawerDescRes) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                // Falls back to "DrawerActivity" as the reported name when there is no current
                // screen.
                Config.sessionCallbacks?.onScreenShown(this@DrawerActivity,
                    getCurrentScreen()?.screenName ?: "DrawerActivity")

                afterDrawerClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                // The first opening caused by openDrawerOnStart stores the learned flag, so later
                // launches do not auto-open the drawer.
                if (openDrawerOnStart && drawerView is NavigationView) {
                    openDrawerOnStart = false

                    if (!drawerLearned) {
                        drawerLearned = true
                        Prefs.putBoolean(Prefs.getPreferences(null), ThemeUtils.getString(R.string.key_learned_drawer), true)
                    }
                }

                if (this@DrawerActivity !is MainActivity)
                    setAppBarExpanded(true)

                // While the drawer is open, its view class name is reported as the shown screen.
                Config.sessionCallbacks?.onScreenShown(this@DrawerActivity, drawerView::class.java.simpleName)

                afterDrawerOpened(drawerView)
            }
        }

        // When the drawer indicator is disabled, the toolbar navigation button acts as back.
        drawerToggle.setToolbarNavigationClickListener { onBackPressed() }

        drawerLayout.addDrawerListener(drawerToggle)

        try {
            // Hidden until insets show a bottom inset. A NoSuchFieldError is only logged; any
            // other error is rethrown.
            navigationDrawer.menu.findItem(R.id.padding)?.isVisible = false
        } catch (e: Throwable) {
            if (e is NoSuchFieldError) {
                log(3, stackTraceOf(e))
            } else {
                throw e
            }
        }

        // Captured once so every insets pass adds the inset to the original padding. Example: base
        // 16 with a top inset of 24 gives 40 each time, never 64.
        val headerPaddingTop =
            (drawerHeaderView.findViewById<View>(R.id.vgDrawerHeaderBackground) as? ViewGroup)?.getChildAt(0)?.paddingTop

        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout) { v, insets ->
            (v as DrawerLayout).setChildInsets(insets.toWindowInsets(), insets.systemWindowInsetTop > 0)

            try {
                // The padding entry shows only when there is a bottom system inset.
                navigationDrawer.menu.findItem(R.id.padding)?.isVisible = insets.systemWindowInsetBottom > 0
            } catch (e: Throwable) {
                if (e is NoSuchFieldError) {
                    log(3, stackTraceOf(e))
                } else {
                    throw e
                }
            }

            if (headerPaddingTop != null) {
                (drawerHeaderView.findViewById<View>(R.id.vgDrawerHeaderBackground) as? ViewGroup)?.getChildAt(0)?.let {
                    setTopPadding(insets.systemWindowInsetTop + headerPaddingTop, it)
                }
            }

            onWindowInsetsChanged(insets.systemWindowInsetTop, insets.systemWindowInsetBottom)

            // The insets are returned unchanged, so the listener does not consume them.
            insets
        }
    }

    /**
     * These two resources are passed to ActionBarDrawerToggle as its open and close descriptions.
     */
    open val openDrawerDescRes: Int
        get() = android.R.string.yes

    open val closeDrawerDescRes: Int
        get() = android.R.string.no

    /**
     * A nonzero titleId is formatted with the full app name. Otherwise an existing title
     * containing '%' is used as the format string, so "About %s" becomes "About " followed by the
     * app name. A failing item is logged and the loop goes on.
     */
    open fun updateMenuTitles() {
        val appName = ThemeUtils.getString(R.string.app_name_full)

        Config.drawerItems.forEach {
            try {
                findMenuItem(it)?.apply {
                    if (it.titleId != 0)
                        title = ThemeUtils.formatString(it.titleId, appName)
                    else if (title.toString().contains('%'))
                        title = String.format(title.toString(), appName)
                }
            } catch (e: Exception) {
                logError(Exception("Could not find drawer menu item ${it.menuItemId}", e))
            }
        }
    }

    /**
     * The fallback opened in onCreate when the intent names no valid item, and by tryPopScreen
     * when the selected item is disabled.
     */
    abstract val defaultDrawerItem: DrawerItem

    /**
     * The hamburger shows only at the root when hasDrawerIndicator is false. When it is true,
     * home-as-up is shown whenever screens are stacked.
     */
    fun updateDrawerIndicator() {
        val forRootFragment = supportFragmentManager.backStackEntryCount == 0
        val indicatorDrawable = hasDrawerIndicator
        drawerToggle.isDrawerIndicatorEnabled = !indicatorDrawable && forRootFragment
        if (indicatorDrawable)
            supportActionBar?.setDisplayHomeAsUpEnabled(!forRootFragment)
    }

    open val hasDrawerIndicator: Boolean
        get() = false

    fun findMenuItem(item: NavItem) = item.findIn(navigationDrawer)

    /**
     * Back handling closes the drawer first, then tries the superclass pop. At an empty stack, a
     * disabled non-default selection opens the default item and returns true. An enabled
     * selection, a null one or the default item returns false, leaving back to the caller.
     */
    final override fun tryPopScreen(): Boolean {
        var result = closeDrawerIfOpen()
        if (!result) result = super.tryPopScreen()
        if (!result) {
            if (supportFragmentManager.backStackEntryCount > 0 || selectedItem == defaultDrawerItem)
                return false

            if (selectedItem?.isEnabled == false) {
                openItem(defaultDrawerItem, getCenterPoint())
            } else {
                return false
            }
        }

        return true
    }

    /**
     * Every back stack change re-evaluates the indicator and the branding for the new top screen.
     */
    override fun onBackStackChanged() {
        super.onBackStackChanged()
        if (this !is MainActivity)
            setAppBarExpanded(true)
        updateDrawerIndicator()
        updateNavigationUi(false)
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The first-run drawer opens only once the window has focus.
        if (hasFocus) {
            if (openDrawerOnStart)
                drawerLayout.openDrawer(GravityCompat.START)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before initDrawer so the drawer callbacks see the stored value.
        drawerLearned = Prefs.getPreferences(null).getBoolean(ThemeUtils.getString(R.string.key_learned_drawer), false)
        initDrawer()

        setupContent()

        // On a fresh start, the intent extra picks the item by its index in Config.drawerItems.
        // An index of -1 or one out of range falls back to the default item. The extra is removed
        // so the same item is not reopened later from the same intent.
        if (savedInstanceState == null) {
            val initialIndex = intent.getIntExtra("extra_drawer_item", -1)
            val item = Config.drawerItems.getOrNull(initialIndex)
            intent.removeExtra("extra_drawer_item")
            openItem(item ?: defaultDrawerItem, null)
        } else {
            // The restored index comes from onSaveInstanceState.
            val drawerItem = Config.drawerItems[savedInstanceState.getInt("drawer_item")]
            val screen = drawerItem.screen
            // A surviving fragment for the same screen is reselected without recreating it.
            // Otherwise openItem creates it again.
            currentFragment = supportFragmentManager.getLastScreen { it.screen == screen }

            if (currentFragment != null) {
                selectedItem = drawerItem
                val menuItem = navigationDrawer.menu.findItem(drawerItem.menuItemId)
                if (menuItem != selectedMenuItem) {
                    selectedMenuItem?.isChecked = false
                    selectedMenuItem = menuItem
                    menuItem.isChecked = true
                }

                updateNavigationUi(true)
            } else {
                openItem(drawerItem, null)
            }
        }

        updateDrawerIndicator()

        // A custom colour is applied to the drawer arrow only when it differs from the theme
        // colorOnPrimary, which falls back to primaryForeground.
        val colorOnPrimary = ThemeUtils.getColorOnPrimary(this).takeIf { color ->
            color != ThemeUtils.getThemeColor(this, R.attr.colorOnPrimary, ThemeUtils.getColor(R.color.primaryForeground, this))
        }
        if (colorOnPrimary != null)
            drawerToggle.drawerArrowDrawable.color = colorOnPrimary

        if (!drawerLearned)
            // Set after the initial item opens. MainActivity never auto-opens the drawer.
            openDrawerOnStart = this !is MainActivity
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        if (selectedItem != null && isFirstOptionsMenu) {
            isFirstOptionsMenu = false
            updateNavigationUi(true)
        }

        return result
    }

    /**
     * The menu key toggles the drawer and is always consumed.
     */
    final override fun onKeyDown(keyCode: Int, event: KeyEvent) = when (keyCode) {
        KeyEvent.KEYCODE_MENU -> {
            if (!closeDrawerIfOpen())
                drawerLayout.openDrawer(GravityCompat.START)
            true
        }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        selectedItem?.apply {
            // Stores the item's index in Config.drawerItems, which onCreate reads back on
            // restore.
            outState.putInt("drawer_item", index)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent ?: return

        // Unlike onCreate, a missing or out-of-range index is ignored here and the extra is left
        // on the intent.
        val initialIndex = intent.getIntExtra("extra_drawer_item", -1)
        val item = Config.drawerItems.getOrNull(initialIndex)

        if (item != null)
            // The item is opened through runDelayed with zero delay rather than inline.
            runDelayed(0L) { openItem(item, null) }
    }

    final override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the toggle's indicator with the drawer's restored open or closed state.
        drawerToggle.syncState()
    }

    override fun onStart() {
        super.onStart()

        // Replays a tap that arrived while the activity was not running.
        pendingMenuItem?.let { selectItem(it, getCenterPoint(), false) }
    }

    /**
     * Called in onCreate after initDrawer and before the initial item is opened.
     */
    abstract fun setupContent()

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle handles the home button first; other items go to the superclass.
        if (drawerToggle.onOptionsItemSelected(item))
            return true

        return super.onOptionsItemSelected(item)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean =
            selectItem(menuItem, getCenterPoint(), false)

    /**
     * Returns true only when the start drawer was open, so callers treat closing it as a handled
     * action.
     */
    fun closeDrawerIfOpen(): Boolean {
        var wasOpen = false

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
            wasOpen = true
        }

        return wasOpen
    }

    /**
     * Only valid after initDrawer has assigned navigationDrawer.
     */
    val drawerHeaderView: View
        get() = navigationDrawer.getHeaderView(0)

    open val isNavigationEnabled: Boolean
        get() = true

    /* Called with the system window insets whenever they are applied to the drawer layout. */
    open fun onWindowInsetsChanged(statusBarHeight: Int, navigationBarHeight: Int) { }

    /**
     * Called after the drawer has finished closing and after the shown screen is reported.
     */
    open fun afterDrawerClosed(drawerView: View) { }

    open fun afterDrawerOpened(drawerView: View) { }
}
