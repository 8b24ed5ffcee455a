/*
 * Lists design formats in sections, keeping only those whose unit is among the units passed in the
 * intent, and turns a choice into either a template pick or a new project. refresh decides from
 * the cache and a connection check whether formats must be fetched first, then reloadItems
 * rebuilds the rows from the cache property. getItemViewType, getLayoutRes and createViewHolder
 * map each row to a header, a format or a printable-section view. A regular format opens
 * PickTemplateActivity, and an OK result there closes this screen too. A selection posted back as
 * a cmdFormatSelected event creates a project on the server through createProjectFrom.
 * connectionChecked carries state between retries of that request.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.PickTemplateActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.brand
import com.dorderio.app.utilities.canUseAllFormats
import com.dorderio.app.utilities.checkConnection
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.configuredSettings
import com.dorderio.app.utilities.countryCode
import com.dorderio.app.utilities.fetchFormats
import com.dorderio.app.utilities.hasPaperMeasureUnit
import com.dorderio.app.utilities.hasUserEditedDefaultDuplicateProjectSettings
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPrintablesEnabled
import com.dorderio.app.utilities.isSessionInvalid
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.notifyNoConnection
import com.dorderio.app.utilities.pingExternal
import com.dorderio.app.utilities.pingInternal
import com.dorderio.app.utilities.printableFormatsGroup
import com.dorderio.app.utilities.restrictsFormats
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showMessage
import com.dorderio.app.utilities.showSuggestContactDialog
import com.dorderio.app.utilities.test.myFormats
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.userId
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.alertCompatCustom
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toJson
import com.google.android.material.button.MaterialButton
import analytics.Analytics
import app.billing2.Defaults
import app.picker.TextIconDrawable
import com.dorderio.core.util.logError
import helpers.addSpacing
import helpers.setHorizontalPadding
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import com.dorderio.core.util.withArgs
import base.activityOf
import helpers.colorOrNull
import resources.dpToPx
import app.util.ThemeUtils.dpToPxInt
import app.util.ThemeUtils.getString
import java.util.Locale
import app.model.Folder
import app.model.DesignFormat as Format
import app.model.FormatGroup
import org.json.JSONObject
import app.resources.EnvironmentConfig.getApiUrl as apiUrl
import app.listeners3.ActivityViewHolder

class FormatSelectionActivity : RecyclerActivity<FormatGroup>() {
    /**
     * Allowed units from the intent; they filter the format rows, decide whether a printable
     * section is built, and pick the default unit of the custom-format dialog.
     */
    private lateinit var units: Array<String>
    /**
     * Set once a retry has run both pings; after that, another connection failure goes to the
     * contact dialog instead of offering a retry again.
     */
    private var connectionChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra only pixel formats are shown, which also disables the printable
        // section in cache.
        units = intent.getStringArrayExtra("UNITS") ?: arrayOf("px")
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        super.onRestoreState(savedInstanceState)

        setHorizontalPadding(dpToPxInt(8), recyclerView)
        addSpacing(dpToPxInt(4), recyclerView as FixedRecyclerView)

        // View type 1 is the format row type returned by getItemViewType.
        setRecycledViewPoolSize(1, 20)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 9200 is the request code onItemClick uses for PickTemplateActivity; an OK result is
        // passed on to this screen's caller before closing.
        if (requestCode == 9200 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode)
            finish()
        }
    }

    /**
     * Every path ends in onRefreshFinished. A failed fetch still finishes the refresh, but the
     * rows are not reloaded.
     */
    override fun refresh() {
        if (needsRefresh) {
            // The callback flag is the connection result: when it is false, notifyNoConnection is
            // shown and nothing is fetched.
            checkConnection(activityOf(this)) { isFocused ->
                if (isFocused && Cache.formats.isNotEmpty() && !Cache.needsFormatsUpdate() &&
                    (hasPaperMeasureUnit() || configuredSettings().contains("paper_measure_unit"))
                ) {
                    // Cached formats are fresh and the paper unit is known, so no fetch is needed.
                    reloadItems()
                    onRefreshFinished()
                } else {
                    if (isFocused) {
                        // True when formats are cached but stale, which the fetch receives as its
                        // second argument.
                        val isDesignerWithoutModifiedFormats = Cache.formats.isNotEmpty() && Cache.needsFormatsUpdate()

                        // The formats of the brand, which the fetch stores as the cached formats
                        fetchFormats(brand, isDesignerWithoutModifiedFormats) { ok, _ ->
                            if (ok)
                                reloadItems()
                            onRefreshFinished()
                        }
                    } else {
                        notifyNoConnection(this)
                        onRefreshFinished()
                    }
                }
            }
        } else {
            reloadItems()
            onRefreshFinished()
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdFormatSelected" -> {
                // Events carrying another number are ignored, so only a selection that names this
                // instance's hashCode acts here.
                if (event.number == hashCode()) {
                    // The payload must be a Format; any other payload would throw a
                    // ClassCastException.
                    val format = event.payload as Format
                    val jaDefaultExportSize = JSONObject()
                            .put("width", format.width)
                            .put("height", format.height)
                            .put("unit", format.unit)

                    if (isNotLoggedIn()) {
                        val joParams = JSONObject().put("custom_format", jaDefaultExportSize)
                        // Posts cmdDestroyEditor, opens the editor on the new project with a blank
                        // preview of the chosen size, then closes this screen with RESULT_OK.
                        createProjectFrom(joParams) { project, projectId, folderId ->
                            Event("cmdDestroyEditor").post(0L)

                            startActivity<DesignEditorActivity>(
                                    "argProjectId" to projectId, "argProject" to project?.toJson(),
                                    "argFolderId" to folderId,
                                    "argPreviewBlankSize" to Size(format.width, format.height).toJson(),
                                    "argCreatedFromTemplate" to true,
                                    "argReopenAppOnFinish" to true
                            )
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    } else {
                        showMessage(R.string.sign_up_today_and_start_designing_right_away)
                        finish()
                    }

                    // Runs on both branches, right after the request starts and before any project
                    // exists.
                    logSelectedFormat(format)
                }
            }
            else -> Unit
        }
    }

    private fun logSelectedFormat(format: Format) {
        // Custom formats are logged with the id "custom" rather than their key; a missing unit is
        // logged as "unknown".
        val formatId = if (format.custom) "custom" else format.key

        Analytics.logEvent(
            "Selected create format",
            mapOf(
                "id" to formatId,
                "width" to format.width.toString(),
                "height" to format.height.toString(),
                "unit" to (format.unit ?: "unknown")
            )
        )
    }

    /**
     * action receives the parsed project (possibly null), its encoded id and the folder id used.
     */
    private fun createProjectFrom(joParams: JSONObject, action: (Project?, String, Long) -> Unit) {
        val folderId = Folder.Current.getCurrentId()

        // A folder id of 0 is not sent, so the request carries no folder.
        if (folderId != 0L)
            joParams.put("folder", folderId)

        showOrUpdateProgress(R.string.processing)

        FirestarterK<JSONObject>(this, "brand/companies/%s/designs".format(companyId()), joParams.toJsonBody(), env = apiUrl(), useKotlinSerializationForResult = true) {
            // Only a 201 response with a body counts as success; getString throws if encoded_id is
            // missing.
            if (it.status == 201 && it.result != null) {
                val encodedId = it.result.getString("encoded_id")

                val project = toProject(it.result)

                project?.setCreatedWithoutOpening()

                if (project != null) {
                    (apiUrl() + "brand/companies/%1\$s/designs/%2\$s".format(companyId(), encodedId)).putCachedJson(it.result)
                    activityOf(this).addProjectToCache(project, folderId, false, true)
                }

                // action runs only when dismissDialog() returns true; otherwise the project stays
                // cached but nothing opens.
                if (dismissDialog())
                    action(project, encodedId, folderId)
            } else if (!isSessionInvalid(activityOf(this))) {
                if (dismissDialog()) {
                    val internetError = it.noConnection
                    // The key includes the HTTP status, for example "create_project_500".
                    val contactKey = "create_project_${it.status}"
                    // Connection failures are logged at level 5, all other failures at level 6.
                    val level = if (internetError) 5 else 6

                    logError(Exception("Could not create project with format $joParams: ${it.status} - ${it.result.toString().toSafeHtmlString()}"), level)

                    if (internetError && connectionChecked) {
                        activityOf(this)?.showSuggestContactDialog(contactKey, getString(R.string.please_check_your_connection))
                    } else {
                        if (internetError) {
                            // Offer a retry that first checks whether the device and then the server can be reached
                            showAlertDialog(alertCompatCustom(R.string.please_check_your_internet_connection_and_try_again) {
                                positiveButton(R.string.retry) {
                                    showOrUpdateProgress(R.string.processing)
                                    activityOf(this@FormatSelectionActivity)?.pingExternal { reachable ->
                                        if (reachable) {
                                            activityOf(this@FormatSelectionActivity)?.pingInternal { online ->
                                                connectionChecked = true

                                                if (online)
                                                    // Re-sends the same joParams; the folder key is
                                                    // simply put again with the same value.
                                                    createProjectFrom(joParams, action)
                                                else {
                                                    if (dismissDialog())
                                                        activityOf(this@FormatSelectionActivity)?.showSuggestContactDialog(contactKey, getString(R.string.please_check_your_connection))
                                                }
                                            }
                                        } else {
                                            if (dismissDialog())
                                                showToastRes(R.string.please_check_your_connection)
                                        }
                                    }
                                }
                                // Cancel does nothing more, because the progress dialog was
                                // already dismissed before this alert.
                                negativeButton(android.R.string.cancel) {}
                            })
                        } else {
                            activityOf(this)?.showContactErrorDialog(contactKey, messageRes = R.string.failed_to_create_project_from_template_please_contact_s)
                        }
                    }
                }
            }
        }
    }

    override val needsRefresh: Boolean get() {
        // Any one condition triggers a fetch. Empty print sizes count only while printables are
        // enabled, and a missing paper unit counts only when no unit filter is cached.
        val needsUpdate = Cache.needsFormatsUpdate() ||
            Cache.userFormatsCache.isEmpty() ||
            Cache.companyFormatsCache.isEmpty() ||
            (Cache.printSizes.isEmpty() && isPrintablesEnabled) ||
            (!configuredSettings().contains("paper_measure_unit") && Cache.unitFilter == null)

        return needsUpdate
    }

    override fun onItemClick(position: Int, v: View) {
        // Rows that are not Format, such as group headers, are ignored.
        val format = items[position]

        if (format is Format) {
            // A custom row with key "0" opens the custom-format dialog instead of picking
            // templates.
            if (format.custom && format.key == "0") {
                val dialog = DialogScreen.CUSTOM_FORMAT.create()
                dialog.withArgs(
                    "UNIT" to if (countryCode == Locale.US.country && "in" in units)
                        "in"
                    else if ("cm" in units)
                        "cm"
                    else
                        "px"
                )
                showDialogFragment(dialog, false)
            } else {
                logSelectedFormat(format)
                startActivityForResult<PickTemplateActivity>(9200, "argLayoutFormat" to format.toJson())
            }
        }
    }

    /**
     * Builds the flat list of rows: each group row comes first, its formats follow, and the next group comes
     * after them. Locked printable formats are collected separately and placed at the very top. A
     * custom-format row is put at index 0 whenever the duplicate project settings have not been
     * edited.
     */
    override val cache: List<FormatGroup> get() {
        // Key filtering applies only when formats are restricted and not all formats may be used;
        // otherwise enabledKeys is null and nothing is filtered by key.
        val addPrintablesWhenOnLatestOrDowngrading = restrictsFormats() && !canUseAllFormats()
        val enabledKeys = if (addPrintablesWhenOnLatestOrDowngrading) Defaults.allowedFormatKeys() else null
        // True whenever pixels are not among the allowed units.
        val hasUnpurchasedPrintables = !units.contains("px")
        // Locked formats get their own section at the top when printables can be shown
        val printableCategory: MutableList<FormatGroup>? =
            if (hasUnpurchasedPrintables && isPrintablesEnabled && microApp?.hasPrintableFormats != false)
                mutableListOf()
            else
                null

        val formats = ArrayList<FormatGroup>()

        for (group in Cache.formats) {
            val items = group.formats.filterTo(ArrayList()) { format ->
                val unit = format.unit
                // A format stays only if its unit is allowed, its own key or its group's key is
                // enabled (when filtering by key), and it is supported.
                unit != null && unit in units &&
                    (enabledKeys == null || enabledKeys.contains(format.key) || enabledKeys.contains(group.key)) &&
                    format.isSupported
            }

            if (printableCategory != null) {
                val disabledPrintableFormats = items.filterTo(ArrayList()) { !it.isUnlocked }

                if (disabledPrintableFormats.isNotEmpty()) {
                    // Locked formats always leave the group's list. If no unlocked ones remain,
                    // they are dropped rather than moved, and the group itself is skipped below
                    // because its list is empty.
                    items.removeAll(disabledPrintableFormats)

                    // Only move the locked formats if the category keeps some of its own
                    if (items.isNotEmpty()) {
                        printableCategory.add(group)
                        printableCategory.addAll(disabledPrintableFormats)
                    }
                }
            }

            formats.addAll(
                if (printableCategory != null || group.key != "CUSTOM_FORMATS") {
                    if (items.isNotEmpty())
                        listOf(group) + items
                    else
                        emptyList()
                } else
                    items
            )
        }

        printableCategory?.takeIf { it.isNotEmpty() }?.let {
            // The locked section goes before all regular groups.
            formats.addAll(0, it)
        }

        if (printableCategory != null && formats.isNotEmpty())
            // The printable header sits right after the locked section. For example, two groups
            // with three locked formats each give eight rows, so it lands at index 8, or at 0 when
            // that section is empty.
            formats.add(printableCategory.size, printableFormatsGroup(ArrayList()))

        if (!hasUserEditedDefaultDuplicateProjectSettings)
            // Inserted last, at index 0, so it shifts every other row down by one.
            formats.add(0, Format().apply {
                setName(getString(R.string.custom_format))
                custom = true
            })

        return formats
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        return when {
            // The key is checked first, so a row keyed PRINTABLE_FORMATS gets type 2 even if it is
            // a Format.
            item.key == "PRINTABLE_FORMATS" -> 2
            item is Format -> 1
            else            -> 0
        }
    }

    override fun getLayoutRes(viewType: Int) = when(viewType) {
        1 -> R.layout.item_format
        2 -> R.layout.item_printable_formats
        else -> R.layout.item_format_category
    }

    override fun createViewHolder(viewType: Int, view: View): RecyclerViewHolder<FormatGroup> = when (viewType) {
        1 -> FormatViewHolder(view)
        // Rows of type 2 get a holder with no binding of its own.
        2 -> object : ItemHolder(view) {}
        else -> CategoryViewHolder(view)
    }

    open inner class CategoryViewHolder(itemView: View) : RecyclerActivity<FormatGroup>.BaseRecyclerHolder(itemView, 0) {
        override fun bind(position: Int, item: FormatGroup) {
            // A custom format is named by its size, such as "1080x1920px"; other rows fall back to
            // their key.
            val name = (item as? Format)?.run {
                if (custom)
                    "${width}x${height}$unit"
                else
                    null
            } ?: item.key

            if (item.key == "CUSTOM_FORMATS")
                myFormats.cell.custom.set(itemView)
            else
                myFormats.cell.set(itemView, name)

            nameView.text = item.displayName
        }

        /**
         * Assigned when the holder is built, so it is ready before bind is first called.
         */
        val nameView: TextView = itemView.findViewById(R.id.tvName)
    }

    inner class FormatViewHolder(itemView: View) : CategoryViewHolder(itemView) {
        /**
         * The tvName view in item_format must be a MaterialButton, or this cast fails when the
         * holder is created.
         */
        private val button = nameView as MaterialButton

        override fun bind(position: Int, item: FormatGroup) {
            super.bind(position, item)

            val format = item as Format

            if (item.displayName.isEmpty())
                nameView.text = format.sizeText

            val sizeLabel = format.sizeLabel
            val icon = sizeLabel.iconId
            val name = sizeLabel.title
            val text = sizeLabel.shortName

            nameView.text = name

            // An icon resource wins; otherwise a short name is drawn as a text icon; otherwise a
            // generic document icon is shown.
            when {
                icon != 0 -> button.setIconResource(icon)
                text != null -> {
                    val textSize = 12
                    // Converts 12 sp to pixels; at a scaled density of 2.0 this is 24 px.
                    val textSizeF = textSize * resources.displayMetrics.scaledDensity
                    val textColor = Color.WHITE
                    val backgroundColor = colorOrNull(R.color.iconInactive, this@FormatSelectionActivity)
                    val iconSize = dpToPx(12f)
                    // Corners are a fifth of the icon size; a 12 dp icon at 3x density is 36 px,
                    // giving a 7.2 px radius.
                    val radius = iconSize / 5f

                    // A null background colour passes no background tint to the drawable.
                    button.icon = TextIconDrawable(
                        text,
                        ColorStateList.valueOf(textColor),
                        textSizeF,
                        backgroundColor?.let { ColorStateList.valueOf(it.toInt()) },
                        iconSize,
                        0f,
                        null,
                        radius
                    )
                }
                else -> button.setIconResource(R.drawable.document)
            }
        }
    }
}
