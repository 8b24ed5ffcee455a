/*
 * Shows the bleed-check step of a print flow inside a pull-out picker, and talks to the editor
 * only by posting Event commands. onCreate decodes the print order from the arguments before
 * onCreateView runs. onCreateView then sets the step label, reports the content height when it
 * changes, seeds and wires the mirror-edges checkbox, and posts a bleed check for the project's
 * first page. Continue hides the picker and posts the check again 100 ms later, and hidePicker
 * does the same for a given fragment.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.widget.RelativeLayout
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.TextView
import com.google.gson.reflect.TypeToken
import app.model.PrintOrder
import app.util.ThemeUtils

class PullOutPrintBleed : ScreenFragment() {

    override val screen = Screen.PULL_OUT_PRINT_BLEED

    lateinit var order: PrintOrder
    /**
     * Last height sent with cmdSetPullOutPickerHeight; it starts at 0, so the first nonzero layout
     * is always reported and equal heights later are skipped.
     */
    var pullOutHeight = 0

    class OrderTypeToken : TypeToken<PrintOrder>()

    override fun onCreateView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvStep).text =
                ThemeUtils.formatString(
                        R.string.step_d1_of_d2,
                        arguments?.getInt("argPrintStepCurrent", 2) ?: 2,
                        arguments?.getInt("argPrintStepTotal", 3) ?: 3
                )

        // Report the content height to the pull-out picker whenever it changes
        view?.findViewById<RelativeLayout>(R.id.rlContent)?.onLaidOut(this) {
            if (it.height != pullOutHeight) {
                pullOutHeight = it.height
                Event("cmdSetPullOutPickerHeight", it.height).post(0)
            }
        }

        /**
         * Only on first creation; after a restore the checkbox keeps its own saved state instead
         * of the argument.
         */
        if (savedInstanceState == null)
            requireView().findViewById<CheckBox>(R.id.cbMirrorEdges).isChecked =
                    arguments?.getBoolean("argPrintMirrorEdges") == true

        requireView().findViewById<CheckBox>(R.id.cbMirrorEdges).setOnCheckedChangeListener { _, isChecked ->
            // The editor keeps the print order's mirror-edges option.
            Event("cmdMirrorEdges", enabled = isChecked).post(0)
        }

        checkBleed()

        requireView().findViewById<Button>(R.id.bContinue).setOnClickListener {
            Event("cmdHidePullOutPicker").post(0)
            runDelayed(100L) {
                checkBleed()
            }
        }
    }

    fun checkBleed() {
        // The !! operators and first() throw when the order has no project, null pages or an empty
        // page list.
        Event("cmdCheckBleed", pages = order.project!!.pages!!.first()).post(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to a default PrintOrder when the arguments or the key are missing; this must
        // run before onCreateView, because checkBleed reads order there.
        order = arguments?.getFromBundle("argPrintOrder", OrderTypeToken()) ?: PrintOrder()
    }

    override fun getLayoutId() = R.layout.fragment_pull_out_print_bleed

    companion object {
        /** Continue: hides the pull-out picker, then checks the bleed again once that is handled. */
        @JvmStatic
        fun hidePicker(bleed: PullOutPrintBleed) {
            Event("cmdHidePullOutPicker").post(0)
            runDelayed(100L) { bleed.checkBleed() }
        }
    }
}
