package com.dorderio.app.jobs

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitElements
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 22: brand kit (BRAND_ASSETS → BrandKitTexts); the brand kit is a paid feature. */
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
}
