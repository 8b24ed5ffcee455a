/*
 * Click listener that passes all of its captured dialog state, activity, project and via string
 * unchanged to acceptTermsAndImport.
 */
package app.billing2

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.acceptTermsAndImport
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class PdfImportClickListener(
    private val accepted: Ref.BooleanRef,
    private val dialog: AlertDialog,
    private val confirmedAllRights: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val via: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The flags are shared BooleanRefs, so acceptTermsAndImport sees any values set by the
        // checkbox listeners after this listener was built.
        acceptTermsAndImport(accepted, dialog, confirmedAllRights, activity, project, via)
    }
}
