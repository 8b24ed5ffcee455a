/*
 * Drives the images tab's stock search from start to finish under Robolectric against a recording
 * backend from JobSupport. It signs in, opens the tab and its online photo page, narrows the
 * search options, runs two searches and checks both the items shown and the request URLs the
 * server logged. Local helpers type a query and lay out the result grid so its cells exist.
 * Fragments, dialogs and results arrive asynchronously, so each step polls with JobSupport.waitFor
 * and fills nullable vars that later steps read.
 */
package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.BottomTab
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.MediaLicensePaymentActivity
import com.dorderio.app.fragments.create.OnlinePhotoPicker
import com.dorderio.app.widget.AHBottomNavigation
import com.dorderio.certificates.R
import com.dorderio.core.fragment.PagerScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * Stock images (the home screen's IMAGES tab): providers from the marketplace, a search, searching all providers
 * when the chosen ones find nothing, and a paid image's licence (which stays unpaid).
 */
@RunWith(RobolectricTestRunner::class)
class StockImagesJobTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun searchFindsAPaidImageWhoseLicenceGoesToPayment() {
        val server = JobSupport.startRecordingBackend(freshConfig = true)
        // The nanoTime suffix gives each run a new address, so one run's account never collides
        // with another's.
        JobSupport.signIn(JobSupport.baseUrl(server), "s-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigation).getViewAtPosition(BottomTab.IMAGES.displayIndex)!!.performClick()
        var images: PagerScreenFragment? = null
        // The waitFor lambda both captures the fragment and reports success, so images is non-null
        // once the assertion passes.
        assertTrue(JobSupport.waitFor { images = activity.supportFragmentManager.findFragmentById(R.id.container) as? PagerScreenFragment; images != null })
        // Once the tab shows its first page, the Photos tab is tapped
        assertTrue(JobSupport.waitFor { images!!.childFragmentManager.fragments.any { (it as? ScreenFragment)?.isUserVisible == true } })
        // The tab index comes from indexOfPage rather than a fixed number, so reordering the
        // pager's pages does not break this step.
        images!!.tabLayout!!.getTabAt(images!!.indexOfPage(Screen.ONLINE_PHOTO_PICKER))!!.view.performClick()
        var photos: OnlinePhotoPicker? = null
        // Several pickers can sit in the child manager; only the one the user can see is taken.
        assertTrue(JobSupport.waitFor { photos = images!!.childFragmentManager.fragments.filterIsInstance<OnlinePhotoPicker>().firstOrNull { it.isUserVisible }; photos != null })

        // The search options list the marketplace's providers (all chosen at first): Shutterstock alone is kept
        images!!.requireView().findViewById<View>(R.id.bSearchSettings).performClick()
        // The options dialog is shown asynchronously, so the test waits for its provider list
        // before reading the latest dialog.
        assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.llProviders) != null })
        val options = ShadowDialog.getLatestDialog()
        val providers = options.findViewById<ViewGroup>(R.id.llProviders)
        for (tag in listOf("pixabay", "photodexia")) providers.findViewWithTag<CompoundButton>(tag).isChecked = false
        providers.findViewWithTag<CompoundButton>("").isChecked = true
        // Portrait unticked and ticked again: both orientations are kept, which restricts nothing
        options.findViewById<CompoundButton>(R.id.cbPortrait).isChecked = false
        // Ticking the box again leaves no orientation filter, which the absence of "orientation"
        // in the logged requests below confirms.
        options.findViewById<CompoundButton>(R.id.cbPortrait).isChecked = true
        options.findViewById<View>(R.id.bApply).performClick()

        val field = images!!.requireView().findViewById<EditText>(R.id.etOnlineSearch)
        // Sends IME_ACTION_DONE as the keyboard would, so the field's editor-action handler starts
        // the search.
        fun search(query: String) { field.setText(query); field.onEditorAction(EditorInfo.IME_ACTION_DONE) }
        fun cells(): List<View> = photos!!.recyclerView.run {
            // A forced 480 by 1600 measure and layout makes the recycler bind its child views;
            // without this pass childCount can stay zero under Robolectric.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 1600)
            (0 until childCount).map { getChildAt(it) }
        }
        // Shutterstock has no umbrellas: the empty row offers all providers, which find them
        search("umbrellas")
        var empty: View? = null
        // The empty row is the cell that holds tvEmpty and has a click listener; that listener
        // starts the search over all providers.
        assertTrue(JobSupport.waitFor { empty = cells().firstOrNull { it.findViewById<View>(R.id.tvEmpty) != null && it.hasOnClickListeners() }; empty != null })
        // The recorded request list is the failure message, so a failing run shows exactly which
        // URLs went out.
        assertTrue(server.requests.toString(), server.requests.any { "search=umbrellas" in it } && server.requests.none { "orientation" in it })
        empty!!.performClick()
        assertTrue(JobSupport.waitFor { photos!!.items.map { it.description } == listOf("Beach umbrellas in a row") })

        search("beach")
        assertTrue(JobSupport.waitFor { photos!!.items.size == 2 })
        // Only two items are expected, with the paid image first; items[0] below depends on this
        // order.
        assertEquals(listOf("Sandy beach at sunset", "Beach umbrellas in a row"), photos!!.items.map { it.description })

        // A tap on the paid image asks to accept the Shutterstock licence, then opens its payment
        val paid = photos!!.items[0]
        // Finds the cell by reference identity between the image view's tag and the item, not by
        // position.
        cells().first { it.findViewById<View>(R.id.ivImage)?.tag === paid }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var payment: ShadowActivity.IntentForResult? = null
        // The result of this wait is not asserted; the class-name check below fails if no activity
        // was started.
        JobSupport.waitFor { payment = shadowOf(activity).nextStartedActivityForResult; payment != null }
        assertEquals(MediaLicensePaymentActivity::class.java.name, payment?.intent?.component?.className)
        // Starts the payment screen from the captured intent, so it receives the same extras the
        // picker sent.
        val pay = Robolectric.buildActivity(MediaLicensePaymentActivity::class.java, payment!!.intent).setup().get()
        assertTrue(pay.findViewById<View>(R.id.bOrder).hasOnClickListeners())
        server.stop()
    }
}
