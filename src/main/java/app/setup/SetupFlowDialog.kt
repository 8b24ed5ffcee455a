/*
 * Base for setup dialogs that step through the screen list in Defaults.setupFlow. Each dialog
 * derives its layout, its indicator position and its Next and Back buttons from its own screen.
 */
package app.setup

import android.annotation.SuppressLint
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.DialogScreen
import com.dorderio.app.fragments.tour.PlaceholderDetailsSetup
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import app.billing2.Defaults
import app.util.ThemeUtils

abstract class SetupFlowDialog : AccountSetupDialogFragment() {

    open fun showNextScreen(selectedIndicator: Int, flow: List<DialogScreen>) {
        // Example: with a 3-screen flow, index 0 goes to flow[1] and index 2 goes to
        // SETUP_APP_THEME. An index of -1, for a screen not in the flow, goes to flow[0].
        dismissToScreen(if (selectedIndicator < flow.size - 1) flow[selectedIndicator + 1] else DialogScreen.SETUP_APP_THEME, false)
    }

    final override val layoutRes: Int
        @SuppressLint("ResourceType")
        get() = ThemeUtils.getResourceId("dialog_" + dialogScreen.enumName, "layout")

    override fun configureBuilder(builder: AlertDialog.Builder) {
        val selectedIndicator = selectedIndicator
        val setupFlow = Defaults.setupFlow

        builder.setPositiveButton(R.string.next, FlowDialogClickListener(selectedIndicator, this, setupFlow))

        // Back appears only after the first flow screen. A screen outside the flow has index -1
        // and gets no Back button.
        if (selectedIndicator > 0)
            builder.setNegativeButton(R.string.back, DialogScreenClickListener(selectedIndicator, this, setupFlow))
    }

    /**
     * The count is one more than the number of flow screens, e.g. 4 for a 3-screen flow.
     */
    final override fun getIndicatorCount(): Int = Defaults.setupFlow.size + 1

    final override fun getSelectedIndicator(): Int = Defaults.setupFlow.indexOf(dialogScreen)

    companion object {
        fun advance(setup: PlaceholderDetailsSetup) {
            setup.showNextScreen(setup.selectedIndicator, Defaults.setupFlow)
        }
    }
}
