/*
 * Enumerates the toolbar options for projects and scheduled posts, each with a title and icon
 * resource, two hidden flags and a pair of predicates. A project option is tested by calling
 * condition with the project, its restrictions and the editor flag; a post option is tested
 * through condition(post), which runs postCondition. Project entries keep DefaultPostCondition, so
 * they fail every condition(post). Post entries keep DefaultCondition, which accepts every
 * project.
 */
package com.dorderio.app.widget

import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.model.ScheduledPost
import app.util.ThemeUtils
import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ToolbarItem
import org.json.JSONObject

/**
 * Options offered for a project (ProjectOptions, in the feed and in the editor) and for a
 * scheduled post (ScheduledPostOptionsFragment). [condition] decides whether a project option is
 * offered, with the editor flag set when opened from the editor; [postCondition] whether a post
 * option is offered.
 */
enum class Action(
    @StringRes private val titleId: Int,
    @DrawableRes private val iconId: Int,
    val isHiddenInProject: Boolean = false,
    val isHiddenInEditor: Boolean = false,
    val condition: (Project, JSONObject?, Boolean) -> Boolean = DefaultCondition,
    private val postCondition: (ScheduledPost) -> Boolean = DefaultPostCondition
) : ToolbarItem {
    /**
     * IMPORT and EDIT share a title and an icon. ImportCondition is anyHasTouchPoint and
     * EditCondition requires its negation, so at most one of the two passes.
     */
    IMPORT(R.string.edit, R.drawable.ic_edit_24dp, isHiddenInEditor = true, condition = ImportCondition),
    EDIT(R.string.edit, R.drawable.ic_edit_24dp, isHiddenInEditor = true, condition = EditCondition),
    RESIZE(R.string.resize, R.drawable.ic_zoom_out_map_24dp, isHiddenInProject = true, condition = ResizeCondition),
    CHANGE_TEMPLATE(R.string.change_template, R.drawable.ic_templates_24dp, isHiddenInProject = true, condition = ChangeTemplateCondition),
    VIEW(R.string.view, R.drawable.ic_launch_24dp, isHiddenInEditor = true, condition = ViewCondition),
    DUPLICATE(R.string.action_duplicate, R.drawable.ic_content_copy_24dp, condition = DuplicateCondition),
    VIEW_ANNOTATE_SIGN(R.string.view_annotate_sign, R.drawable.ic_picture_as_pdf_24dp, isHiddenInEditor = true, condition = ViewAnnotateSignCondition),
    /**
     * The two positional trues are isHiddenInProject and isHiddenInEditor. DUPLICATE_POST,
     * POST_NOW and DELETE_POST pass them the same way.
     */
    EDIT_POST(R.string.edit_post, R.drawable.ic_edit_24dp, true, true, postCondition = EditPostCondition),
    /**
     * MERGE and CONVERT share the convert title, and both of their conditions return a constant
     * false.
     */
    MERGE(R.string.convert, R.drawable.ic_call_merge_24dp, isHiddenInEditor = true, condition = MergeCondition),
    TEAM_UP(R.string.team_up, R.drawable.ic_person_24dp, condition = TeamUpCondition),
    DOWNLOAD(R.string.download, R.drawable.stat_sys_download, condition = DownloadCondition),
    SPLIT(R.string.split_pdf, R.drawable.ic_call_split_24dp, isHiddenInEditor = true, condition = SplitCondition),
    /**
     * ORDER_PRINT and PRINT share a title and an icon. PrintCondition needs printRestricted() ==
     * true together with required12Layouts, while OrderPrintCondition needs one of those to fail,
     * so the two never both pass.
     */
    ORDER_PRINT(R.string.print, R.drawable.ic_insert_drive_file_24dp, condition = OrderPrintCondition),
    PRINT(R.string.print, R.drawable.ic_insert_drive_file_24dp, condition = PrintCondition),
    /**
     * EXPORT_2 and EXPORT share the export title. Inside the editor, EXPORT_2's condition also
     * calls ORDER_PRINT's condition, so editing OrderPrintCondition changes when EXPORT_2 is
     * offered.
     */
    EXPORT_2(R.string.export, R.drawable.ic_send_24dp, condition = Export2Condition),
    SHARE(R.string.share, R.drawable.ic_send_24dp, condition = ShareCondition),
    EXPORT(R.string.export, R.drawable.ic_send_24dp, isHiddenInProject = true, condition = ExportCondition),
    SCHEDULE(R.string.schedule_post, R.drawable.ic_schedule_24dp, condition = ScheduleCondition),
    CONVERT(R.string.convert, R.drawable.ic_sync_24dp, isHiddenInEditor = true, condition = ConvertCondition),
    VERSIONS(R.string.version_history, R.drawable.ic_access_time_24dp, isHiddenInProject = true, condition = VersionsCondition),
    SETTINGS(R.string.project_settings, R.drawable.ic_tune_24dp, condition = SettingsCondition),
    DUPLICATE_POST(R.string.action_duplicate, R.drawable.ic_content_copy_24dp, true, true, postCondition = DuplicatePostCondition),
    POST_NOW(R.string.send_post_now, R.drawable.ic_send_24dp, true, true, postCondition = PostNowCondition),
    ARCHIVE(R.string.archive, R.drawable.ic_remove_24dp, isHiddenInEditor = true, condition = ArchiveCondition),
    DELETE(R.string.delete_project, R.drawable.ic_delete_24dp, isHiddenInEditor = true, condition = DeleteCondition),
    DELETE_POST(R.string.action_delete, R.drawable.ic_delete_24dp, true, true, postCondition = DeletePostCondition);

    /** A post option never shows in ProjectOptions: both hidden flags are set on it. */
    fun condition(post: ScheduledPost): Boolean = postCondition(post)

    // ToolbarItem is a Java interface, so its getters are overridden as functions.
    override fun getTitleRes(): Int = titleId

    override fun getIconRes(): Int = iconId

    /**
     * The string is resolved through ThemeUtils on every call, not stored in the entry.
     */
    override fun getTitle(): String? = ThemeUtils.getString(titleId)

    /**
     * No Drawable is built here; an entry supplies its icon only as the resource id from
     * getIconRes.
     */
    override fun getIcon(): Drawable? = null

    /**
     * Titles repeat across entries (PRINT and ORDER_PRINT, EXPORT and EXPORT_2), but the enum name
     * is unique, so it tells them apart.
     */
    override fun getContentDescription(): String? = name
}
