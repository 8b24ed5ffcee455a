/*
 * Arguments read in onCreate set the project, flow, restrictions and page selection. buildItems
 * keeps each MainAction whose condition holds and, in the share flow only, appends a row per other
 * app that accepts an image share. A tap reaches startDownload directly for split PDF, through
 * export for other actions, or through shareWithPackage for apps. startDownload configures the
 * service intent, posts step 1 and hands the intent to ExportPdfCallback. selectedPages and
 * pagesAdapter.selectedPositions are kept equal, and each selection change rebuilds the rows.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.Project
import com.dorderio.app.network.DownloadProjectService
import com.dorderio.app.network.Format
import com.dorderio.certificates.R
import com.dorderio.core.fragment.StaticListFragment
import com.dorderio.core.fragment.ToolbarItem
import com.dorderio.core.util.getFromBundle
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * The ways to export a project in one flow: the app's own actions (download as an image or PDF,
 * convert, order prints ...) that [MainAction] offers for the project, then the apps that can take
 * a shared file. Choosing one prepares the file with DownloadProjectService and closes the export.
 */
class ExportOptions : StaticListFragment<ExportOptions.ShareItem>() {

    /** The app's own export actions, each offered when its condition holds. */
    enum class MainAction(
        @StringRes val titleId: Int,
        @DrawableRes val iconId: Int,
        val format: Format,
        val condition: (Project, JSONObject?, ExportFlow, List<Int>) -> Boolean
    ) {
        /**
         * The declaration order is the row order, since buildItems filters values() without
         * sorting.
         */
        SAVE_IMAGE(R.string.download, R.drawable.stat_sys_download, Format.PNG, MainActionSaveImage),
        SHARE_IMAGE(R.string.share, R.drawable.ic_send_24dp, Format.PNG, MainActionShareImage),
        SHARE_FILE(R.string.share, R.drawable.ic_insert_drive_file_24dp, Format.PDF, MainActionShareFile),
        ORDER_PRINT(R.string.print, R.drawable.ic_insert_drive_file_24dp, Format.PDF, MainActionOrderPrint),
        SAVE_PDF(R.string.download, R.drawable.ic_picture_as_pdf_24dp, Format.PDF, MainActionSavePdf),
        SPLIT_PDF(R.string.split_pdf, R.drawable.ic_call_split_24dp, Format.PDF, MainActionSplitPdf),
        CONVERT(R.string.convert, R.drawable.ic_sync_24dp, Format.DOC, MainActionConvert),
        SHARE_LINK(R.string.share, R.drawable.ic_launch_24dp, Format.PDF, MainActionShareLink),
        COPY_LINK(R.string.share, R.drawable.ic_content_copy_24dp, Format.PDF, MainActionCopyLink)
    }

    /** One row: a [MainAction] or an app that receives the shared file. */
    class ShareItem(
        private val label: String?,
        private val image: Drawable?,
        val packageName: String?,
        val activityName: String?,
        val action: MainAction?,
        val primary: Boolean
    ) : ToolbarItem {
        override fun getTitle(): String? = label
        override fun getIcon(): Drawable? = image
        override fun getIconRes(): Int? = action?.iconId
        override fun getTitleRes(): Int? = null
        override fun getContentDescription(): String? = packageName ?: action?.name
    }

    /** A reel share target of the Facebook app; its label comes from the app. */
    class ReelsAction(var label: String? = null)

    /** Keeps which pages are picked in the page picker of this screen. */
    inner class PagesAdapter {
        val selectedPositions = LinkedHashSet<Int>()
    }

    override val screen = Screen.EXPORT_OPTIONS

    lateinit var project: Project
    private var flow = ExportFlow.SHARE
    private var restrictions: JSONObject? = null
    private var downloadStep = 0

    /**
     * Exposed as a plain field for Java callers; onCreate and the pages-changed event replace the
     * whole list rather than editing it.
     */
    @JvmField
    var selectedPages: MutableList<Int> = ArrayList()

    val pagesAdapter = PagesAdapter()

    fun currentProject() = project

