/*
 * Stores the company tapped in a dialog list into a shared reference.
 */
package app.resources

import android.content.DialogInterface
import app.model.Company
import kotlin.jvm.internal.Ref

class CompanySelectListener(
    private val selectedCompany: Ref.ObjectRef<Company?>,
    private val companies: ArrayList<Company>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which must index companies in the dialog's order.
        selectedCompany.element = companies[which]
    }
}
