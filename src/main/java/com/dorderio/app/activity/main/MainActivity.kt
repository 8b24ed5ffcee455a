package com.dorderio.app.activity.main

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView
import app.listeners3.CreateLongClickListener
import app.listeners3.IncentiveClickListener
import app.listeners3.MainActionClickListener
import app.listeners3.MainActivityClickListener
import app.listeners3.MainDrawerClickListener
import app.util.ThemeUtils
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.dorderio.app.BottomTab
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.Incentive
import com.dorderio.app.utilities.fetchAvailableActions
import com.dorderio.app.utilities.hasBrandKitAccess
import com.dorderio.app.utilities.isGuestUser
import com.dorderio.app.utilities.isUserSignedIn
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.loadCredit
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.Config
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toKey
import com.google.android.material.floatingactionbutton.FloatingActionButton
import common.Constants
import org.jetbrains.anko.intentFor
import util.NavItem

/**
 * The home screen: the tabs of the bottom bar (projects, create, images, schedule, brand assets and
 * the others [BottomTab] lists) and the drawer with the account and help entries. Extras from the
 * redirects are handed to the screen they are meant for as its arguments.
 */
class MainActivity : DrawerActivity() {
    companion object {
        const val none = 0

        /** Extras that [com.dorderio.app.utilities.RedirectTarget] puts in for the opened screen. */
        private val screenExtras = arrayOf(
            "argFormatToOpen", "argFolderId", "argAction", "item", "first_page",
            "argAddUriToVideoProject", "argExtension", "argFromImage", "argFromGif", "argAsSticker"
        )
    }

    /** The drawer item now selected, for Java callers (DrawerActivity's selectedItem is internal). */
    val selectedDrawerItem: NavItem? get() = selectedItem

    private var bottomNavigation: AHBottomNavigation? = null
    private var fab: FloatingActionButton? = null

    override fun getLayoutRes() = R.layout.activity_main

    /** The tab that lists the video projects: the videos tab, or where that tab is hidden, the projects tab. */
    private val videosTab get() = if (BottomTab.VIDEOS.isDisplayed()) BottomTab.VIDEOS else BottomTab.PROJECTS

    // A video to add opens first where the user picks a project among the video projects
    override val defaultDrawerItem: DrawerItem
        get() = (if (intent.hasExtra("argAddUriToVideoProject")) videosTab else BottomTab.getFirstVisibleTab()).drawerItem

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extra is removed once used, so a recreated activity does not start a second session.
        if (intent.getBooleanExtra("argStartSession", false)) {
            intent.removeExtra("argStartSession")
            Config.sessionCallbacks?.onSessionStart(this, isColdStart = false, isPostUpdateUpload = false)
            // The drawer's incentive comes from the account's open onboarding actions
            if (isUserSignedIn()) fetchAvailableActions(this, null)
        }

        super.onCreate(savedInstanceState)

        if (savedInstanceState == null)
            handleRedirect(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent ?: return
        setIntent(intent)
        handleRedirect(intent)
    }

    /**
     * Redirects that open something other than a tab: an incentive, the upgrade flows started
     * from the paywall, or a video to add to a video project.
     */
    private fun handleRedirect(intent: Intent) {
        intent.getStringExtra("argIncentive")?.let { id ->
            intent.removeExtra("argIncentive")
            Incentive.values().firstOrNull { toKey(it) == id || it.name.equals(id, true) }
                ?.onExecute(this, 0, true)
        }

        when (intent.getStringExtra("argRedirect")) {
            "pdf" -> openItem(DrawerItem.IMPORT_PDF, null)
            "scheduler" -> openItem(DrawerItem.SCHEDULE, null)
            // Automation starts from the Create tab's button, which asks for the plan it needs
            "templates", "automation" -> openItem(DrawerItem.CREATE, null)
            "print" -> startActivity(intentFor<FormatSelectionActivity>("UNITS" to arrayOf("cm", "mm", "in")))
        }
        intent.removeExtra("argRedirect")

        // A video to add waits for the user to pick a project among the video projects
        if (intent.hasExtra("argAddUriToVideoProject") && selectedItem != videosTab.drawerItem)
            openItem(videosTab.drawerItem, null)
    }

    override fun setupContent() {
        setupDrawerMenu()
        // The bottom bar attaches its behaviour to the create button, so the button is looked up first
        fab = findViewById(R.id.fab)
        setupBottomNavigation()

        fab?.setOnClickListener(MainActionClickListener(0))
        fab?.setOnLongClickListener(CreateLongClickListener(this))

        findViewById<View>(R.id.bDrawer)?.setOnClickListener(MainDrawerClickListener(this, 0))

        bindDrawerHeader()
    }

    /** The drawer's entries, one per [DrawerItem] under the menu id its name gives; the tabs are reached through the bottom bar. */
    private fun setupDrawerMenu() {
        val menu = navigationDrawer.menu
        Config.drawerItems.forEach { item ->
            if (menu.findItem(item.menuItemId) == null)
                menu.add(Menu.NONE, item.menuItemId, item.index, item.titleId).apply {
                    isCheckable = true
                    isVisible = !item.isRoot()
                }
        }
        updateMenuTitles()
    }

