/*
 * Drives the page-order screen of a design project: a large preview of the shown page, a grid of
 * page tiles that ends in an add tile when pages may be changed, and buttons to add, delete,
 * duplicate, resize, animate or re-template pages. refreshFromNetwork fetches whatever config,
 * formats, restrictions, restricted template or project data is missing. Each fetch reports into
 * onLoadStepFinished, which finishes setup once every step is done. selectPage changes currentPage
 * and redraws the preview and buttons, while drag-and-drop, delete and duplicate edit
 * project.pages and items together and then sync with the server. project, restrictions and
 * restrictedTemplate are shared state read across the class, so onCreate restores them before the
 * view is built.
 */
package com.dorderio.app.fragments.editor

import android.content.Context
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.ViewerActivity
import com.dorderio.app.fragments.PickTemplateFlow
import com.dorderio.app.utilities.isShowSet
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.updateProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.fetchConfig
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.fetchFormatSections
import com.dorderio.app.utilities.fetchMoreFormats
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.getBrandKitCompanyId
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.isAnimationEnabled
import com.dorderio.app.utilities.isBrandKitUser
import com.dorderio.app.utilities.isPageOrderUnlocked
import com.dorderio.app.utilities.jsonContainsKey
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.test.pageOrder
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.viewProjectPdf
import com.dorderio.app.widget.Action
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.alertCompatResourceFragment
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.putJson
import com.dorderio.core.util.resizeToDisplay
import com.dorderio.core.util.setLongClickToastRes
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toJsonString
import com.dorderio.dynamic.loadProjectPreview
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator
import app.resources.EnvironmentConfig
import app.editor.PaginatedScrollLockFragment
import app.editor.PullOutPageOrderFragment
import helpers.isActiveFragment
import app.search.requireArgs
import com.dorderio.core.util.toolbarActivity
import helpers.wasShownStatus
import app.model.DesignPage as ProjectPage
import app.model.Document as RestrictedTemplate
import app.billing2.AnalyticsLogger
import app.billing2.RoundedBitmapTransform
import ui.dpAsPx
import ui.formatInt
import ui.getDisplayMetrics
import ui.isRtl
import ui.setInsetsListener
import ui.setPaddingOnApplyInsets
import util.d
import util.initRecycler
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.log
import com.dorderio.core.util.logError
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

open class PageOrder : PaginatedScrollLockFragment<ProjectPage>() {
    companion object {
        /**
         * Finishes the load started by refreshFromNetwork, given which steps are done. It does
         * nothing until all five flags are true and the fragment is still active, so it can be
         * called after every step and acts on the last one. It then hides progress and either
         * reports the accumulated error or refreshes buttons, which is skipped when opened from
         * the editor. It also sets up drag-and-drop and appends the add tile if it is missing. The
         * format label is rewritten only when formats were fetched during this load and nothing
         * failed.
         */
        internal fun onLoadStepFinished(
            f: PageOrder,
            formatsLoaded: Boolean,
            moreFormatSectionsLoaded: Boolean,
            restrictionsLoaded: Boolean,
            templateLoaded: Boolean,
            projectLoaded: Boolean,
            error: Boolean,
            reloadFormatNameIfNoError: Boolean
        ) {
            // Config loading is not part of this check; callers only run it once fetchConfig
            // has returned.
            if (formatsLoaded && moreFormatSectionsLoaded && restrictionsLoaded && templateLoaded && projectLoaded && isActiveFragment(f)) {
                f.showProgress(View.GONE)

                if (error) {
                    showErrorMessage(f, R.string.we_could_not_process_your_request_at_this_time)
                } else if (!f.fromEditor) {
                    f.updateButtons()
                }

                f.initPageOrder()

                // The trailing "add page" item has no design id
                if (f.canModifyPages() && f.items.lastOrNull()?.designId != 0L)
                    // canModifyPages can turn true only after restrictions or the template arrive,
                    // which is why the tile is appended here as well as in addItems.
                    f.add(f.items.size, ProjectPage())

                if (reloadFormatNameIfNoError && !error)
                    // getOrNull keeps an out-of-range currentPage from throwing; the label is then
                    // set to null text.
                    f.requireView().findViewById<TextView>(R.id.tvPageFormat).text = f.items.getOrNull(f.currentPage)?.getFormatLabel(f.project, true)
            }
        }
    }

    /**
     * Subclasses override this to report another screen; updateButtons compares it with
     * Screen.PULL_OUT_PAGE_ORDER when asking the Action conditions.
     */
    open val pageOrderScreen: Screen = Screen.PAGE_ORDER

    override val screen: Screen get() = pageOrderScreen

    /**
     * Set in onCreate from argProject and replaced when a fresh copy is fetched or an update event
     * arrives; each replacement is also written back into the arguments.
     */
    lateinit var project: Project
    /**
     * Template whose page structure limits this project; null until it is loaded or restored. It
     * is kept across recreation through the saved state.
     */
    var restrictedTemplate: RestrictedTemplate? = null
    final override fun hasFooter(): Boolean = true
    /**
     * Paging is turned off for this list; its content comes from cache, which is project.pages.
     */
    final override val isPaginationEnabled: Boolean get() = false
    /**
     * Zero-based index of the shown page in items and project.pages; page numbers shown to the
     * user are currentPage + 1.
     */
    var currentPage = 0

    /** The page index of an adapter [position], or -1 when the position holds no page (the footer). */
    fun toPageIndex(position: Int): Int = toItemPosition(position).takeIf { it in items.indices } ?: -1

    /**
     * Compares the adapter position directly with currentPage; ViewHolder.bind uses it to show the
     * selection box and icon.
     */
    final override fun isItemSelectable(position: Int) = position == currentPage

