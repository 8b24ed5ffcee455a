package com.dorderio.app.jobs

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.MediaLicensePaymentActivity
import com.dorderio.app.fragments.create.OnlinePhotoPicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.PagerScreenFragment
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

/** Job 24: stock images (IMAGES tab): providers from the marketplace, a search, and a paid image's licence (which stays unpaid). */
@RunWith(RobolectricTestRunner::class)
class StockImagesJobTest {
    @After fun tearDown() = JobSupport.resetPicasso()

    @Test
    fun searchFindsAPaidImageWhoseLicenceGoesToPayment() {
        val server = JobSupport.startBackend(freshConfig = true)
        JobSupport.signIn(server.url(), "s-${System.nanoTime()}@example.com", JobSupport.SignInStore.LOGIN_INFO)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java).setup().get()
        ContainerActivity.openScreen(activity, Screen.IMAGES)
        val images = activity.currentScreen as PagerScreenFragment
        images.scrollToPage(0) // the Photos tab
        var photos: OnlinePhotoPicker? = null
        assertTrue(JobSupport.waitFor { photos = images.childFragmentManager.fragments.filterIsInstance<OnlinePhotoPicker>().firstOrNull { it.isUserVisible }; photos != null })

        // The search options list the marketplace's providers (all chosen at first): Shutterstock alone is kept
        images.requireView().findViewById<View>(R.id.bSearchSettings).performClick()
        assertTrue(JobSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.llProviders) != null })
        val options = ShadowDialog.getLatestDialog()
        val providers = options.findViewById<ViewGroup>(R.id.llProviders)
        for (tag in listOf("pixabay", "photodexia")) providers.findViewWithTag<CompoundButton>(tag).isChecked = false
        providers.findViewWithTag<CompoundButton>("").isChecked = true
        options.findViewById<View>(R.id.bApply).performClick()

        val field = images.requireView().findViewById<EditText>(R.id.etOnlineSearch)
        field.setText("beach")
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(JobSupport.waitFor { photos!!.items.isNotEmpty() })
        assertEquals(listOf("Sandy beach at sunset"), photos!!.items.map { it.description })

        // A paid image asks to accept the Shutterstock licence, then opens its payment
        // (the result cells take no clicks themselves: ElementPicker.ElementViewHolder is not clickable)
        photos!!.onItemClick(0, View(activity))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var payment: ShadowActivity.IntentForResult? = null
        JobSupport.waitFor { payment = shadowOf(activity).nextStartedActivityForResult; payment != null }
        assertEquals(MediaLicensePaymentActivity::class.java.name, payment?.intent?.component?.className)
        val pay = Robolectric.buildActivity(MediaLicensePaymentActivity::class.java, payment!!.intent).setup().get()
        assertTrue(pay.findViewById<View>(R.id.bOrder).hasOnClickListeners())
        server.stop()
    }
}
