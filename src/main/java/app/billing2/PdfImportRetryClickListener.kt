/*
 * Click listener that behaves exactly like PdfImportClickListener and passes the same six values
 * to acceptTermsAndImport.
 */
package app.billing2

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.acceptTermsAndImport
import com.dorderio.core.activity.ToolbarActivity
import kotlin.jvm.internal.Ref

class PdfImportRetryClickListener(
    private val accepted: Ref.BooleanRef,
    private val dialog: AlertDialog,
    private val confirmedAllRights: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val project: Project,
    private val via: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Because the flags are shared BooleanRefs, their values are read at click time and not
        // when the listener is built.
        acceptTermsAndImport(accepted, dialog, confirmedAllRights, activity, project, via)
    }
}
