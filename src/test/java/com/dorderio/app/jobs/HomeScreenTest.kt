/*
 * Robolectric tests of the main screen as the email sign-in opens it. Each test registers a user
 * on a recording backend, signs in through the login screen and builds MainActivity from the
 * intent that screen starts. One test checks the default Create screen, the create button's
 * behaviour, the request that the projects tab sends and the drawer's settings entry. The other
 * resolves app-scheme links and checks which screen and extras they lead to. After each test the
 * backend is stopped and Picasso is reset.
 */
package com.dorderio.app.jobs

import android.view.View
import android.widget.EditText
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.dorderio.app.BottomTab
import com.dorderio.app.DrawerItem
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SettingsActivity
import com.dorderio.app.fragments.UserProjects
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.app.widget.AHBottomNavigationFabBehavior
import com.dorderio.certificates.R
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tools.hashPassword

/** The home screen (MainActivity) as the email sign-in opens it: its bottom tabs and drawer entries. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own backend; the
     * projects-tab assertion reads this backend's recorded requests.
     */
    private val server = JobSupport.startRecordingBackend()

    @After fun tearDown() {
        // Stopping the backend and resetting Picasso keeps the next test from seeing this test's
        // server or image loader.
        server.stop()
        JobSupport.resetPicasso()
    }

    private fun signedInHome(): MainActivity {
        // The account is stored with the hashed password while the login form below gets the plain
        // one. The !! fails the test at once if hashPassword gives null.
        JobSupport.register(JobSupport.baseUrl(server), "home@example.com", hashPassword("Secret123")!!)
        val login = JobSupport.login("home@example.com")
        login.findViewById<EditText>(R.id.etPassword).setText("Secret123")
        login.findViewById<View>(R.id.bLogin).performClick()
        // The intent that a successful login starts; !! fails here if the login started nothing.
        val intent = JobSupport.nextStarted(login)!!
        // MainActivity is built from the login's own intent so that whatever extras the sign-in
        // passes reach it.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun secondTabShowsItsScreenAndDrawerOpensSettings() {
        val home = signedInHome()
        // Create is expected to be the first fragment in the container, before any tab is tapped.
        assertTrue(JobSupport.waitFor { home.supportFragmentManager.findFragmentById(R.id.container) is Create })
        // The create button follows the bottom bar, whose behaviour it carries
        assertTrue((home.findViewById<View>(R.id.fab).layoutParams as CoordinatorLayout.LayoutParams).behavior is AHBottomNavigationFabBehavior)

        // The tab view is looked up by the tab's display index, so the position follows BottomTab
        // rather than a fixed number.
        home.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.PROJECTS.displayIndex)!!.performClick()
        assertTrue(JobSupport.waitFor { home.supportFragmentManager.findFragmentById(R.id.container) is UserProjects })
        // The failure message is the whole request list, so a miss shows which calls were actually
        // made; company 1 is the user's own space.
        assertTrue(server.requests.toString(), JobSupport.waitFor { server.requests.any { it.startsWith("GET /brand/companies/1/designs-folders/root/") } })

        val drawer = home.findViewById<NavigationView>(R.id.navigationView)
        // The handler is called directly with the drawer's settings menu item instead of opening
        // the drawer and tapping it.
        home.onNavigationItemSelected(drawer.menu.findItem(DrawerItem.SETTINGS.menuItemId))
        assertEquals(SettingsActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
    }

    @Test
    fun appLinksOpenTheProjectsTabAndAFormat() {
        val home = signedInHome()
        val scheme = home.getString(R.string.app_scheme)
        // openLink gives the resolved intent or null; with the ?. chains, a null intent fails the
        // equality check instead of throwing.
        val tab = JobSupport.openLink("$scheme://app/tab/projects")
        assertEquals(MainActivity::class.java.name, tab?.component?.className)
        // A fresh MainActivity built from the link intent has to land on the projects tab.
        val projects = Robolectric.buildActivity(MainActivity::class.java, tab).setup().get()
        assertTrue(JobSupport.waitFor { projects.supportFragmentManager.findFragmentById(R.id.container) is UserProjects })

        val format = JobSupport.openLink("$scheme://app/format?format_id=instagram_post")
        assertEquals(MainActivity::class.java.name, format?.component?.className)
        // The format id from the link's query string travels as the argFormatToOpen extra.
        assertEquals("instagram_post", format?.getStringExtra("argFormatToOpen"))
    }
}
