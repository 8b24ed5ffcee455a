package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.library.BrandAssets
import com.dorderio.app.fragments.library.BrandKit
import com.dorderio.app.fragments.library.BrandKitElements
import com.dorderio.app.fragments.library.BrandKitTexts
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 22: brand kit (BRAND_ASSETS → BrandKitTexts); the brand kit is a paid feature, which a workspace has. */
@RunWith(RobolectricTestRunner::class)
class BrandKitJobTest {
    @Test
    fun unpaidUserGetsNoBrandKitAssetsOnlyTheEmptyState() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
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
    fun googleFontsOfferedForTheBrandKitComeFromGoogle() {
        val server = JobSupport.startBackend()
        try {
            JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val app = org.robolectric.RuntimeEnvironment.getApplication()
            val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
            // Adding a brand kit font offers its sources (BrandKit.setFolder), Google Fonts among them
            activity.show(com.dorderio.app.DialogScreen.FONT_SOURCES.create(), false)
            var sources: com.dorderio.app.widget.FontSources? = null
            assertTrue(JobSupport.waitFor { sources = activity.supportFragmentManager.fragments.filterIsInstance<com.dorderio.app.widget.FontSources>().firstOrNull(); sources != null })
            sources!!.onItemClick(sources!!.items.indexOf(com.dorderio.app.widget.FontSources.Source.GOOGLE_FONTS), sources!!.requireView())
            val started = JobSupport.nextStarted(activity)!!
            val fonts = Robolectric.buildActivity(com.dorderio.app.activity.GoogleFontsActivity::class.java, started).setup().get()
            assertTrue(JobSupport.waitFor { fonts.items.any { it.getVariantName() == "Lato" } })
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }

    @Test
    fun workspaceBrandKitAddsAndRemovesATextAndPicksAPaletteColour() {
        val server = JobSupport.startBackend()
        try {
            val me = JobSupport.signIn(server.url(), "t3-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
            val companyId = JobSupport.enterWorkspace(server.url(), me)
            val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
            ContainerActivity.openScreen(activity, Screen.BRAND_ASSETS)
            val assets = activity.currentScreen as BrandAssets
            fun <F> page(index: Int, type: Class<F>): F {
                assets.scrollToPage(index)
                var found: F? = null
                assertTrue(JobSupport.waitFor { found = assets.childFragmentManager.fragments.filterIsInstance(type).firstOrNull(); (found as? BrandKitElements<*>)?.items?.isNotEmpty() == true })
                return found!!
            }
            fun laidOut(f: BrandKitElements<*>): List<View> = (f.recyclerView as RecyclerView).run {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 1600)
                (0 until childCount).map { getChildAt(it) }
            }

            // Text tab: the add tile asks for the text, the text is stored and listed under the fields section
            val texts = page(1, BrandKitTexts::class.java)
            laidOut(texts)[0].performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(android.R.id.input)!!.setText("Summer sale")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(JobSupport.waitFor { texts.items.any { it.defaultContent == "Summer sale" && it.id != 0L } })
            assertTrue(laidOut(texts).any { it.findViewById<View>(R.id.llFields) != null })
            val text = texts.items.first { it.defaultContent == "Summer sale" }
            BrandKitElements.onItemMenuClick(texts, text, texts.items.indexOf(text), MenuBuilder(activity).add(0, R.id.delete, 0, ""))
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
        } finally {
            server.stop()
            JobSupport.resetPicasso()
        }
    }
}