    /** The page selection is complete: the offered actions are rebuilt for [selectedPages]. */
    fun notifySelectionDone() {
        // Without an attached activity the rebuild is skipped and the current rows stay.
        activity?.let { setItems(buildItems(it)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments ?: Bundle()
        // When getFromBundle gives null an empty Project() is used, so project is always set once
        // onCreate returns.
        project = args.getFromBundle("argProject", object : TypeToken<Project>() {}) ?: Project()
        // The flow arrives as an ordinal: a missing argument reads 0, the first constant, and an
        // index past the end falls back to SHARE.
        flow = ExportFlow.values().getOrNull(args.getInt("argExportFlow")) ?: ExportFlow.SHARE
        restrictions = args.getString("argRestrictions")?.let { JSONObject(it) }
        // Without a page list every page is selected, e.g. a 3-page project gives [0, 1, 2].
        selectedPages = args.getIntegerArrayList("item")?.toMutableList() ?: project.pages.indices.toMutableList()
        pagesAdapter.selectedPositions += selectedPages
    }

    override fun loadData(savedInstanceState: Bundle?) {
        setItems(buildItems(activity ?: return))
    }

    private fun buildItems(activity: FragmentActivity): List<ShareItem> {
        // Example: in the CONVERT flow a downloadable, non-PDF, 3-page project with the download
        // permission yields SPLIT_PDF then CONVERT, each titled from its string resource.
        val actions = MainAction.values()
            .filter { it.condition(project, restrictions, flow, selectedPages) }
            .map { ShareItem(ThemeUtils.getString(it.titleId), null, null, null, it, true) }

        if (flow != ExportFlow.SHARE)
            return actions

        val packageManager = activity.packageManager
        val targets = packageManager.queryIntentActivities(Intent(Intent.ACTION_SEND).setType("image/*"), 0)
            .distinctBy { getShareKey(it, activity) }
            .filter { it.activityInfo.packageName != activity.packageName }
            .map { ShareItem(it.loadLabel(packageManager).toString(), it.loadIcon(packageManager), it.activityInfo.packageName, it.activityInfo.name, null, false) }

        return actions + targets
    }

    /**
     * Package and activity name joined by a slash, so two share activities of one app stay
     * separate rows while repeated entries of one activity collapse.
     */
    fun getShareKey(info: ResolveInfo, activity: FragmentActivity) =
        "${info.activityInfo.packageName}/${info.activityInfo.name}"

    override fun onItemClick(position: Int, itemView: View) {
        val item = items.getOrNull(position) ?: return
        val action = item.action

        // Split PDF calls startDownload directly so split can be true; export always passes false
        // for it.
        if (action == MainAction.SPLIT_PDF)
            startDownload(action.format, true, false, true, false, null, false, null)
        else if (action != null)
            // The zip option is true only for an image format with more than one page selected,
            // e.g. SAVE_IMAGE with pages [0, 2].
            export(action.format, true, false, false, false, item.title, selectedPages.size > 1 && action.format.image, null)
        else
            shareWithPackage(item, item.title ?: "", item.packageName, item.primary, arrayOf(Format.PNG, Format.JPG, Format.PDF))
    }

    /** Shares in the first format [packageName] can take: an image for one page, else a PDF. */
    fun shareWithPackage(item: ShareItem, title: String, packageName: String?, primary: Boolean, supportedFormats: Array<Format>) {
        // Takes the first format that is not an image, or the first of any kind when exactly one
        // page is selected; with [PNG, JPG, PDF], one page gives PNG and two give PDF. If nothing
        // matches, the first format is used anyway.
        val format = supportedFormats.firstOrNull { !it.image || selectedPages.size == 1 } ?: supportedFormats.first()
        // The zip option is true only when that fallback chose an image format for several pages.
        startDownload(format, true, false, false, false, packageName, format.image && selectedPages.size > 1, null)
    }

    /**
     * Only format, quality, transparency, shrink and option reach startDownload; split is always
     * false and no share package is set.
     */
    fun export(format: Format, highQuality: Boolean, transparentBackground: Boolean, hasWatermark: Boolean, shrink: Boolean, title: String?, option: Boolean, subtitle: String?) =
        startDownload(format, highQuality, transparentBackground, false, shrink, null, option, null)

    fun exportDoc(format: Format, highQuality: Boolean, transparentBackground: Boolean, hasWatermark: Boolean, shrink: Boolean, title: String?, option: Boolean, subtitle: String?) =
        startDownload(Format.DOC, highQuality, transparentBackground, false, shrink, null, false, null)

    /** Hands the pages to DownloadProjectService and closes the export with a result. */
    fun startDownload(
        format: Format,
        highQuality: Boolean,
        transparentBackground: Boolean,
        split: Boolean,
        shrink: Boolean,
        shareToPackage: String?,
        multipleImagesAsZip: Boolean,
        customIntentAction: String?
    ) {
        val activity = activity ?: return
        val quality = if (highQuality) format.highQuality else format.defaultQuality
        // toIntArray copies the selection, so later changes to selectedPages do not alter this
        // intent.
        val intent = DownloadProjectService.createDownloadIntent(activity, project, format, quality, transparentBackground, selectedPages.toIntArray())

        ExportIntentConfigurer(split, shrink, multipleImagesAsZip, shareToPackage, customIntentAction)(intent)
        setDownloadStep(1)
        ExportPdfCallback(intent)(activity)
    }

    fun setDownloadStep(step: Int) {
        downloadStep = step
        Event("cmdExportStep", number = step).post(0L)
    }

    fun onEventMainThread(event: Event) {
        // Only cmdExportPagesChanged is handled; a payload that is not a List is ignored, and
        // non-Int entries are dropped, e.g. [0, "x", 2] becomes [0, 2].
        when (event.command) {
            "cmdExportPagesChanged" -> (event.payload as? List<*>)?.filterIsInstance<Int>()?.let { pages ->
                selectedPages = pages.toMutableList()
                // Cleared first so the adapter's set matches the new selection exactly instead of
                // merging with the old one.
                pagesAdapter.selectedPositions.clear()
                pagesAdapter.selectedPositions += pages
                // Rebuilt because several conditions depend on the selection, e.g. ORDER_PRINT
                // needs every page selected.
                activity?.let { setItems(buildItems(it)) }
            }
        }
    }
}
