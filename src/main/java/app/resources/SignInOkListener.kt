/*
 * When OK is pressed, passes the chosen company's id to signIn, flags the press, then dismisses
 * the dialog.
 */
package app.resources

import android.content.DialogInterface
import app.model.Company
import com.dorderio.app.SignIn
import com.dorderio.core.util.dismissSafely
import kotlin.jvm.internal.Ref

class SignInOkListener(
    private val signIn: SignIn,
    private val company: Ref.ObjectRef<Company?>,
    private val pressedOk: Ref.BooleanRef
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Throws if no company was chosen before OK.
        signIn.selectCompany(company.element!!.id)
        pressedOk.element = true

        dialog!!.dismissSafely()
    }
}
