/*
 * Confirm-button listener for a rights dialog that proceeds only when the shared accepted flag is
 * set.
 */
package app.billing2

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.util.Prefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import kotlin.jvm.internal.Ref

class FontRightsClickListener(
    val accepted: Ref.BooleanRef,
    val dialog: AlertDialog,
    val confirmedAllRights: Ref.BooleanRef,
    private val onAccept: () -> Unit,
    private val activity: Activity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Without acceptance, the dialog stays open and only a toast appears; the all-future-fonts
        // preference is saved only together with acceptance.
        if (accepted.element) {
            dialog.dismiss()
            if (confirmedAllRights.element)
                Prefs.putBoolean(userPrefs, "prefsKeyHasAllFuturePdfFontsRights", true)
            onAccept()
        } else showToastRes(activity, R.string.terms_must_be_accepted_to_proceed)
    }
}