    private fun setupBottomNavigation() {
        val navigation = findViewById<AHBottomNavigation>(R.id.bottomNavigation) ?: return
        bottomNavigation = navigation

        BottomTab.displayedTabs.clear()
        BottomTab.values().filterTo(BottomTab.displayedTabs) { it.isDisplayed() }

        navigation.removeAllItems()
        BottomTab.displayedTabs.forEach { tab ->
            navigation.addItem(AHBottomNavigationItem(ThemeUtils.getString(tab.drawerItem.titleId), tab.iconId, tab.colorId))
        }

        navigation.defaultBackgroundColor = ThemeUtils.getColorOnPrimary(this).let { ThemeUtils.getThemeColor(this, R.attr.colorPrimary, it) }
        navigation.accentColor = ThemeUtils.getAccentColor(this)
        navigation.inactiveColor = ThemeUtils.getColorOnPrimary(this)
        navigation.titleState = com.aurelhubert.ahbottomnavigation.AHBottomNavigation.TitleState.ALWAYS_SHOW

        navigation.setOnTabSelectedListener { position, _ ->
            BottomTab.displayedTabs.getOrNull(position)?.let { openItem(it.drawerItem, getCenterPoint()) }
            true
        }

        fab?.let { AHBottomNavigation.attachFabBehavior(navigation.bottomNavigationOffset, it) }
        BottomTab.bindNavigation(navigation)
    }

    /** Profile, settings and the next incentive in the drawer header. */
    private fun bindDrawerHeader() {
        val header = drawerHeaderView

        header.findViewById<View>(R.id.vgDrawerHeaderBackground)?.setOnClickListener(MainActivityClickListener(this, 0))
        header.findViewById<View>(R.id.bSettings)?.setOnClickListener(MainActivityClickListener(this, 1))
        header.findViewById<View>(R.id.bRemoveBackground)?.setOnClickListener(MainActivityClickListener(this, 2))
        header.findViewById<View>(R.id.llCredit)?.setOnClickListener(MainClickListener(this, 0))
        header.findViewById<View>(R.id.llSetupLead)?.setOnClickListener(MainClickListener(this, 1))

        val incentive = Incentive.getNextAvailable()
        val incentiveView = header.findViewById<TextView>(R.id.tvIncentive)

        if (incentive != null && incentiveView != null) {
            incentiveView.visibility = View.VISIBLE
            incentiveView.setText(incentive.actionTextId)
            incentiveView.setOnClickListener(IncentiveClickListener(incentive, this))
        } else
            incentiveView?.visibility = View.GONE
    }

    /** Shows the credit balance, with the way to buy more. */
    fun showAvailableCredit() {
        loadCredit(this) { credit ->
            setProgressVisibility(View.GONE)

            if (credit == null)
                showToastRes(R.string.could_not_verify_available_credits)
            else
                startActivity(intentFor<com.dorderio.app.activity.CreditPacksActivity>("argCredit" to credit))
        }
    }

    /**
     * Drawer entries that are actions rather than screens run here and report true; the brand
     * assets tab asks a guest to sign in and a free user to upgrade instead of opening.
     */
    override fun shouldInterceptItem(item: NavItem, anchor: Point?): Boolean {
        when (item) {
            DrawerItem.SETTINGS -> startActivity(intentFor<SettingsActivity>())
            DrawerItem.TEAM -> startActivity(intentFor<TeamActivity>())
            DrawerItem.REPORT_ISSUE -> showFeedbackForm { it.put("reason", "drawer") }
            DrawerItem.REQUEST_FEATURE -> showFeedbackForm(Support.FEATURE_REQUEST) { it.put("reason", "feature_request") }
            DrawerItem.RATE -> showDialog(DialogScreen.RATE_APP)
            DrawerItem.TERMS -> startActivity(intentFor<WebContainerActivity>("text" to Constants.TERMS_OF_SERVICE_URL))
            DrawerItem.PRIVACY -> startActivity(intentFor<WebContainerActivity>("text" to Constants.PRIVACY_POLICY_URL))
            DrawerItem.BRAND_ASSETS -> {
                if (isPremiumUser() || hasBrandKitAccess())
                    return false

                if (isGuestUser())
                    MainActivityClickListener(this, 0).onClick(null)
                else
                    startActivity(intentFor<UpgradeActivity>("argReason" to "Brand kit"))
            }
            else -> return false
        }

        return true
    }

    /** The tab's screen gets the redirect extras once, then replaces the current one. */
    override fun showFragment(fragment: ScreenFragment) {
        val extras = intent.extras

        if (extras != null && screenExtras.any { extras.containsKey(it) }) {
            val redirect = Bundle(extras).apply { keySet().retainAll(screenExtras.toSet()) }
            (fragment.arguments ?: Bundle().also { fragment.arguments = it }).putAll(redirect)
            screenExtras.forEach { intent.removeExtra(it) }
        }

        showFragment(fragment, R.id.container)

        // The create button shows on the screens that act on it.
        fab?.visibility = when (fragment.screen) {
            Screen.USER_PROJECTS, Screen.USER_PDFS, Screen.USER_VIDEOS, Screen.IMPORT_PDF, Screen.SCHEDULE, Screen.IMAGES -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun updateNavigationUi(force: Boolean) {
        super.updateNavigationUi(force)

        // The bottom bar follows the drawer, whichever of the two changed the screen.
        val index = BottomTab.displayedTabs.indexOfFirst { it.drawerItem == selectedItem }
        if (index >= 0 && bottomNavigation?.currentItem != index)
            bottomNavigation?.setCurrentItem(index, false)
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdShowConvertScreen" -> openItem(DrawerItem.CONVERT, null)
            "cmdShowPdfImportOptions" -> openItem(DrawerItem.IMPORT_PDF, null)
            "cmdNotifyCreditChanged" -> bindDrawerHeader()
        }
    }
}
