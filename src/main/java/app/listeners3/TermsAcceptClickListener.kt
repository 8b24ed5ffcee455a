/*
 * Click handler for a terms dialog. When the terms box is checked, it sets the shared accepted
 * flag and stores acceptance in user prefs. It also stores the all-rights confirmation, but only
 * if that box is checked too, and then dismisses the dialog. When the terms box is unchecked, the
 * dialog stays open and a toast is shown.
 */
package app.listeners3

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showToastRes
import app.util.putBoolean
import kotlin.jvm.internal.Ref

internal class TermsAcceptClickListener(
    val cbTerms: CompoundButton,
    val accepted: Ref.BooleanRef,
    val cbConfirmedAllRights: CompoundButton,
    val dialog: androidx.appcompat.app.AlertDialog,
    val activity: DesignEditorActivity,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (cbTerms.isChecked) {
            accepted.element = true
            userPrefs().putBoolean("prefsKeyAcceptedPdfTerms", true)
            // An unchecked rights box writes nothing, so a true value stored earlier stays in
            // place.
            if (cbConfirmedAllRights.isChecked)
                userPrefs().putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
            dialog.dismissSafely()
        } else {
            activity.showToastRes(R.string.terms_must_be_accepted_to_proceed)
        }
    }
}
