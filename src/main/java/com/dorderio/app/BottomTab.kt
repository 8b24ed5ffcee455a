/*
 * Defines the tabs of the main bottom navigation bar, each with an icon, a test key, an optional
 * color and a predicate that decides whether it shows for the current app variant, user and
 * permissions. The predicates are lambdas, so each check reads the current state when it is
 * called. The companion's displayedTabs list is read as the bar's order of tabs: displayIndex and
 * bindNavigation both take a tab's position in that list as its position in the bar.
 */
package com.dorderio.app

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.dorderio.app.utilities.MicroApp
import com.dorderio.app.utilities.appFeatures
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isGuestUser
import com.dorderio.app.utilities.isPdfApp
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isSchedulingEnabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isVideoApp
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.mainTabBar
import com.dorderio.certificates.R

enum class BottomTab(
    @DrawableRes val iconId: Int,
    val testKey: TestKey,
    @ColorRes val colorId: Int = 0,
    val isDisplayed: () -> Boolean = { true }
) {
    // PROJECTS shows exactly when neither PDFS nor VIDEOS does, and the three share the myProjects
    // test key; in MORE's predicate && binds tighter than ||, so a video app always shows MORE.
    PDFS(R.drawable.ic_picture_as_pdf_24dp, mainTabBar.button.myProjects, isDisplayed = { isPdfApp() }),
    VIDEOS(R.drawable.ic_video_library_24dp, mainTabBar.button.myProjects, isDisplayed = { isVideoApp() }),
    PROJECTS(R.drawable.ic_folder_open_24dp, mainTabBar.button.myProjects, isDisplayed = { !isPdfApp() && !isVideoApp() }),
    IMPORT_PDF(R.drawable.ic_note_add_24dp, mainTabBar.button.importPdf, isDisplayed = { isPdfApp() }),
    CONVERT(R.drawable.ic_sync_24dp, mainTabBar.button.convert, isDisplayed = { isPdfApp() }),
    CREATE(R.drawable.ic_templates_24dp, mainTabBar.button.create, isDisplayed = { !isVideoApp() }),
    IMAGES(R.drawable.ic_images_24dp, mainTabBar.button.images, isDisplayed = { !isPdfApp() && appFeatures().imagesEnabled() }),
    SCHEDULE(R.drawable.ic_schedule_24dp, mainTabBar.button.schedulePost, isDisplayed = { isSchedulingEnabled() }),
    BRAND_ASSETS(R.drawable.ic_business_center_24dp, mainTabBar.button.brandKit, isDisplayed = { hasPermission("assets_view") }),
    QUICK_BOOKS(R.drawable.ic_access_time_24dp, mainTabBar.button.quickBooks, isDisplayed = { microApp == MicroApp.PHBK }),
    MORE(R.drawable.ic_more_horiz_24dp, mainTabBar.button.more, isDisplayed = { isSignedIn() && !isSchedulingEnabled() || isVideoApp() });

    // Looks up the DrawerItem constant with the same name; valueOf throws IllegalArgumentException
    // if DrawerItem has no such constant.
    val drawerItem: DrawerItem get() = DrawerItem.valueOf(name)

    // Is -1 when this tab is not in displayedTabs.
    val displayIndex get() = displayedTabs.indexOf(this)

    // A tab can be opened (by a redirect) when it is displayed.
    fun isAvailable() = isDisplayed()

    companion object {
        // Tabs in bar order; both position lookups depend on it matching the bar.
        val displayedTabs = ArrayList<BottomTab>()

        // Prefers CREATE; in a video app CREATE is hidden, so the first displayed tab in
        // declaration order is VIDEOS. first throws NoSuchElementException if no tab is displayed.
        fun getFirstVisibleTab() = BottomTab.CREATE.takeIf { it.isDisplayed() } ?: values().first { it.isDisplayed() }

        /**
         * Assigns the test key of each displayed tab to its view in the given [navigation] bar.
         */
        fun bindNavigation(navigation: AHBottomNavigation) {
            // The index i in displayedTabs is used as the view position in the bar.
            displayedTabs.forEachIndexed { i, it ->
                if (it == BRAND_ASSETS && !isPremiumUser())
                    // A non-premium user's brand assets tab gets the sign-in key if they are a
                    // guest, otherwise the upgrade key, never its own key.
                    if (isGuestUser())
                        mainTabBar.button.signIn.set(navigation.getViewAtPosition(i))
                    else
                        mainTabBar.button.upgrade.set(navigation.getViewAtPosition(i))
                else
                    it.testKey.set(navigation.getViewAtPosition(i))
            }
        }
    }
}
