package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.BottomTab
import com.dorderio.app.Screen
import com.dorderio.app.activity.GoogleFontsActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.VideoPickerActivity
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.fragments.library.BrandAssets
import com.dorderio.app.fragments.library.BrandKit
import com.dorderio.app.fragments.library.BrandKitElements
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.app.widget.FontSources
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Brand kit (BRAND_ASSETS: texts, palettes, fonts); the brand kit is a paid feature, which a workspace has. The
 * home screen's tab opens it for a workspace member and sends a free user to upgrade.
 */
@RunWith(RobolectricTestRunner::class)
class BrandKitJobTest {
    @Test
    fun unpaidUserGetsNoBrandKitAssetsOnlyTheEmptyState() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            // The home screen's tab sends a free user to upgrade
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            home.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.BRAND_ASSETS.displayIndex)!!.performClick()
            assertEquals(UpgradeActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
            val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
            ContainerActivity.openScreen(activity, Screen.BRAND_KIT_TEXTS)
            JobSupport.waitFor(1000) { false }
            val fragment = activity.currentScreen as BrandKitElements<*>
            val rv = fragment.recyclerView as RecyclerView
            rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 480, 800)
            assertTrue(fragment.items.isEmpty())
            assertEquals(1, rv.childCount)
            assertEquals(activity.getString(R.string.no_results), rv.getChildAt(0).findViewById<TextView>(R.id.tvEmpty).text.toString())
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    @Test
    fun workspaceBrandKitAddsAndRemovesATextPicksAPaletteColourAndAddsTwoGoogleFonts() {
        val server = JobSupport.startBackend()
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val companyId = JobSupport.enterWorkspace(server.url(), me)
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.BRAND_ASSETS.displayIndex)!!.performClick()
            assertTrue(JobSupport.waitFor { activity.supportFragmentManager.findFragmentById(R.id.container) is BrandAssets })
            val assets = activity.supportFragmentManager.findFragmentById(R.id.container) as BrandAssets
            fun <F> page(index: Int, type: Class<F>): F {
                assets.scrollToPage(index)
                var found: F? = null
                assertTrue(JobSupport.waitFor { found = assets.childFragmentManager.fragments.filterIsInstance(type).firstOrNull(); (found as? BrandKitElements<*>)?.items?.isNotEmpty() == true })
                return found!!
            }
            fun laidOut(f: BrandKitElements<*>): List<View> = laidOut(f.recyclerView as RecyclerView)

            // Text tab: the add tile asks for the text, the text is stored and listed under the fields section
            val texts = page(1, BrandKitTexts::class.java)
            laidOut(texts)[0].performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.input)!!.setText("Summer sale")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(JobSupport.waitFor { texts.items.any { it.defaultContent == "Summer sale" && it.id != 0L } })
            assertTrue(laidOut(texts).any { it.findViewById<View>(R.id.llFields) != null })
            // Its menu, shown to a workspace member who manages the assets, removes it
            val more = laidOut(texts).first { it.shows("Summer sale") }.findViewById<View>(R.id.bMore)
            assertEquals(View.VISIBLE, more.visibility)
            more.performClick()
            val menu = shadowOf(activity.application).latestPopupWindow.contentView as ListView
            menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.delete }, 0L)
            assertTrue(JobSupport.waitFor { texts.items.none { it.defaultContent == "Summer sale" } })
            assertEquals(0, JSONArray(JobSupport.call(server, me, "GET", "brand/companies/$companyId/assets/texts")).length())

            // Brand kit tab: the palette's add swatch opens the colour picker, whose pick is stored as a colour
            val kit = page(0, BrandKit::class.java)
            assertTrue(JobSupport.waitFor { laidOut(kit).any { it.findViewById<ViewGroup>(R.id.llPalettes)?.childCount == 1 } })
            val colors = laidOut(kit).first { it.findViewById<View>(R.id.llPalettes) != null }.findViewById<ViewGroup>(R.id.llColors)
            colors.getChildAt(colors.childCount - 1).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(ColorPickerActivity::class.java, pick.intent).setup().get()
            picker.findViewById<View>(R.id.bPick).performClick()
            assertTrue(picker.isFinishing)
            shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            assertTrue(JobSupport.waitFor { JSONArray(JobSupport.call(server, me, "GET", "brand/companies/$companyId/assets/colors")).length() == 1 })

            // The fonts' add tile offers their sources; Google Fonts lists Google's families
            laidOut(kit).first { (kit.recyclerView as RecyclerView).getChildViewHolder(it).itemViewType in 1..2 }.performClick()
            var sources: FontSources? = null
            assertTrue(JobSupport.waitFor { sources = activity.supportFragmentManager.fragments.filterIsInstance<FontSources>().firstOrNull(); sources?.items?.isNotEmpty() == true })
            laidOut(sources!!.recyclerView).first { it.shows(activity.getString(R.string.google_fonts)) }.performClick()
            val fonts = Robolectric.buildActivity(GoogleFontsActivity::class.java, JobSupport.nextStarted(activity)).setup().get()
            // Covered by that screen, the brand kit's window is hidden (which Robolectric's stop leaves shown)
            controller.pause().stop().get().window.decorView.visibility = View.INVISIBLE
            assertTrue(JobSupport.waitFor { fonts.items.map { it.getVariantName() }.containsAll(listOf("Lato", "Pacifico")) })
            // Each family's preview loads its font file from Google Fonts; its switch adds the family to the brand kit
            val toastsBefore = ShadowToast.shownToastCount()
            for (family in listOf("Lato", "Pacifico")) {
                val row = laidOut(fonts.recyclerView).first { it.findViewById<TextView>(R.id.tvFontFamily).text == family }
                assertTrue(family, JobSupport.waitFor { row.findViewById<View>(R.id.progressBar).visibility == View.INVISIBLE })
                assertTrue(family, row.findViewById<TextView>(R.id.tvFontFamily).typeface != null)
                row.findViewById<View>(R.id.sEnabled).performClick()
            }
            assertTrue(JobSupport.waitFor { JobSupport.call(server, me, "GET", "brand/companies/$companyId/assets/fonts").let { it.contains("Lato") && it.contains("Pacifico") } })
            // The fonts screen confirms each add ("Done") once the app has taken in the server's answer; leaving before that
            // brings the brand kit back before the second add reaches it
            assertTrue(JobSupport.waitFor { ShadowToast.shownToastCount() >= toastsBefore + 2 && ShadowToast.getTextOfLatestToast() == fonts.getString(com.stripe.android.R.string.done) })
            fonts.finish()
            controller.restart().start().resume().visible()
            // The brand kit lists both, each shown in its own font
            assertTrue(JobSupport.waitFor { kit.items.map { it.family }.containsAll(listOf("Lato", "Pacifico")) })
            for (family in listOf("Lato", "Pacifico"))
                assertTrue(family, JobSupport.waitFor { laidOut(kit).first { it.shows(family) }.findViewById<TextView>(R.id.tvName).typeface != null })

            // The video app's link to add a video: the brand assets open with "company:type" as their action
            val link = RuntimeEnvironment.getApplication().getString(R.string.app_scheme) + "://app/add_video?type=ADD"
            val linked = Robolectric.buildActivity(MainActivity::class.java, JobSupport.openLink(link)).setup().get()
            assertTrue(JobSupport.waitFor { linked.supportFragmentManager.findFragmentById(R.id.container) is BrandAssets })
            val videos = linked.supportFragmentManager.findFragmentById(R.id.container) as BrandAssets
            assertEquals("ADD", videos.pendingAction)
            // The videos page takes the add once its list has loaded: the video picker opens
            videos.scrollToPage(4)
            assertTrue(JobSupport.waitFor { shadowOf(linked).nextStartedActivity?.component?.className == VideoPickerActivity::class.java.name })
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    private fun laidOut(rv: RecyclerView): List<View> = rv.run {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun View.shows(text: String): Boolean =
        this is TextView && this.text.toString() == text || this is ViewGroup && (0 until childCount).any { getChildAt(it).shows(text) }
}
