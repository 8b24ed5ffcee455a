/*
 * Accept-button listener for the PDF terms dialog. It continues to confirmImportPdf only when the
 * terms checkbox is ticked, and it saves the acceptance, plus the optional all-rights choice, in
 * the user preferences.
 */
package app.billing2

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import app.util.Prefs
import com.dorderio.app.utilities.confirmImportPdf
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showToastRes
import kotlin.jvm.internal.Ref

class TermsAcceptClickListener(
    private val termsCheckBox: CompoundButton,
    private val accepted: Ref.BooleanRef,
    private val confirmedAllRightsCheckBox: CompoundButton,
    private val dialog: AlertDialog,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val option1: Boolean,
    private val option2: Boolean,
    private val option3: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An unticked terms box leaves the flag, the preferences and the dialog unchanged, and
        // only shows a toast.
        if (termsCheckBox.isChecked) {
            accepted.element = true
            Prefs.putBoolean(userPrefs, "prefsKeyAcceptedPdfTerms", true)
            if (confirmedAllRightsCheckBox.isChecked)
                Prefs.putBoolean(userPrefs, "prefsKeyHasAllFuturePdfFontsRights", true)
            // The accepted flag is already true when the dialog closes, so dismiss listeners that
            // share it skip their fallback before the import confirmation starts.
            dialog.dismissSafely()

            confirmImportPdf(
                activity,
                project,
                option1,
                option2,
                option3
            )
        } else showToastRes(activity, R.string.terms_must_be_accepted_to_proceed)
    }
}
