/*
 * Insets listener that gives the view a bottom margin equal to the system window bottom inset
 * while the activity's pull-out is open, and a zero margin otherwise.
 */
package app.listeners3

import android.view.View
import android.view.ViewGroup
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.dorderio.app.activity.main.EditorActivity

internal class EditorInsetsListener(private val activity: EditorActivity) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val params = v.layoutParams as ViewGroup.MarginLayoutParams
        val bottomMargin = if (activity.pullOutState.isOpen()) insets.systemWindowInsetBottom else 0

        // A layout pass is requested only when the margin actually changes, so repeated dispatches
        // with the same inset do nothing.
        if (bottomMargin != params.bottomMargin) {
            params.bottomMargin = bottomMargin
            v.requestLayout()
        }

        // Returns the insets as consumed, so they are not passed on further.
        return WindowInsetsCompat.CONSUMED
    }
}
