/*
 * Resizes one page of a project. onCreate loads the project and a 1-based page number from the
 * intent and opens the format selection screen, and the chosen format comes back as an event. If
 * the new size matches the page's current size, the user is asked to confirm first. applyResize
 * then calls resizeProject, sets RESULT_OK and finishes.
 */
package com.dorderio.app.activity

import android.app.Activity
import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.getFormatsForSize
import com.dorderio.app.utilities.resizeProject
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.showAlertDialog
import app.model.DesignFormat as LayoutFormat

class ResizeActivity : ContainerActivity() {
    lateinit var project: Project
    var currentPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.resize)

        project = intent.extras?.getFromBundle<Project>("argProject") ?: Project()
        currentPage = intent.getIntExtra("argEditorCurrentPage", 1)

        // Finishes without opening anything when the project has no title or either format cache
        // is empty.
        if (project.title.isEmpty() || Cache.FORMATS.isEmpty() || Cache.USER_FORMATS.isEmpty()) {
            finish()
            return
        }

        if (savedInstanceState == null) {
            openFragment(Screen.FORMAT_SELECTION.create())
        }
    }

    fun onEventMainThread(event: Event) {
        if (event.command == "cmdEditorCloseAndGo")
            finish()
        else if (event.command == "cmdFormatSelected" && event.number == hashCode()) {
            val allFormats = Cache.FORMATS_FLATTENED

            val format = event.payload as LayoutFormat
            val sizeUnit = format.unit ?: "px"

            // currentPage is 1-based, so page 1 reads index 0.
            val page = project.pages[currentPage - 1]

            // Find the format the current page already has, to detect a resize to the same size
            val originalFormat = page.findDisplayName(project, false)?.let { search ->
                allFormats.find { it.key == search }
            } ?: getFormatsForSize(Size(page.width, page.height), allFormats, page.unit).firstOrNull()

            // Equal width, height and unit means the size would not change, so the user must
            // confirm before the duplicate goes ahead.
            if (originalFormat != null && originalFormat.width == format.width && originalFormat.height == format.height && originalFormat.unit == sizeUnit) {
                alertCompat(R.string.the_design_is_already_of_this_size_etc, null) {
                    positiveButton(R.string.action_duplicate) {
                        applyResize(format, sizeUnit, allFormats)
                    }

                    negativeButton(android.R.string.cancel) {}
                }.showAlertDialog()
            } else {
                applyResize(format, sizeUnit, allFormats)
            }
        }
    }

    private fun applyResize(format: LayoutFormat, sizeUnit: String, formats: List<LayoutFormat>) {
        // Non-custom formats with a key take the id of the cached format with that key, falling
        // back to their own id; custom or keyless formats use 0.
        val formatId =
                if (!format.custom && format.key.isNotEmpty())
                    formats.find { it.key == format.key }?.id ?: format.id
                else 0L

        resizeProject(project, currentPage, format.width, format.height, sizeUnit, formatId)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
