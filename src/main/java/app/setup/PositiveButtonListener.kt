package app.setup

import android.content.DialogInterface
import app.billing2.Defaults

/**
 * The yes button of a setup dialog: the setup flow starts at its first screen, which replaces
 * [owner]. [kind] tells the buttons apart, as NegativeButtonListener's does.
 */
class PositiveButtonListener(private val owner: AccountSetupDialogFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // With an empty setup flow the dialog only closes and the owner stays.
        val first = Defaults.setupFlow.firstOrNull()
        if (first != null)
            owner.dismissToScreen(first, true)
        else
            dialog.dismiss()
    }
}