    /**
     * Design ids marked ready by cmdOnTheFlyJpegIsNowThere; selectPage loads these pages with
     * caches bypassed. The set is backed by a ConcurrentHashMap and is emptied on each loadData2.
     */
    val readyPageIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())

    /**
     * Projects not made from a template pass every check. Template projects pass only when the
     * restrictions JSON is non-empty and holds the key, so every check fails before restrictions
     * load: hasRestriction("function_add_page") is false while restrictions has length 0.
     */
    final override fun hasRestriction(restriction: String) =
        !project.isFromTemplate() || restrictions.length() > 0 && jsonContainsKey(restriction, restrictions)

    /**
     * When pages can be modified, an empty ProjectPage is appended as the add tile;
     * getItemViewType gives it type 1 if its projectId is empty. selectPage then redraws the
     * preview for currentPage.
     */
    final override fun addItems(items: Collection<ProjectPage>?) {
        super.addItems(if (items != null && canModifyPages()) items + ProjectPage() else items)
        selectPage()
    }

    /**
     * Armed by initPageOrder and cleared by the first ViewHolder created, so the drag hint toast
     * appears once per setup.
     */
    var showPageOrderHint = false

    /**
     * Lets page tiles be dragged in all four directions, with swiping off. onMove records the
     * first source and the latest target as adapter positions while it moves the tiles live.
     * clearView runs when the drag ends and commits the net move to the project and the server.
     */
    inner class DragAndDrop : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
        /**
         * Adapter position where the current drag started; -1 between drags.
         */
        var fromPosition: Int = -1
        /**
         * Adapter position the dragged tile last moved to; -1 between drags.
         */
        var toPosition: Int = -1

        /**
         * Only page tiles can be dragged; the add tile, held by AddPageViewHolder, gets no drag
         * directions.
         */
        override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
                if (viewHolder is ViewHolder)
                    super.getDragDirs(recyclerView, viewHolder)
                else
                    0

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            try {
                super.clearView(recyclerView, viewHolder)

                // Adapter positions become page indices. A drag from or onto the add tile yields
                // -1 and is ignored below, as is a tile dropped back where it began.
                val fromIndex = toPageIndex(fromPosition)
                val toIndex = toPageIndex(toPosition)

                if (fromIndex != toIndex && fromIndex > -1 && toIndex > -1) {
                    AnalyticsLogger.logEventSimple("Drag and drop pages", true, true)
                    showProgress(View.VISIBLE)

                    // The same remove-then-insert is applied to project.pages and to items so both
                    // orders agree: moving index 0 to 2 turns [A, B, C] into [B, C, A].
                    project.pages.add(toIndex, project.pages.removeAt(fromIndex))
                    items.add(toIndex, items.removeAt(fromIndex))

                    // The request lists every page id in the new order as {"pages": [{"id": ...},
                    // ...]} and is sent to the project as a PATCH.
                    val requestBody = JSONArray().apply {
                        for (page in project.pages)
                            put(JSONObject().put("id", page.designId))
                    }.let {
                        JSONObject().put("pages", it).toJsonBody()
                    }

                    FirestarterK<Any?>(
                        activity,
                        String.format("business/projects/%s", project.id),
                        requestBody,
                        EnvironmentConfig.getApiUrl(),
                        method = MethodType.PATCH,
                        completion = { response ->
                            if (response.json?.optString("status") != "success") {
                                // Any reply without status "success" undoes the move with the
                                // inverse step. With from 0 and to 2, [B, C, A] becomes [A, B, C]
                                // again; the list is then redrawn and a network error shown.
                                project.pages.add(fromIndex, project.pages.removeAt(toIndex))
                                items.add(fromIndex, items.removeAt(toIndex))
                                refreshItems()
                                showNetworkError(this@PageOrder)
                            }

                            showProgress(View.GONE)
                        }
                    )
                }
            } catch (t: Throwable) {
                // A failure while committing is logged and shown as a toast; the drag state below
                // is still reset.
                logError(t, 6)
                showFragmentToastRes(this@PageOrder, R.string.error)
            }
            // Reset so the next drag records its own start position in onMove.
            fromPosition = -1
            toPosition = -1
            // Shrinks the tile back from the 1.2 scale set in onSelectedChanged.
            viewHolder.itemView.animate().setDuration(100).scaleX(1f).scaleY(1f)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // Moves are refused while the main progress indicator shows, so a drag cannot begin
            // while an earlier change is still being saved.
            if (view?.findViewById<View>(R.id.progressMain)?.visibility == View.VISIBLE)
                return false

            val oldPos = viewHolder.adapterPosition
            val newPos = target.adapterPosition

            // Only the first onMove of a drag sets the start; later calls move the tile step by
            // step but keep the original source.
            if (fromPosition < 0)
                fromPosition = oldPos

            // Moves onto the add tile are refused, so the tile stays last.
            return if (viewHolder is ViewHolder && target is ViewHolder) {
                toPosition = newPos
                moveItem(oldPos, newPos)
                true
            } else {
                false
            }
        }

        /**
         * Swipe directions are 0 in the constructor, so there is nothing to handle here.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)

            // Enlarges the picked-up tile while it is dragged.
            if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                viewHolder.itemView.animate().setDuration(100).scaleX(1.2f).scaleY(1.2f)
        }
    }

    /**
     * Loads, in parallel, everything the screen needs but does not yet have. Each flag starts true
     * when its data is cached or not needed. Each missing piece starts a request whose callback
     * sets its flag, records any failure in error and calls checkLoaded. The flags and error are
     * locals captured by these callbacks, so they belong to this one refresh.
     */
    final override fun refreshFromNetwork() {
        // Shows the cached pages at once, before any request returns.
        refreshItems()

        var error = false
        var configLoaded = Dorderio.config != null
        var formatsLoaded = Cache.formats.isNotEmpty() && Cache.companyFormatsCache.isNotEmpty()
        var moreFormatSectionsLoaded = !isBrandKitUser() || Cache.moreFormatSections.isNotEmpty()
        var restrictionsLoaded = !project.isFromTemplate() || restrictions.length() > 0
        var templateLoaded = !project.isImported() || restrictedTemplate != null
        // An editable project is fetched again on every refresh.
        var projectLoaded = !project.isEditable()

        // True when formats or format sections must be fetched, so the page format label is
        // rewritten once they arrive.
        val reloadFormatNameOnSuccess = !(formatsLoaded && moreFormatSectionsLoaded)

        // Waits for config before anything else; once config is there, onLoadStepFinished decides
        // whether the other steps are done.
        fun checkLoaded() {
            if (!configLoaded)
                return

            onLoadStepFinished(
                this,
                formatsLoaded,
                moreFormatSectionsLoaded,
                restrictionsLoaded,
                templateLoaded,
                projectLoaded,
                error,
                reloadFormatNameOnSuccess
            )
        }

        // With everything cached, setup finishes at once. Otherwise progress is shown and the add
        // and change-template buttons stay hidden until updateButtons runs again.
        if (configLoaded && formatsLoaded && moreFormatSectionsLoaded && restrictionsLoaded && templateLoaded && projectLoaded)
            checkLoaded()
        else {
            showProgress(View.VISIBLE)

            requireView().findViewById<LinearLayout>(R.id.bAdd).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bChangeTemplate).visibility = View.GONE
        }

        if (!configLoaded)
            // A failed config load still marks config as loaded so the other steps can finish,
            // with error set.
            requireContext().fetchConfig { ok ->
                if (ok != true)
                    error = true

                configLoaded = true
                checkLoaded()
            }

        fun onFormatsLoaded(ok: Boolean) {
            if (!ok)
                error = true

            formatsLoaded = true
            checkLoaded()
        }

        // With no formats at all, the full list is fetched; when formats exist but the company
        // cache is empty, only the additional formats are fetched.
        if (!formatsLoaded)
            if (Cache.formats.isEmpty())
                fetchFormats(activity) { ok -> onFormatsLoaded(ok) }
            else
                fetchMoreFormats(activity) { ok -> onFormatsLoaded(ok) }

        fun onMoreFormatsLoaded(ok: Boolean) {
            if (!ok)
                error = true

            moreFormatSectionsLoaded = true
            checkLoaded()
        }

        // Only brand kit users need format sections, as moreFormatSectionsLoaded shows; they are
        // requested for the "dorderio" company.
        if (!moreFormatSectionsLoaded)
            fetchFormatSections(activity, "dorderio") { ok -> onMoreFormatsLoaded(ok) }

        // Fetches this user's permissions for the template. A JSON reply replaces restrictions and
        // posts cmdRestrictionsLoaded with the template's remote id. A null reply keeps the old
        // restrictions and sets error.
        if (!restrictionsLoaded)
            FirestarterK<Any?>(
                activity,
                "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me".format(getBrandKitCompanyId(), project.remoteId),
                env = EnvironmentConfig.getApiUrl(),
                completion = {
                    val json = it.json

                    restrictions = json ?: restrictions

                    if (json == null)
                        error = true
                    else
                        Event("cmdRestrictionsLoaded", payload = restrictions, delay = project.remoteId).post(0L)

                    restrictionsLoaded = true
                    checkLoaded()
                }
            )

        // Fetches the template under the user's brand kit company and parses it into
        // restrictedTemplate; a reply that cannot be parsed leaves it null.
        if (!templateLoaded)
            FirestarterK<Any?>(
                activity,
                "brand/companies/%1\$s/templates/%2\$s".format(getBrandKitCompanyId(), project.remoteId),
                env = EnvironmentConfig.getApiUrl(),
                completion = {
                    restrictedTemplate = it.json?.toString()?.fromJsonSafely(object : TypeToken<RestrictedTemplate>() {}, "")

                    if (restrictedTemplate == null && isBrandKitUser()) {
                        // Brand kit users fall back to the "dorderio" company's copy of the
                        // template when their own company has none.
                        FirestarterK<Any?>(
                          activity,
                          "brand/companies/%1\$s/templates/%2\$s".format("dorderio", project.remoteId),
                          env = EnvironmentConfig.getApiUrl(),
                          completion = {
                              restrictedTemplate = it.json?.toString()?.fromJsonSafely(object : TypeToken<RestrictedTemplate>() {}, "")

                              if (restrictedTemplate == null)
                                  error = true
                              else
                                  Event("cmdRestrictedTemplateLoaded", restrictedTemplate!!).post(0L)

                              templateLoaded = true
                              checkLoaded()
                          }
                        )
                    } else {
                        // The user is not on a brand kit, or the company copy was found, so this
                        // result is final.
                        if (restrictedTemplate == null)
                            error = true
                        else
                            Event("cmdRestrictedTemplateLoaded", restrictedTemplate!!).post(0L)

                        templateLoaded = true
                        checkLoaded()
                    }
                }
            )

        // Fetches the project again; if it is no longer editable, the list is rebuilt from the new
        // pages. A failed fetch still marks this step done.
        if (!projectLoaded)
            refreshProject {
                projectLoaded = true

                if (!project.isEditable())
                    refreshItems()

                checkLoaded()
            }
    }

    /**
     * Deletes one page on the server, then removes it from project.pages and items and moves the
     * selection. The caller shows progress first; this hides it when the reply arrives.
     */
    open fun deleteDesign(item: ProjectPage) {
        FirestarterK<Any?>(
            activity,
            "business/projects/%1\$s/pages/%2\$s".format(project.id, item.designId),
            method = MethodType.DELETE,
            env = EnvironmentConfig.getApiUrl(),
            completion = { response ->
                response.json?.let {
                    if (it.optString("status") == "success") {
                        // The index is taken before removal so the next selection can be placed
                        // relative to the removed page.
                        val index = items.indexOf(item)
                        project.pages.remove(item)
                        remove(index)
                        // Picks the page to show next. With 3 pages and index 0, 2 remain and 0 <
                        // 1, so selectPage() keeps currentPage 0, now the former second page. With
                        // index 2, 2 < 1 fails and index > 0, so index 1, the new last page, is
                        // selected.
                        if (index < project.pages.size - 1)
                            selectPage()
                        else if (index > 0)
                            selectPage(index - 1, true)
                        else
                            selectPage(0, true)
                        // Writes the changed project to the cache, then fetches the server copy.
                        refreshProject(true)
                    } else {
                        showNetworkError(this)
                    }
                } ?: run {
                    // A reply with no JSON is also reported as a network error.
                    showNetworkError(this)
                }
                showProgress(View.GONE)
            }
        )
    }

    /**
     * Duplicates a page on the server through a based_on request. A local copy is made first by a
     * JSON round trip, so the inserted entry is a separate object from the original. On success it
     * goes right after the original: duplicating B in [A, B, C] gives [A, B, B', C].
     */
    open fun duplicateDesign(item: ProjectPage) {
        val requestBody = JSONObject()
            .put("based_on", item.designId).toJsonBody()

        // The !! throws if the page cannot be parsed back from its own JSON.
        val duplicatePage = item.toJsonString().fromJsonSafely(object : TypeToken<ProjectPage>() {}, "")!!

        FirestarterK<Any?>(
            activity,
            "business/projects/%s/pages".format(project.id),
            requestBody,
            EnvironmentConfig.getApiUrl(),
            completion = { response ->
                if (response.json?.optString("status") == "success") {
                    project.pages.add(project.pages.indexOf(item) + 1, duplicatePage)
                    refreshItems()
                    // Writes the new page list to the cache, then fetches the project again.
                    refreshProject(true)
                } else {
                    showNetworkError(this)
                }

                showProgress(View.GONE)
            }
        )
    }

    /**
     * Builds the view. It hands the action views and list to pageOrder, lays out the panels for
     * orientation and insets, and sets up the page grid. If loading is not pending it also sets up
     * drag-and-drop, then wires the fling gesture and button clicks.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)
        pageOrder.button.addPage.set(                            requireView().findViewById<LinearLayout>(R.id.bAdd))
        pageOrder.button.delete.set(                             requireView().findViewById<LinearLayout>(R.id.bDelete))
        pageOrder.button.duplicate.set(                          requireView().findViewById<LinearLayout>(R.id.bDuplicate))
        pageOrder.button.resize.set(                             requireView().findViewById<LinearLayout>(R.id.bResize))
        pageOrder.button.changeTemplate.set(                     requireView().findViewById<LinearLayout>(R.id.bChangeTemplate))
        pageOrder.button.animation.set(                          requireView().findViewById<LinearLayout>(R.id.bAnimation))
        pageOrder.pageList.set(recyclerView)

        // A rebuilt view starts with no ready pages, so previews use normal caching again.
        readyPageIds.clear()

        // 6 dp of padding on every side of the page grid.
        val padding = 6.dpAsPx
        recyclerView.setPadding(padding, padding, padding, padding)

        initRecycler(0, recyclerView)

        // Layout direction is read once; the inset listeners and the fling handler below use this
        // captured value.
        val rtl = isRtl
        // Null when the options panel is not visible, which makes each use below do nothing.
        val scrollOptions = (view?.findViewById<View>(R.id.svOptions) as View).takeIf { it.visibility == View.VISIBLE }

        // In landscape the preview and the page list sit side by side, so insets go to the outer
        // sides. The preview takes the start-side inset and the list the end side, swapped for
        // RTL. The pull-out variant gets none of this.
        if (isLandscape && this !is PullOutPageOrderFragment) {
            requireView().findViewById<RelativeLayout>(R.id.rlCurrentPage).setInsetsListener { v, insets ->
                if (rtl)
                    v.updatePadding(right = insets.systemWindowInsetRight)
                else
                    v.updatePadding(left = insets.systemWindowInsetLeft)
            }
            // The options panel's padding on the same side is zeroed here and set again by its own
            // listener below.
            requireView().findViewById<RelativeLayout>(R.id.rlPages).setInsetsListener { v, insets ->
                if (rtl) {
                    v.updatePadding(left = insets.systemWindowInsetLeft)
                    scrollOptions?.updatePadding(left = 0)
                } else {
                    v.updatePadding(right = insets.systemWindowInsetRight)
                    scrollOptions?.updatePadding(right = 0)
                }
            }
            recyclerView.setPaddingOnApplyInsets()

            scrollOptions?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT

            scrollOptions?.setInsetsListener { v, insets ->
                if (rtl)
                    v.updatePadding(left = insets.systemWindowInsetLeft)
                else
                    v.updatePadding(right = insets.systemWindowInsetRight)
            }
        } else if (this !is PullOutPageOrderFragment) {
            // In portrait the preview sits above the list, so it takes the top inset and the list
            // the bottom inset; the options panel fills the width.
            requireView().findViewById<RelativeLayout>(R.id.rlCurrentPage).setInsetsListener { v, insets ->
                v.updatePadding(top = insets.systemWindowInsetTop)
            }
            requireView().findViewById<RelativeLayout>(R.id.rlPages).setInsetsListener { v, insets ->
                v.updatePadding(bottom = insets.systemWindowInsetBottom)
            }
            scrollOptions?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

            scrollOptions?.setInsetsListener { v, insets ->
                v.updatePadding(bottom = insets.systemWindowInsetBottom)
            }
        }

        // If data is still loading, onLoadStepFinished calls initPageOrder later instead.
        if (!isPageLoading) {
            initPageOrder()
        }

        // A horizontal fling on the large preview steps through the pages and wraps around. In LTR
        // a negative velocity, a swipe to the left, shows the next page; in RTL the signs are
        // swapped.
        val gestureDetector = GestureDetector(
                activity,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                        if ((rtl && velocityX > 0F) || (!rtl && velocityX < 0F)) { // Swipe left, show next page
                            // Past the last page the selection wraps to 0, and before page 0 it
                            // wraps to the last one.
                            selectPage(if (currentPage < toPageIndex(project.pages.lastIndex)) currentPage + 1 else 0)
                        } else if ((rtl && velocityX < 0F) || (!rtl && velocityX > 0F)) { // Swipe right, show previous page
                            selectPage(if (currentPage > 0) currentPage - 1 else toPageIndex(project.pages.lastIndex))
                        }

                        // Any horizontal fling unpresses the preview and is consumed; a fling with
                        // zero horizontal velocity is passed on.
                        if (velocityX != 0F)
                            view?.findViewById<RelativeLayout>(R.id.rlCurrentPage)?.isPressed = false

                        return velocityX != 0F
                    }
                }
        )
        // Every touch on the preview is fed to the gesture detector above.
        requireView().findViewById<RelativeLayout>(R.id.rlCurrentPage).setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }
        requireView().findViewById<RelativeLayout>(R.id.rlCurrentPage).setOnClickListener { onPageOpen(currentPage) }
        // The add button inserts after the shown page: with currentPage 1 it asks for index 2, the
        // third position.
        requireView().findViewById<LinearLayout>(R.id.bAdd).setOnClickListener { onPageAdd(currentPage + 1) }
        requireView().findViewById<LinearLayout>(R.id.bDelete).setOnClickListener { onPageDelete() }
        requireView().findViewById<LinearLayout>(R.id.bDuplicate).setOnClickListener { onPageDuplicate() }
        requireView().findViewById<LinearLayout>(R.id.bResize).setOnClickListener { onPageResize() }
        requireView().findViewById<LinearLayout>(R.id.bChangeTemplate).setOnClickListener { onPageChangeTemplate() }
        requireView().findViewById<LinearLayout>(R.id.bAnimation).setOnClickListener { onPageAnimation() }

        // The preview's transition name is the project id.
        requireView().findViewById<ImageView>(R.id.ivPage).transitionName = project.id.toString()
    }

    /**
     * Turns on drag-and-drop for multipage projects whose order may change. Called from loadData2
     * when data is ready and from onLoadStepFinished after a load.
     */
    fun initPageOrder() {
        if (project.isMultipage() && isPageOrderAllowed() && hasRestriction("function_change_page_order")) {
            val itemTouchHelper = ItemTouchHelper(DragAndDrop())
            itemTouchHelper.attachToRecyclerView(recyclerView)

            // The drag hint is armed only if the showcase preference allows it and there are at
            // least two pages to reorder.
            showPageOrderHint = wasShownStatus(R.string.prefsShowcasePageOrder) && project.pages.size > 1

            // When page order is unlocked, the ivPageOrderUnlocked icon is shown; a tap on it acts
            // as a long press, which shows the drag hint toast.
            if (isPageOrderUnlocked()) {
                requireView().findViewById<ImageView>(R.id.ivPageOrderUnlocked).run {
                    visibility = View.VISIBLE

                    setLongClickToastRes(R.string.long_press_and_drag_a_design_to_change_the_page_order)

                    setOnClickListener { it.performLongClick() }
                }
            }

            // Brings the first page into view when the hint is pending.
            if (showPageOrderHint)
                scrollToDataItem(0)
        }
    }

    final override fun getMenuId(): Int = -1

    /**
     * In landscape no view is given for elevation; in portrait it is the preview panel.
     */
    final override fun getElevationView(): View? = if (isLandscape) null else view?.findViewById<RelativeLayout>(R.id.rlCurrentPage)

    /**
     * Covers the conditions refreshFromNetwork waits for, plus checks on cached formats and user
     * formats. While it is true, loadData2 leaves initPageOrder to onLoadStepFinished.
     */
    final override val isPageLoading: Boolean get() =
        Dorderio.config == null || !Cache.hasCachedFormats() || Cache.companyFormatsCache.isEmpty() || Cache.userFormatsCache.isEmpty() ||
        project.isFromTemplate() && restrictions.length() == 0 || project.isImported() && restrictedTemplate == null ||
        project.isEditable()

    /**
     * Set when a page is opened from a host other than ContainerActivity. While true, selectPage,
     * onResume and a finished load skip updateButtons.
     */
    var fromEditor = false

    /**
     * Opens a page in the editor, or the PDF viewer for PDF projects. It does nothing when
     * showOnlineCheckToast returns true, while progress shows, or when position is outside
     * project.pages.
     */
    fun onPageOpen(position: Int) {
        log("PageOrder onPageOpen: $position")
        if (!activity.showOnlineCheckToast() && view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE && position >= 0 && project.pages.size > position) {
            if (project.isPdf) {
                toolbarActivity(this)?.viewProjectPdf(project, "page_order_screen")
            } else if (position < items.size) {
                val activity = activity
                // Remembers the editor host, so later button refreshes are skipped.
                fromEditor = activity != null && activity !is ContainerActivity

                // Script run once the editor loads; it moves the editor to the chosen design by
                // id.
                val loadEditorWithJsCmd = "AppBridge.editor.call('page', 'move_to', {'design_id': ${items[position].designId}} )"

                // argEditorCurrentPage is 1-based: position 0 is sent as 1.
                val editorActivityIntent = activity?.intentFor<DesignEditorActivity>(
                    "argProject" to project.toJsonString(),
                    "argEditorCurrentPage" to position + 1,
                    "argOnEditorLoadedJsStringToRun" to loadEditorWithJsCmd
                )

                // Inside ContainerActivity the old editor is told to close, and the new one is
                // started for a result so onActivityResult can finish the container on success.
                // Otherwise an existing editor is brought to the front with the single-top and
                // reorder flags.
                if (activity is ContainerActivity) {
                    Event("cmdDestroyEditor").post(0L)
                    startActivityForResult(editorActivityIntent, 9100, null)
                } else {
                    startActivity(editorActivityIntent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
                }
            }
        }
    }

    /**
     * Works like onPageOpen but sets cmdShowAnimation and is started for a result, with no online,
     * progress or PDF checks; onPageAnimation checks the page range first.
     */
    open fun openEditorAnimation(position: Int){
        val activity = activity
        fromEditor = activity != null && activity !is ContainerActivity

        val loadEditorWithJsCmd = "AppBridge.editor.call('page', 'move_to', {'design_id': ${items[position].designId}} )"

        val editorActivityIntent = activity?.intentFor<DesignEditorActivity>(
            "argProject" to project.toJsonString(),
            "argEditorCurrentPage" to position + 1,
            "argOnEditorLoadedJsStringToRun" to loadEditorWithJsCmd,
            "cmdShowAnimation" to true
        )
        Event("cmdDestroyEditor").post(0L)
        startActivityForResult(editorActivityIntent, 9100, null)
    }

    /** Loads the current page's thumbnail (the page selectPage has just made current). */
    private fun loadImageFromItem(
        target: ImageView,
        tag: Any?,
        resize: (Recycler<ProjectPage>, RequestCreator) -> Unit,
        callback: (Recycler<ProjectPage>.(Boolean) -> Unit)?
    ) = loadImage(items.getOrNull(currentPage)?.getThumbnailUrlForSize("/877/"), target, tag, resize, callback)

    /** Loads the app config; [callback] tells whether it loaded. */
    private fun Context.fetchConfig(callback: (ok: Boolean) -> Unit) = fetchConfig(callback, false)

    /**
     * Makes position the shown page. It checks position against project.pages and the active
     * fragment, stores it in currentPage, and updates the format label, the page number and the
     * preview. It then refreshes buttons unless opened from the editor, and scrolls the list.
     * Positions outside project.pages are ignored.
     */
    fun selectPage(position: Int = currentPage, animate: Boolean = false) {
        log("PageOrder onPageSelect: $position")

        if (position >= 0 && project.pages.size > position && isActiveFragment(this)) {
            val prevPage = currentPage
            currentPage = position

            // currentPage is already set here, so a position beyond items changes it without
            // redrawing.
            val item = items.getOrNull(position) ?: return

            requireView().findViewById<TextView>(R.id.tvPageFormat).text = item.getFormatLabel(project, true)

            requireView().findViewById<TextView>(R.id.tvPage).text = formatInt(position + 1)
            requireView().findViewById<TextView>(R.id.tvStatus).visibility = View.GONE

            // Preview request settings: offline projects are stored in neither the memory nor the
            // disk cache, and corners are rounded by 6 dp. The image is sized to half the screen
            // along one axis: a 2400 px wide landscape screen gives resizeToDisplay a width of
            // 1200 and a height of 0.
            val transform: (Recycler<ProjectPage>, RequestCreator) -> Unit = { _, requestCreator ->
                if (project.isOffline) {
                    requestCreator
                        .networkPolicy(NetworkPolicy.NO_STORE)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                }
                requestCreator.transform(RoundedBitmapTransform(6.dpAsPx))
                    .resizeToDisplay(
                        if (isLandscape) getDisplayMetrics().widthPixels / 2 else 0,
                        if (isLandscape) 0 else getDisplayMetrics().heightPixels / 2
                    )
            }

            // A weak reference, so the PDF preview callback does not keep the fragment if the load
            // finishes later.
            val ref = WeakReference(this)

            if (project.isPdf) {
                activity?.loadProjectPreview(project, requireView().findViewById<ImageView>(R.id.ivPage), null) { requestCreator: RequestCreator ->
                    ref.get()?.let { transform(it, requestCreator) }
                }
            } else if (item.designId in readyPageIds) {
                // Pages marked ready skip both the memory and the network cache, so their new
                // image is fetched.
                loadImageFromItem(requireView().findViewById<ImageView>(R.id.ivPage), null, { _: Recycler<ProjectPage>, requestCreator: RequestCreator ->
                    requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                }, null)
            } else {
                val thumbUrl = item.getThumbnailUrlForSize("/877/")
                loadImage(thumbUrl, requireView().findViewById<ImageView>(R.id.ivPage), this, transform) { success: Boolean ->
                    if (!success)
                        d("Page ${position + 1} preview not loaded: ${item.designId}")
                }
            }

            if (!fromEditor)
                updateButtons(animate = animate, fromReselection = false)

            // Both the new and the previous page are scrolled to, then the list is scrolled to the
            // new page's adapter position.
            scrollToDataItem(position)

            if (position != prevPage)
                scrollToDataItem(prevPage)

            scrollToPosition(toAdapterPosition(position), null)
        }
    }

    /**
     * Handles bus events that concern this project; commands not listed here go to the toolbar
     * activity's handleEvent.
     */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        when (event.command) {
            "cmdDeleteProject" -> {
                // Closes the screen when this project was deleted elsewhere.
                if (event.project == project)
                    goBack()
            }
            "cmdUpdateProjectInPageOrder" -> {
                if (event.project == project) {
                    // Takes the event's copy and stores it in the arguments so that recreation
                    // restores it.
                    project = event.project!!
                    arguments?.putJson("argProject", project)

                    refreshItems()
                }
            }
            "cmdUpdateCurrentPage" -> {
                if (event.project == project) {
                    // event.number is 1-based and is stored as-is, matching onCreate, which
                    // subtracts 1; the selection moves only when enabled is true.
                    val currentPage = event.number
                    arguments?.putInt("argEditorCurrentPage", currentPage)
                    if (event.enabled == true) selectPage(currentPage - 1)
                }
            }
            "cmdOnTheFlyJpegIsNowThere" -> {
                // event.text carries the project id and event.delay the design id.
                if (event.text == project.id.toString()) {
                    val i = items.indexOfFirst { it.designId == event.delay }

                    if (i > -1) {
                        // Only enabled == false marks the page ready for cache-bypassing loads.
                        // Either way its tile is scrolled to, and the main preview reloads if it
                        // is the shown page.
                        if (event.enabled == false)
                            readyPageIds += event.delay!!

                        scrollToDataItem(i)
                        if (i == currentPage && isActiveFragment(this))
                            selectPage()
                    }
                }
            }
            "cmdHidePageOrderProgress" -> {
                showProgress(View.GONE)
            }
            else -> toolbarActivity(this)?.handleEvent(event)
        }
    }

    /**
     * Adds a page at index, or appends when index is -1. It needs loaded restrictions for template
     * projects, a false return from showOnlineCheckToast, and no progress showing.
     */
    fun onPageAdd(index: Int) {
        if ((!project.isFromTemplate() || restrictions.length() > 0) && !activity.showOnlineCheckToast() && view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
            // With page order unlocked and a multipage template, the new page is picked from that
            // template. The index is passed on only when it lies within project.pages, otherwise
            // -1 to append.
            if (restrictedTemplate?.isMultipage == true && isPageOrderUnlocked()) {
                showProgress(View.VISIBLE)
                val i = if (index >= 0 && project.pages.size > index) index else -1
                startActivityForResult(
                    activity?.intentFor<PickTemplateActivity>(
                        "index" to i,
                        "argProject" to project.toJsonString(),
                        "argRestrictions" to restrictions.toString(),
                        "argRestrictedTemplate" to restrictedTemplate!!.toJsonString(),
                        "argShowSet" to true,
                        "argPickTemplateFlowType" to if (activity is ContainerActivity) PickTemplateFlow.ADD_PAGE else PickTemplateFlow.EDITOR_ADD_PAGE
                    ),
                    9100
                )
            } else if (!isPageOrderUnlocked()) {
                // With page order locked, the editor opens with a script that adds a blank design
                // the size of a reference page: the last page when appending, else the shown one.
                // When page order is unlocked but the template is not multipage, neither branch
                // runs.
                showProgress(View.VISIBLE)

                val previewSize = if (index < 0)
                    project.pages.last()
                else
                    project.pages[currentPage]

                val previewSize2 = Size(previewSize.width, previewSize.height)

                val page = when {
                    // A page_number is set only for indices inside project.pages: index 2 with 3
                    // pages gives "'page_number': 3, ", while index -1 or 3 leaves it out.
                    index >= 0 && project.pages.size > index -> "'page_number': ${index + 1}, "
                    else -> ""
                }

                // With a page number the script reads AppBridge.project.call('design', 'add', {
                // 'page_number': 3, 'size' : {'width': W, 'height': H, 'unit': 'U'} }); with W, H
                // and U taken from the reference page.
                val loadEditorWithJsCmd = "AppBridge.project.call('design', 'add', " +
                        "{ $page" +
                        "'size' : {" +
                        "'width': ${previewSize.width}, " +
                        "'height': ${previewSize.height}, " +
                        "'unit': '${previewSize.unit}'} }" +
                        ");"

                val intent = activity?.intentFor<DesignEditorActivity>(
                    "argProject" to project.toJsonString(),
                    "argEditorCurrentPage" to currentPage + 1,
                    "argPreviewBlankSize" to previewSize2.toJsonString(),
                    "argKeepPageOrderOpen" to true,
                    "argOnEditorLoadedJsStringToRun" to loadEditorWithJsCmd
                )

                startActivityForResult(
                    intent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                    9100
                )
            }
        }
    }

    /**
     * Opens the resize screen for the shown page with request code 9102, whose OK result outside
     * ContainerActivity closes this screen in onActivityResult. An out-of-range currentPage resets
     * the selection to page 0 instead.
     */
    fun onPageResize() {
        log("PageOrder onPageResize: $currentPage")
        if (currentPage in 0 until project.pages.size) {
            if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
                startActivityForResult(
                    activity?.intentFor<ResizeActivity>(
                        "argProject" to project.toJsonString(),
                        "argEditorCurrentPage" to currentPage + 1
                    ),
                    9102
                )
            }
        } else
            selectPage(0, true)
    }

    /**
     * Opens the editor in animation mode for the shown page; an out-of-range currentPage resets
     * the selection to page 0.
     */
    fun onPageAnimation() {
        log("PageOrder onPageAnimation: $currentPage")
        if (currentPage in 0 until project.pages.size) {
            if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE)
                openEditorAnimation(position = currentPage)
        } else
            selectPage(0, true)
    }

    /**
     * Asks for confirmation, then opens the template picker in change mode. ContainerActivity
     * hosts get CHANGE_TEMPLATE, other hosts EDITOR_CHANGE_TEMPLATE.
     */
    fun onPageChangeTemplate() {
        if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
            alertCompatResourceFragment(
                this@PageOrder, R.string.changing_the_design_template_will_reset_your_changes_are_you_sure_q, R.string.change_template_q
            ) {
                log("PageOrder onPageChangeTemplate: $currentPage")
                positiveButton(R.string.change_template) {
                    // The template picker opens; a multipage restricted template limits it to that template
                    val flow = if (activity is ContainerActivity) PickTemplateFlow.CHANGE_TEMPLATE else PickTemplateFlow.EDITOR_CHANGE_TEMPLATE
                    // A multipage restricted template also sends its restrictions and template.
                    // Otherwise the plain picker opens only when isShowSet is false, and nothing
                    // opens when it is true.
                    if (restrictedTemplate?.isMultipage == true)
                        startActivityForResult(
                            activity?.intentFor<PickTemplateActivity>(
                                "argProject" to project.toJsonString(),
                                "argEditorCurrentPage" to arguments?.getInt("argEditorCurrentPage"),
                                "index" to currentPage,
                                "argRestrictions" to restrictions.toString(),
                                "argRestrictedTemplate" to restrictedTemplate!!.toJsonString(),
                                "argShowSet" to isShowSet,
                                "argPickTemplateFlowType" to flow
                            ),
                            9100
                        )
                    else if (!isShowSet)
                        startActivityForResult(
                            activity?.intentFor<PickTemplateActivity>(
                                "argProject" to project.toJsonString(),
                                "argEditorCurrentPage" to arguments?.getInt("argEditorCurrentPage"),
                                "index" to currentPage,
                                "argPickTemplateFlowType" to flow
                            ),
                            9100
                        )
                }

                negativeButton(android.R.string.cancel) {}
            }.showAlertDialog()
        }
    }

    /**
     * Duplicates the shown page after the range, progress and online checks; an out-of-range
     * currentPage resets the selection to page 0.
     */
    fun onPageDuplicate() {
        log("PageOrder onPageDuplicate: $currentPage")
        if (currentPage in 0 until project.pages.size) {
            if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
                val page = items.getOrNull(currentPage)

                if (page != null && !activity.showOnlineCheckToast()) {
                    showProgress(View.VISIBLE)

                    duplicateDesign(page)
                }
            }
        } else
            selectPage(0, true)
    }

    fun onPageDelete() {
        log("PageOrder onPageDelete: $currentPage")
        d("ON PAGE DELETE: $currentPage")

        if (currentPage in 0 until project.pages.size) {
            // With one page left, the whole project is deleted instead of the page, with no
            // progress check and without this screen's dialog.
            if (project.pages.size <= 1) {
                project.deleteProject(toolbarActivity(this)!!)
            } else if (view?.findViewById<View>(R.id.progressMain)?.visibility != View.VISIBLE) {
                alertCompatResourceFragment(this@PageOrder, R.string.are_you_sure_you_would_like_to_delete_this_design_q, R.string.delete_design_q) {
                    positiveButton(R.string.action_delete) {
                        // The page is looked up when the user confirms, so it is the page shown at
                        // that moment.
                        items.getOrNull(currentPage)?.let { page ->
                            showProgress(View.VISIBLE)
                            deleteDesign(page)
                        }
                    }

                    negativeButton(android.R.string.cancel) {}
                }.showAlertDialog()
            }
        } else
            selectPage(0, true)
    }

    /**
     * Type 1 is the add tile; every other type gets a page tile.
     */
    final override fun createViewHolder(viewType: Int, v: View) =
        if (viewType == 1)
            AddPageViewHolder(v)
        else
            ViewHolder(v)

    final override fun getLayoutRes(viewType: Int): Int =
        if (viewType == 1)
            R.layout.item_page_add
        else
            R.layout.item_page_order

    /**
     * An item is the add tile (type 1) only in multipage projects and only when its projectId is
     * empty.
     */
    final override fun getItemViewType(position: Int) =
            if (project.isMultipage() && items[position].projectId.isEmpty())
                1
            else
                0

    /**
     * Returns currentPage converted to an adapter position.
     */
    fun getPageCount() = toAdapterPosition(currentPage)

    /**
     * The list's source is project.pages, so reloading the list follows the project's current
     * order.
     */
    final override val cache: List<ProjectPage> get() = project.pages

    /**
     * One column per 100 px of width, halved in landscape: 1080 px gives 10 columns, and 2400 px
     * in landscape gives 12. A width of 0 falls back to 2.
     */
    final override val spanCount: Int get() {
        val count = resources.displayMetrics.widthPixels / 100f / (if (isLandscape) 2 else 1)
        return if (count > 0f) count.toInt() else 2
    }

    /**
     * A long press on another page selects it with animation; on the current page it does nothing
     * here.
     */
    final override fun onItemLongClick(position: Int, v: View) {
        if (position != currentPage)
            selectPage(position, true)
    }

    /**
     * Tapping another page selects it; tapping the selected page opens it.
     */
    final override fun onItemClick(position: Int, v: View) {
        if (position != currentPage)
            selectPage(position, true)
        else
            onPageOpen(position)
    }

    /**
     * Tile for one page, showing its number and thumbnail, with a selection box and icon shown
     * only on the current page.
     */
    inner class ViewHolder(view: View) : RecyclerScreenFragment<ProjectPage>.BaseRecyclerHolder(view, 0) {
        val previewCard = view.findViewById<CardView>(R.id.flPreview)
        val pageImage = view.findViewById<ImageView>(R.id.ivPage)
        val pageNumber = view.findViewById<TextView>(R.id.tvPage)
        val selectedIcon = view.findViewById<View>(R.id.ivSelected)
        val selectionBox = view.findViewById<View>(R.id.vSelectionBox)

        init {
            // The first holder built after initPageOrder armed the hint clears the flag and shows
            // the toast once its view is laid out.
            if (showPageOrderHint) {
                showPageOrderHint = false

                view.whenLaidOut {
                    showFragmentToastRes(this@PageOrder, R.string.long_press_and_drag_a_design_to_change_the_page_order)
                }
            }
        }

        /**
         * Writes the item into project.pages at its position, so the project follows the order
         * left by drag moves.
         */
        override fun onBindItem(position: Int, item: ProjectPage) {
            project.updatePageNumber(position + 1, item)
        }

        override fun bind(position: Int, item: ProjectPage) {
            val isSelectable = isItemSelectable(position)
            selectedIcon.visibility = if (isSelectable) View.VISIBLE else View.GONE
            selectionBox.visibility = if (isSelectable) View.VISIBLE else View.GONE

            onLaidOut(position) {
                loadImage(item.getThumbnailUrlForSize("/877/"), pageImage, this@ViewHolder)
            }

            pageNumber.text = formatInt(position + 1)
        }
    }

    /**
     * Trailing add tile: tapping it appends a page through onPageAdd(-1); it has no data to bind.
     */
    inner class AddPageViewHolder(view: View) : RecyclerScreenFragment<ProjectPage>.BaseRecyclerHolder(view) {
        init {
            pageOrder.button.appendPage.set(view)
            view.setOnClickListener { onPageAdd(-1) }
        }

        override fun bind(position: Int, item: ProjectPage) {
        }
    }

    /**
     * Sets each action button's visibility from the project, restrictions, restrictedTemplate and
     * currentPage.
     */
    open fun updateButtons(animate: Boolean = false, fromReselection: Boolean = false) {
        // Editing counts as allowed when page order may change, or when pages may be added and
        // currentPage is at or past the template's page count. With a 3-page template, indices 3
        // and up qualify; without a template the bound is Integer.MAX_VALUE, so that branch fails.
        val editingEnabled = isPageOrderAllowed() && (hasRestriction("function_change_page_order") || hasRestriction("function_add_page") && currentPage >= (restrictedTemplate?.pages?.size ?: Integer.MAX_VALUE))

        // Add shows for multipage projects not from a template. For template projects, pages must
        // be modifiable and currentPage must be at or past the template's last index: with 3
        // template pages, from index 2.
        requireView().findViewById<View>(R.id.bAdd).visibility = if (project.isMultipage() && (!project.isFromTemplate() || canModifyPages() && currentPage >= (restrictedTemplate?.pages?.lastIndex ?: Integer.MAX_VALUE))) View.VISIBLE else View.GONE
        // Delete also shows when exactly one item is listed.
        requireView().findViewById<View>(R.id.bDelete).visibility = if (project.isMultipage() && (editingEnabled || items.size == 1)) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.bDuplicate).visibility = if (project.isMultipage() && editingEnabled) View.VISIBLE else View.GONE
        // Resize and change-template ask the Action conditions, passing whether this is the
        // pull-out screen; change-template also needs editingEnabled.
        requireView().findViewById<View>(R.id.bResize).visibility = if (Action.RESIZE.condition(project, restrictions, pageOrderScreen == Screen.PULL_OUT_PAGE_ORDER)) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.bChangeTemplate).visibility = if (Action.CHANGE_TEMPLATE.condition(project, restrictions, pageOrderScreen == Screen.PULL_OUT_PAGE_ORDER) && editingEnabled) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.bAnimation).visibility = if (project.isMultipage() && isAnimationEnabled() && hasRestriction("function_animation_file")) View.VISIBLE else View.GONE
    }

    /**
     * With updateCache, the current project is first written to the cache and saved only when page
     * order is locked. Then the server copy is fetched; a non-null result replaces project, the
     * arguments and the cache. andDo runs whether or not the fetch returned a project.
     */
    fun refreshProject(updateCache: Boolean = false, andDo: (() -> Unit)? = null) {
        if (updateCache)
            activity.updateProject(project, true, save = !isPageOrderUnlocked())

        fetchProject(activity, project.id) { loaded ->
            if (loaded != null) {
                project = loaded
                arguments?.putJson("argProject", project)

                // Save the refreshed instance in the project cache
                activity.updateProject(project, true)
            }

            andDo?.invoke()
        }
    }

    /**
     * Locked page order allows reordering for any template; unlocked page order requires a
     * multipage restricted template.
     */
    fun isPageOrderAllowed() = !isPageOrderUnlocked() || restrictedTemplate?.isMultipage == true

    /**
     * Pages can be added or reordered only in multipage projects where page order is allowed and,
     * for template projects, the template is loaded, and only when either restriction is present.
     */
    fun canModifyPages() = project.isMultipage() && isPageOrderAllowed() && (!project.isFromTemplate() || restrictedTemplate != null) && (
        hasRestriction("function_change_page_order") ||
        hasRestriction("function_add_page")
    )

    final override fun getLayoutId() = R.layout.fragment_page_order

    /**
     * Saves the shown page under "index" along with the loaded template; onCreate prefers these
     * over the arguments after recreation.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("index", currentPage)

        restrictedTemplate?.let { outState.putJson("argRestrictedTemplate", it) }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requireArgs(this).let {
            // A null result from the bundle gives an empty Project.
            project = it.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()

            restrictedTemplate = if (savedInstanceState != null && savedInstanceState.containsKey("argRestrictedTemplate"))
                savedInstanceState.getFromBundle("argRestrictedTemplate", object : TypeToken<RestrictedTemplate>() {})
            else
                it.getFromBundle("argRestrictedTemplate", object : TypeToken<RestrictedTemplate>() {})

            // argEditorCurrentPage is 1-based: 3 gives index 2, and a missing value reads as 0 and
            // is clamped from -1 to 0.
            currentPage = if (savedInstanceState != null && savedInstanceState.containsKey("index"))
                savedInstanceState.getInt("index")
            else
                maxOf(it.getInt("argEditorCurrentPage") - 1, 0)
        }
        log("PageOrder loadProject: ${project.id}")

        if (savedInstanceState == null) {
            log("Project View")
        }

        project.pages.forEachIndexed { index, page ->
            d("${index + 1} : modified ${page.lastMod} : width ${page.width} : height ${page.height}")
        }
    }

    /**
     * Handles results from the editor or picker (9100) and the resize screen (9102). On OK inside
     * ContainerActivity the host finishes, and on OK from resize elsewhere the screen goes back.
     * Any other outcome only hides the progress that was shown before starting.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            9100, 9102 -> {
                if (resultCode == Activity.RESULT_OK && activity is ContainerActivity)
                    activity?.finish()
                else if (resultCode == Activity.RESULT_OK && requestCode == 9102)
                    goBack()
                else
                    showProgress(View.GONE)
            }
        }
    }

    /**
     * Fullscreen opens the viewer at the shown page. An editable project is fetched again first:
     * if it is still editable an error shows, otherwise this handler runs again and now reaches
     * the viewer.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.fullscreen) {
            if (project.isEditable()) {
                showProgress(View.VISIBLE)
                refreshProject {
                    showProgress(View.GONE)

                    if (project.isEditable())
                        showNetworkError(this)
                    else
                        onOptionsItemSelected(item)
                }
            } else
                startActivity(activity?.intentFor<ViewerActivity>(
                    "argProject" to project.toJsonString(),
                    "argRestrictions" to restrictions.toString(),
                    "argFullscreen" to true,
                    "first_page" to currentPage
                ))

            true
        } else
            super.onOptionsItemSelected(item)
    }

    /**
     * Refreshes the buttons on return unless the screen was opened from the editor.
     */
    final override fun onResume() {
        super.onResume()

        if (!fromEditor)
            updateButtons(fromReselection = true)
    }
}

/**
 * Puts [page] at its 1-based [number] in the project's pages, so the project follows the order
 * the list shows (as the export overview does for its pages).
 */
private fun Project.updatePageNumber(number: Int, page: ProjectPage) {
    // Numbers outside pages are ignored, such as 4 when there are 3 pages.
    if (number - 1 in pages.indices)
        pages[number - 1] = page
}
