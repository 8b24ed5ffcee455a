/*
 * When a dialog is dismissed, calls skipFeedback with its step, but only if the shared flag is set
 * at that moment.
 */
package app.setup

import android.content.DialogInterface
import com.dorderio.app.fragments.tour.RateExperience
import kotlin.jvm.internal.Ref

class RateExperienceDismissListener(
    private val skipped: Ref.BooleanRef,
    private val experience: RateExperience,
    private val step: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        // The flag is read at dismiss time, so changes made to the shared holder after this
        // listener was built still count.
        if (skipped.element)
            experience.skipFeedback(step)
    }
}
