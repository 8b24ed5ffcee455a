/*
 * Reads the project, the ExportFlow ordinal and the chosen page indices from the intent. It then
 * shows the pages as a selectable list and, on a fresh start, opens the options screen with those
 * values as its arguments. selectedPages is the shared state: page taps edit it, the select-all
 * box mirrors it, and each change is posted as a cmdExportPagesChanged event tagged with this
 * activity's hashCode. A rename answer comes back through renamed, and a cmdKillExportActivity
 * event finishes the activity.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import app.listeners3.ExportSelectionListener
import app.networkcheck.ApiResponse
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgs
import com.dorderio.core.view.TextInputEditText
import com.google.gson.reflect.TypeToken
import ui.formatInt
import app.model.DesignPage as ProjectPage

/**
 * Exports a project: its pages to choose from, its name, and below them the [Screen.EXPORT_OPTIONS]
 * screen with the formats and apps of the flow (share, download, convert or print).
 */
class ExportActivity : RecyclerActivity<ProjectPage>() {
    companion object {
        const val defaultPosition = 0
    }

    /**
     * Assigned first in onCreate; reading it before then, directly or through cache, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var project: Project

    var flow = ExportFlow.SHARE

    /** Indices of the chosen pages. */
    var selectedPages: MutableList<Int> = ArrayList()

    var selectAllCheckBox: CompoundButton? = null

    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * The first successful lookup of an id is kept. A null result is not stored, so a missing view
     * is searched for again on each call.
     */
    fun findCachedView(viewId: Int): View? =
        viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }

    override fun getLayoutRes() = R.layout.activity_export

    override fun getLayoutRes(viewType: Int) = R.layout.item_page_export_overview

    override val cache: List<ProjectPage>
        get() = project.pages

    override fun onCreate(savedInstanceState: Bundle?) {
        project = intent.extras?.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()
        // The extra is an ordinal. A negative one, or one past the last ExportFlow value, makes
        // getOrNull return null, which falls back to SHARE.
        flow = ExportFlow.values().getOrNull(intent.getIntExtra("argExportFlow", 0)) ?: ExportFlow.SHARE

        // The pages come as a list, as one page index, or else all of them.
        selectedPages = intent.getIntegerArrayListExtra("item")
            ?: intent.getIntExtra("index", -1).takeIf { it >= 0 }?.let { mutableListOf(it) }
            ?: project.pages.indices.toMutableList()

        super.onCreate(savedInstanceState)

        setTitle(
            when (flow) {
                ExportFlow.DOWNLOAD -> R.string.download
                ExportFlow.CONVERT -> R.string.convert
                ExportFlow.PRINT -> R.string.print
                else -> R.string.share
            }
        )

        (findCachedView(R.id.etProjectName) as? TextInputEditText)?.apply {
            setText(project.title)
            onFocusChangeListener = ProjectNameFocusListener(this@ExportActivity)
        }

        selectAllCheckBox = findCachedView(R.id.cbSelectAll) as? CompoundButton
        // Checked only when every page is chosen: with 3 pages, [0, 2] leaves it unchecked. It is
        // set before the listener is attached, so this first state does not reach
        // ExportSelectionListener.
        selectAllCheckBox?.isChecked = selectedPages.size == project.pages.size
        selectAllCheckBox?.setOnCheckedChangeListener(ExportSelectionListener(this))

        // Saved state means the activity is being recreated, and the options screen is not built
        // again here.
        if (savedInstanceState == null)
            showFragment(Screen.EXPORT_OPTIONS.create().apply {
                // The project goes as JSON. argPreviewUrl is the second element of a Pair extra
                // and is null when either one has another type. item is a copy, so later taps do
                // not change the fragment's arguments.
                withArgs(
                    "argExportFlow" to flow.ordinal,
                    "argProject" to project.toJsonString(),
                    "argRestrictions" to intent.getStringExtra("argRestrictions"),
                    "argEditorCurrentPage" to intent.getIntExtra("argEditorCurrentPage", 0),
                    "argPreviewUrl" to (intent.getSerializableExtra("argPreviewUrl") as? Pair<*, *>)?.second as? String,
                    "text" to intent.getStringExtra("text"),
                    "item" to ArrayList(selectedPages)
                )
            }, R.id.container)
    }

    inner class PageHolder(v: View) : ItemHolder(v) {
        val pageImage: ImageView = v.findViewById(R.id.ivPage)!!
        val pageNumber: TextView = v.findViewById(R.id.tvPage)!!
        val selectedIcon: View = v.findViewById(R.id.ivSelected)!!
        val selectionBox: View = v.findViewById(R.id.vSelectionBox)!!

        override fun bind(position: Int, item: ProjectPage) {
            val selected = position in selectedPages

            selectedIcon.visibility = if (selected) View.VISIBLE else View.GONE
            selectionBox.visibility = if (selected) View.VISIBLE else View.GONE
            pageNumber.text = formatInt(position + 1)

            loadPath(item.getThumbnailUrlForSize("/344/")).fit().centerCrop().into(pageImage)
        }
    }

    override fun createViewHolder(viewType: Int, view: View) = PageHolder(view)

    /** Tapping a page adds it to the export or takes it out; at least one page stays. */
    override fun onItemClick(position: Int, view: View) {
        // remove takes the value, not an index: with [0, 2, 3], tapping page 2 leaves [0, 3]. When
        // the page is the only one chosen, the list stays as it is, yet the row and the options
        // are still refreshed.
        if (position in selectedPages) {
            if (selectedPages.size > 1)
                selectedPages.remove(position)
        } else
            selectedPages.add(position)

        // Keeps the indices in page order: adding 1 to [0, 2] gives [0, 2, 1], which is sorted to
        // [0, 1, 2].
        selectedPages.sort()
        // The listener is attached by now, so a change of the box here also runs
        // ExportSelectionListener.
        selectAllCheckBox?.isChecked = selectedPages.size == project.pages.size
        notifyItemChanged(position)
        onSelectionChanged()
    }

    /** The export options follow the chosen pages. */
    fun onSelectionChanged() =
        Event("cmdExportPagesChanged", number = hashCode(), payload = ArrayList(selectedPages)).post(0L)

    /**
     * Disables the name field while busy; renamed clears this when the server answers.
     */
    fun setBusy(busy: Boolean) {
        setProgressVisibility(if (busy) View.VISIBLE else View.GONE)
        findCachedView(R.id.etProjectName)?.isEnabled = !busy
    }

    /** Keeps [name] once the server took the rename. */
    fun renamed(name: String): (ApiResponse<Any>) -> Unit = { response ->
        setBusy(false)

        if (response.result != null) {
            // A non-null result counts as success, and the new title is then stored through
            // updateProject.
            project.title = name
            updateProject(project)
        } else {
            // On failure the field goes back to the title the project still has.
            showToastRes(R.string.terrible_failure)
            (findCachedView(R.id.etProjectName) as? TextInputEditText)?.setText(project.title)
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdKillExportActivity" -> finish()
        }
    }
}
