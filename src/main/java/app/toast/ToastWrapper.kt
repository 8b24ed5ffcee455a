package app.toast

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * A toast that shows and hides [base], so that a toast whose window token is already gone on
 * API 25 (see [ToastContextWrapper]) fails quietly instead of crashing the app.
 */
@Suppress("DEPRECATION")
class ToastWrapper(context: Context?, private val base: Toast) : Toast(context) {
    /**
     * show and cancel act on base, so base is what appears.
     */
    override fun show() = base.show()

    override fun cancel() = base.cancel()

    /**
     * View, gravity and duration live in base, so values set here show on screen.
     */
    override fun getView(): View? = base.view

    override fun setView(view: View?) {
        base.view = view
    }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) = base.setGravity(gravity, xOffset, yOffset)

    override fun getGravity() = base.gravity

    override fun setDuration(duration: Int) {
        base.duration = duration
    }

    override fun getDuration() = base.duration
}
