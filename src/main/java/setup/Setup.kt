package setup

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.dorderio.app.fragments.tour.MoreAppsTour
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.openAppInStore

/**
 * Buttons of the "more apps" tour page: [kind] 0 shares the main app with a store link, 1 opens
 * the advertised app in the store.
 */
class SetupClickListener(private val tour: MoreAppsTour, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The tour may already be detached when the click arrives; then nothing happens.
        val activity = tour.activity ?: return
        when (kind) {
            0 -> {
                // The link always names the main app, whichever flavour is running.
                val link = "https://play.google.com/store/apps/details?id=${App.DORDERIO.packageName}"
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                // A chooser with no title lets the user pick the app to share with every time.
                activity.startActivity(Intent.createChooser(share, null))
            }
            else -> (tour.ad.packageName ?: tour.ad.id)?.let { activity.openAppInStore(it) }
        }
    }
}

/** The PDF terms box: once the terms were accepted it stays checked. */
class TermsCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Unchecking is undone once the terms are accepted; before that the box toggles freely.
        if (!isChecked && getUserPrefs().getBoolean("prefsKeyAcceptedPdfTerms", false))
            button.isChecked = true
    }
}
