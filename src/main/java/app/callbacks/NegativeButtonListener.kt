package app.callbacks

import android.content.DialogInterface

/**
 * A dialog button that only closes the dialog: the dialog's owner reacts to the dismissal, or
 * replaces the button's click once shown. [kind] tells the buttons apart.
 */
class NegativeButtonListener(val kind: Int) : DialogInterface.OnClickListener {
    /**
     * dismiss rather than cancel: the dialog's cancel listener is not called, and owners see only
     * the dismissal.
     */
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
