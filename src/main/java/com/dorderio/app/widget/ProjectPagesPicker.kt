/*
 * Shows a project's pages as a grid of thumbnails and reports the pages the user picks as a
 * "cmdPagesSelected" Event tagged with the caller id. If the user leaves without picking, it sends
 * "cmdPagesSelectionCancelled" instead. onCreate reads the flow flags, the project and the
 * selection from the arguments or saved state. initScreen then wires the select-all button, and
 * ViewHolder.bind loads each thumbnail. The selected BooleanArray is shared by the click handlers,
 * the positive button and bind, and it grows on demand as more pages load.
 */
package com.dorderio.app.widget

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.utilities.RenderSize
import com.dorderio.app.utilities.configurePageImage
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.test.projectPagePicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.getJson
import com.dorderio.core.util.putJson
import com.dorderio.dynamic.DynamicRenderer
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import fragments.acceptButtonTextArgument
import fragments.callerIdArgument
import fragments.isDisplayed
import app.search.requireArgs
import com.dorderio.core.util.toolbarActivity
import kotlinx.android.synthetic.main.dialog_options.tvTitle
import kotlinx.android.synthetic.main.dialog_project_pages_picker.bSelectAll
import app.model.DesignPage
import app.util.ThemeUtils
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class ProjectPagesPicker : RecyclerFragment<DesignPage>() {
    /**
     * Argument keys; INDEX names the page that starts out selected in the multi-select flow.
     */
    object Key {
        const val PROJECT      = "argProject"
        const val INDEX        = "index"
        const val SINGLE_PAGE  = "argSingleSelectionFlow"
        const val SCHEDULE     = "argScheduleFlow"
    }

    /**
     * Since scheduleFlow forces singleSelectionFlow in onCreate, this is a sheet whenever
     * singleSelectionFlow is set.
     */
    override val dialogType get() =
        if (!scheduleFlow && !singleSelectionFlow) super.dialogType else DialogScreenFragment.Type.SHEET

    private var scheduleFlow = false
    private var singleSelectionFlow = false

    /**
     * scheduleFlow is checked first because it implies singleSelectionFlow.
     */
    override val layoutRes get() = when {
        scheduleFlow        -> R.layout.dialog_options
        singleSelectionFlow -> R.layout.fragment_static_list
        else                ->  R.layout.dialog_project_pages_picker
    }

    // One column per 100 px of window width, half as many in landscape
    override val spanCount: Int get() = ((toolbarActivity()?.windowSizeReversed
        ?: ThemeUtils.getScreenSize(ThemeUtils.configuration, true, null)).x / 100f /
        (if (orientation == Configuration.ORIENTATION_LANDSCAPE) 2 else 1)).let { columnCount ->
        if (columnCount > 0f) columnCount.toInt() else 2
    }

    /**
     * Reloads the project and shows progress until the callback runs.
     */
    override fun refreshFromNetwork() {
        setProgressVisible(View.VISIBLE)
        fetchProject(activity, project.encodedId) {
            setProgressVisible(View.GONE)

            if (it != null) {
                project = it
                // Writing the project back into the arguments means a recreated fragment reads the
                // fresh copy in onCreate.
                arguments?.putJson(Key.PROJECT, it)
                activity.updateProject(it)
                refreshAdapter()
                onRefreshFinished()
            } else {
                onRefreshFinished()
                // On failure the error is shown and the picker closes, which also fires the cancel
                // event from onDismissed.
                showError(context)
                dismiss()
            }
        }
    }

    lateinit var project: Project
    lateinit var selected: BooleanArray
    private lateinit var callerId: String
    lateinit var acceptButtonText: String
    private var selectionDone = false
    /**
     * Design ids of pages whose on-the-fly image was reported by onEventMainThread; bind uses them
     * to force an image refresh.
     */
    private val selectedPageIds = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    override val screenName = "Project Pages Picker"

    /**
     * Zero means no title, and initScreen skips it.
     */
    override val dialogTitleRes get() =
        if (scheduleFlow) R.string.tap_page_to_schedule
        else if (singleSelectionFlow) R.string.tap_pages_to_select_them
        else 0

    override fun configureBuilder(builder: AlertDialog.Builder) {
        with(builder) {
            // Setting selectionDone first keeps onDismissed from also posting the cancel event.
            setPositiveButton(acceptButtonText) { _, _ ->
                selectionDone = true
                // Positions are the indices of true flags; for example, selected [true, false,
                // true] posts positions [0, 2].
                Event(
                    "cmdPagesSelected",
                    callerId,
                    positions = selected.indices.filter { selected[it] }.toIntArray()
                ).post(0L)
            }
            // Cancelling leaves selectionDone false, so onDismissed posts the cancellation.
            setNegativeButton(android.R.string.cancel) { _, _ -> }
        }
    }

    override fun getLayoutRes(position: Int) = R.layout.item_page_order

    val isGridEnabled get() = true
    /**
     * Grows the array before reading, so positions beyond the initial page count read as
     * unselected.
     */
    override fun isFullSpanAt(position: Int): Boolean {
        growSelected(position + 1)
        return selected[position]
    }

    /**
     * copyOf pads new slots with false; a size-3 array asked for 5 keeps its three flags and gains
     * two false ones.
     */
    private fun growSelected(size: Int) {
        if (selected.size < size) selected = selected.copyOf(size)
    }

    override fun onItemClick(position: Int, v: View) {
        // A single tap completes the pick and dismisses at once, with no confirm button.
        if (singleSelectionFlow) {
            val index = intArrayOf(position)
            selectionDone = true
            Event("cmdPagesSelected", callerId, positions = index).post(0L)

            dismiss()
        } else {
            // Multi-select toggles the flag, then redraws the pages.
            growSelected(position + 1)
            selected[position] = !selected[position]
            refreshAdapter()
        }
    }

    override fun createViewHolder(viewType: Int, view: View) = ViewHolder(view)

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        projectPagePicker.button.selectAll set bSelectAll
        projectPagePicker.pageList set recyclerView
        // Keeps the list at least half the screen height even when there are few pages.
        recyclerView.minimumHeight = ThemeUtils.getScreenSize(ThemeUtils.configuration, false, null).y / 2

        // tvTitle is accessed with a safe call, so a layout without it simply skips the title.
        if (dialogTitleRes != 0) tvTitle?.setText(dialogTitleRes)

        selectedPageIds.clear()

        // With an empty project id there is nothing to show, so the picker closes even if state
        // was already saved.
        if (project.encodedId.isEmpty())
            dismissAllowingStateLoss()
        else if (!singleSelectionFlow)
            bSelectAll.setOnClickListener {
                growSelected(items.size)
                // If any page is unselected, all become selected; otherwise all are cleared.
                // Growing to items.size first covers pages loaded after onCreate.
                val selectAll = selected.contains(false)
                selected.fill(selectAll)
                refreshAdapter()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        scheduleFlow = requireArgs().getBoolean(Key.SCHEDULE)
        // The schedule flow is always single-selection.
        singleSelectionFlow = scheduleFlow || requireArgs().getBoolean(Key.SINGLE_PAGE)
        project = arguments?.getJson(Key.PROJECT, object : TypeToken<Project>() {}) ?: Project()

        // Saved state takes priority over the arguments, so a rotation keeps the user's toggles.
        selected = savedInstanceState?.getBooleanArray("item") ?: when {
            scheduleFlow -> BooleanArray(project.pages.size)
            else -> BooleanArray(project.pages.size).apply {
                // Requires INDEX to lie within project.pages; the schedule flow starts with
                // nothing selected.
                this[requireArgs().getInt(Key.INDEX)] = true
            }
        }

        // A caller id argument is required; without it this throws.
        callerId = callerIdArgument()!!
        acceptButtonText = acceptButtonTextArgument() ?: ThemeUtils.getString(android.R.string.ok)
    }

    fun onEventMainThread(event: Event) {
        // Only events for this project are handled, and event.position is matched against each
        // page's designId.
        if (event.key == "cmdOnTheFlyJpegIsNowThere" && event.text == project.encodedId)
            items.find { it.designId == event.position.toLong() }?.let {
                // When the flag is false, the page is remembered so that its next image load
                // refreshes.
                if (event.flag == false)
                    selectedPageIds.add(it.designId)
                updateItem(it)
            }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Same key that onCreate restores from.
        outState.putBooleanArray("item", selected)
    }

    override fun onDismissed() {
        // Fires only when neither the positive button nor a single-flow tap completed the
        // selection.
        if (!selectionDone)
            Event("cmdPagesSelectionCancelled", callerId).post(0L)
    }

    /**
     * Hands the dialog's positive and negative buttons to projectPagePicker.button.confirm and
     * popup.button.cancel.
     */
    override fun onAlertDialogShown(ad: AlertDialog) {
        ad.getButton(AlertDialog.BUTTON_POSITIVE).let {
            projectPagePicker.button.confirm set it
        }

        popup.button.cancel set ad.getButton(AlertDialog.BUTTON_NEGATIVE)
    }

    override val cache get() = project.pages
    /**
     * More pages are requested until the loaded count reaches project.pageCount.
     */
    override val isLoadMoreEnabled get() = items.size < project.pageCount

    inner class ViewHolder(
        view: View,
    ) : BaseRecyclerViewHolder(view, 0) {
        val cardView = view.findViewById<CardView>(R.id.flPreview)
        val image = view.findViewById<ImageView>(R.id.ivPage)
        val label = view.findViewById<TextView>(R.id.tvPage)
        val selectedIcon: View = view.findViewById(R.id.ivSelected)
        val selectionBox: View = view.findViewById(R.id.vSelectionBox)

        override fun onBindItem(position: Int, item: DesignPage) {
            // Reports the page to the project with a 1-based number.
            project.onPageBound(position + 1, item)
        }

        override fun bind(position: Int, item: DesignPage) {
            // The schedule flow never shows selection marks; otherwise the marks follow the
            // selected flag.
            val isSelectable = !scheduleFlow && isFullSpanAt(position)
            selectedIcon.visibility = if (isSelectable) View.VISIBLE else View.GONE
            selectionBox.visibility = if (isSelectable) View.VISIBLE else View.GONE
            label.text = ThemeUtils.formatInt(position + 1)

            onLaidOut(position) {
                // Shared image setup: when the project must reload, both the network and memory
                // caches are bypassed before configurePageImage applies a 12dp setting.
                val modification: Recycler<DesignPage>.(RequestCreator, Boolean) -> Unit = { creator, refresh ->
                    if (project.mustReload)
                        creator.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
                    configurePageImage(creator, item, this, ThemeUtils.dpToPxInt(12), refresh = refresh)
                }

                cardView.setCardBackgroundColor(
                    ThemeUtils.getColor(R.color.image_loading_background, context)
                )

                if (project.isDynamicContent) {
                    val act = activity
                    // The renderer needs an activity, so binding stops if the fragment is
                    // detached.
                    if (act == null) return@onLaidOut

                    DynamicRenderer.render(act, project, image, RenderSize.SMALL) { creator, refresh ->
                        val picker = recycler as? ProjectPagesPicker
                        // The render callback can run later, so it applies the setup only while
                        // the picker is still displayed.
                        if (picker != null && picker.isDisplayed)
                            modification(picker, creator, refresh)
                    }
                } else {
                    val url = item.getThumbnailUrlForSize("/344/")

                    loadImage(
                        url,
                        image,
                        this,
                        {
                            // The refresh flag is true for pages reported through
                            // onEventMainThread.
                            modification(
                                this,
                                it,
                                (this as ProjectPagesPicker).selectedPageIds.contains(item.designId)
                            )
                        },
                        { success ->
                            val picker = recycler as? ProjectPagesPicker
                            if (picker != null) {
                                // The loading background stays when the load failed for a page not
                                // yet reported, or when the holder has since been rebound to
                                // another position.
                                if (!success && !picker.selectedPageIds.contains(item.designId) ||
                                    recyclerPosition != position
                                ) {
                                    // A failed load on a still-current holder asks the project to
                                    // ping for that page's image.
                                    if (!success && recyclerPosition == position)
                                        picker.activity?.let { act ->
                                            picker.project.pingAndNotifyForProjectPage(act, 344, picker.project.pages.getOrNull(position))
                                        }
                                } else {
                                    // A success, or a failure on an already reported page, on a
                                    // current holder drops the loading background.
                                    cardView.setCardBackgroundColor(Color.TRANSPARENT)
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    /** Redraws all page cells, e.g. after every page was selected. */
    fun notifyDataSetChanged() = refreshAdapter()

    companion object {
        const val NO_VALUE = 0
    }
}
