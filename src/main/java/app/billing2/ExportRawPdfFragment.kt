/*
 * Bottom-sheet dialog that collects PDF export options for one project and passes them to
 * exportRawPdf. onCreate reads the project, page list and event source from the arguments before
 * initScreen wires up the switches and buttons, so the lateinit fields are set by the time the
 * views use them. For a PDF project with the editor available, the fragment posts a request tagged
 * with its own hashCode and adopts the project returned in the matching reply. exportPdf dismisses
 * the sheet whether or not an activity was found.
 */
package app.billing2

import android.os.Bundle
import app.callbacks.CheckedChangeHandler
import app.listeners2.ActionClickListener
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ClickHandler
import com.dorderio.app.utilities.DownloadOrPayClickHandler
import com.dorderio.app.utilities.exportRawPdf
import com.dorderio.app.utilities.pdfEditorAvailable
import com.dorderio.app.utilities.test.export
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.getFromBundle
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.dialog_export_raw_pdf.*
import ui.findToolbarActivity
import screen.getEventSourceArg
import screen.hasToolbarActivity

class ExportRawPdfFragment : DialogScreenFragment() {
    override val screenName = "Export raw PDF"
    override val dialogType = DialogScreenFragment.Type.SHEET
    override val layoutRes get() = R.layout.dialog_export_raw_pdf
    /**
     * Default value, replaced in onCreate when the arguments carry an event source; exportPdf
     * passes it to logExport.
     */
    var eventSource = "export"

    class ArgProjectTypeToken : TypeToken<Project>()

    lateinit var project: Project
    lateinit var pages: List<Int>

    override fun initScreen(savedInstanceState: Bundle?) {
        export.button.save.set(bSave)
        export.button.share.set(bShare)
        export.button.export.set(bExport)

        export.switch.applyAnnotations.set(sFlattenAnnotations)
        export.switch.applyRedactions.set(sApplyRedactions)
        export.switch.submitForms.set(sSubmitForms)
        export.switch.removePassword.set(sRemovePassword)
        export.switch.setPassword.set(sSetPassword)

        sRemovePassword.setOnCheckedChangeListener(CheckedChangeHandler(this, 2))

        // Kind 1 takes the fragment branch: turning set-password on clears and disables
        // remove-password and shows the password field.
        sSetPassword.setOnCheckedChangeListener(PasswordSwitchListener(this, 1))

        bSave.setOnClickListener(DownloadOrPayClickHandler(this, 0))
        bShare.setOnClickListener(ActionClickListener(this, 28))
        bExport.setOnClickListener(ClickHandler(this, 1))

        if (project.isPdf && pdfEditorAvailable)
            Event("cmdRequestOpenedPdf", number = hashCode(), project = project)
                .post(0L)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        eventSource = getEventSourceArg() ?: eventSource
        project = requireArguments().getFromBundle("argProject", ArgProjectTypeToken()) ?: Project()
        // Without an explicit "item" list, every page is exported; a three-page project gives [0,
        // 1, 2].
        pages = requireArguments().getIntegerArrayList("item") ?: project.pages.indices.toList()
    }

    fun exportPdf(flow: ExportFlow) {
        flow.logExport(eventSource)

        if (hasToolbarActivity)
            findToolbarActivity()?.let {
                // The typed password is sent only when set-password is on and remove-password is
                // off; removePassword is passed as true when either switch is on.
                exportRawPdf(
                    project,
                    it,
                    null,
                    password = if (sRemovePassword.isChecked || !sSetPassword.isChecked)
                        null
                    else
                        etPassword.text.toString(),
                    pages = pages,
                    instantShare = flow == ExportFlow.SHARE,
                    removePassword = sRemovePassword.isChecked || sSetPassword.isChecked,
                    flattenAnnotations = sFlattenAnnotations.isChecked,
                    applyRedaction = sApplyRedactions.isChecked,
                    submitForms = sSubmitForms.isChecked
                )
            }

        dismiss()
    }

    fun onEventMainThread(event: Event) {
        // Accepts only the reply to this instance's own request, matched by command, an equal
        // project and this hashCode, then keeps the reply's project object.
        if (event.command == "cmdGotOpenedPdf" && event.project == project && event.number == hashCode())
            project = event.project!!
    }
}
