/*
 * Shows an options dialog for one video project: a list of actions, a name field, an output-format
 * spinner and, when editing, size and quality controls. onCreate reads the project and the editing
 * flag from the arguments, and initScreen then binds the views to that project. Each edit writes
 * into the same project object and then calls publishUpdate, unless projectDeleted has been set. A
 * tapped action is posted as a cmdExecuteAction event after the dialog closes. The project is only
 * set in onCreate, so the action list and the title must not be read before it runs.
 */
package com.dorderio.app.widget

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.editor.initValuePicker
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.test.projects
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.addTextReplacer
import com.dorderio.core.util.alertCompatResourceFragment
import com.dorderio.core.util.enumName
import com.dorderio.core.util.getObject
import com.dorderio.core.util.parseInteger
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.onImeAction
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.trimmedText
import com.dorderio.dynamic.VideoEditorActivity
import com.google.gson.reflect.TypeToken
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import fragments.selectedId
import fragments.selectedIndex
import com.dorderio.app.utilities.appContext
import resources.dpToPxInt
import ui.formatInt
import app.util.formatNumber
import common.hideViewKeyboard
import app.util.readString
import app.util.ThemeUtils.getString
import helpers.screenSize
import java.io.File
import kotlinx.android.synthetic.main.dialog_video_project_options.*
import com.dorderio.core.util.logError
import support.setDrawableStart
import helpers.addSpacing
import kotlin.math.ceil
import kotlin.math.max

/**
 * The type argument VideoAction is the item type of the list that onItemClick indexes into.
 */
class VideoOptions : DialogOptionsFragment<VideoAction>() {
    /**
     * Set only in onCreate. cache, dialogTitle and every listener read it, so reading any of them
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var project: VideoProject
    /**
     * Comes from the argEditing argument. It decides whether the size and quality controls appear,
     * and which half of the actions is filtered out.
     */
    private var editing: Boolean = false
    /**
     * Once true, no path in this class calls publishUpdate again. It is set by a DELETE click or
     * by a matching cmdDeleteVideoProject event.
     */
    private var projectDeleted = false

    override val cache get() =
        activity?.let { activity ->
            VideoAction.values().filter {
                // An action must be available for this project, and it must also fit the mode. In
                // editing mode listOnly actions are dropped, and otherwise editorOnly actions are
                // dropped. With no activity attached the list is empty.
                it.isAvailable(project, activity) && !(if (editing) it.listOnly else it.editorOnly)
            }
        }.orEmpty()

    override val screenName = "Video Options"

    override val layoutRes get() = R.layout.dialog_video_project_options
    override val dialogTitle: CharSequence get() = project.title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or unreadable argument falls back to a new VideoProject, so project is always
        // initialised after this line.
        project = arguments?.getObject("argProject", object : TypeToken<VideoProject>() {}) ?: VideoProject()
        editing = arguments?.getBoolean("argEditing") ?: false
        // This writes shared state on VideoAction, not on this instance. A negative selectedIndex
        // is clamped to 0 and so picks the first part type.
        VideoAction.partType =
            VideoPart.Type.values().let { types ->
                types[max(selectedIndex, 0)]
            }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        projects.textField.projectName.set(etProjectName)
        projects.textField.width.set(etWidth)
        projects.textField.height.set(etHeight)
        projects.textField.quality.set(etQuality)
        projects.slider.quality.set(sbQuality)
        projects.button.resize.set(bResize)
        projects.dropDown.extension.set(sExtensions)

        addSpacing(8.dpToPxInt(), recyclerView as FixedRecyclerView)

        etProjectName.setText(project.title)
        etProjectName.clearFocus()
        etProjectName.clearFocusOnImeAction(null)
        // Removes every File.separator from the typed text, so a title can never carry a path
        // separator.
        etProjectName.addTextReplacer { it.replace(File.separator, "") }
        // Commit the name as soon as the field loses focus
        etProjectName.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) saveProjectName()
        }

        // This local is assigned only on editing paths, here at 214 and inside applyExtension. The
        // text listeners that read it are added after 214, so they never see it unassigned.
        lateinit var defaultSize: VideoProject.DefaultSizes
        // Converting to a set and back removes duplicate extensions but keeps their first-seen
        // order. Spinner positions index straight into this list.
        val extensions = Defaults.VIDEO_FILE_EXTENSION_OPTIONS.values.toSet().toList()

        sExtensions.adapter = ArrayAdapter(
            requireActivity(), R.layout.item_spinner,
            extensions.map { it.toUpperUs() }
        ).apply {
            setDropDownViewResource(R.layout.item_spinner_dropdown)
        }

        // Passing false skips the animation. The !! throws if the project has no assembled
        // extension.
        sExtensions.setSelection(
            extensions.indexOf(project.assembledFileExtension!!),
            false
        )

        // When the host forces a format, the spinner is hidden and gets no listener, so the format
        // cannot change here.
        if ((activity as? VideoAction.VideoActionHost)?.forcedFormat != null)
            sExtensions.visibility = View.GONE
        else {
            sExtensions.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}

                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    fun onChange() {
                        val extension = extensions[position]
                        // The spinner also reports the selection that is already current, for
                        // example on first layout or after the reset in the dismiss listener. That
                        // case does nothing.
                        if (extension == project.assembledFileExtension) return

                        fun applyExtension() {
                            // The old extension is kept so that the preset check at 154 can fall
                            // back to the old format's size list.
                            val previousExtension = project.assembledFileExtension ?: ""
                            project.assembledFileExtension = extension

                            // Refills the hints of any empty size field from the default size and
                            // ratio. For example, with a 16×9 ratio, an empty width and a height
                            // of 720, the width hint is ceil(16*720/9) = 1280.
                            if (editing) {
                                defaultSize = project.defaultSize
                                val specifiedWidth = etWidth?.trimmedText?.parseInteger()
                                val specifiedHeight = etHeight?.trimmedText?.parseInteger()
                                if (specifiedWidth == null) {
                                    tilWidth.hint = ceil(
                                        when {
                                            specifiedHeight != null -> defaultSize.ratio.width * specifiedHeight / defaultSize.ratio.height
                                            else -> defaultSize.size.width
                                        }
                                    ).toInt().formatInt()
                                }
                                if (specifiedHeight == null) {
                                    tilHeight.hint = ceil(
                                        when {
                                            specifiedWidth != null -> defaultSize.ratio.height * specifiedWidth / defaultSize.ratio.width
                                            else -> defaultSize.size.height
                                        }
                                    ).toInt().formatInt()
                                }

                                // If both fields hold a size that is one of the format's presets
                                // (or the old format's presets when the new one has none), the
                                // fields are rewritten from project.size.
                                if (specifiedWidth != null && specifiedHeight != null && (Defaults.sizesByFormat[extension] ?: Defaults.sizesByFormat[previousExtension])?.contains(Size(specifiedWidth, specifiedHeight)) == true) {
                                    etWidth.setText(project.size.width.formatNumber())
                                    etHeight.setText(project.size.height.formatNumber())
                                }

                                // Runs after the extension is stored, so the controls and the size
                                // spinner follow the new format.
                                updateDimensionViews()
                            }

                            if (!projectDeleted)
                                project.publishUpdate(updateDate = false, sizeChanged = true)
                        }

                        val sizes = Defaults.sizesByFormat[extension]

                        // && binds tighter than ||. The change is applied at once when neither the
                        // project nor the new format has a size list, or when the project has no
                        // parts. Otherwise the user must confirm.
                        if (project.availableSizes == null && sizes == null || project.parts.isEmpty())
                            applyExtension()
                        else {
                            // Read by the dismiss listener, which puts the spinner back only if
                            // Proceed was not pressed.
                            var confirmed = false

                            alertCompatResourceFragment(this@VideoOptions, R.string.this_will_change_the_dimensions_of_your_project_etc, R.string.attention) {
                                positiveButton(R.string.proceed) {
                                    confirmed = true

                                    // When editing, the change is applied in place. Otherwise the
                                    // editor is opened with the project id and the new extension,
                                    // and this dialog closes without changing the project.
                                    if (editing)
                                        applyExtension()
                                    else {
                                        startActivity(
                                            activity?.let { activity ->
                                                Intent(
                                                    activity,
                                                    VideoEditorActivity::class.java
                                                ).putExtra("argProjectId", project.id)
                                                    .putExtra("argExtension", extension)
                                            }
                                        )

                                        dismiss()
                                    }
                                }

                                negativeButton(android.R.string.cancel) { }
                            }.showCompat()?.setOnDismissListener {
                                // Put the spinner back on the current format if the change was not confirmed
                                if (!confirmed) parent?.setSelection(
                                    extensions.indexOf(
                                        project.assembledFileExtension
                                    )
                                )
                            }
                        }
                    }

                    onChange()
                }
            }
        }

        // Sets the starting visibility for the current format before the editing-only setup below.
        updateDimensionViews()

        if (editing) {
            defaultSize = project.defaultSize
            // Note the order: first holds the height and second the width, both rounded up to Int.
            val sizeOfThisProject = ceil(project.size.height).toInt() to ceil(project.size.width).toInt()

            // An empty width gets a hint. If a height exists, the hint is derived from it through
            // the ratio; otherwise the default width is used.
            if (!project.hasWidth())
                tilWidth.hint = ceil(if (project.hasHeight())
                    defaultSize.ratio.width * sizeOfThisProject.first / defaultSize.ratio.height
                else
                    defaultSize.size.width).toInt().formatInt()

            if (!project.hasHeight())
                tilHeight.hint = ceil(if (project.hasWidth())
                    defaultSize.ratio.height * sizeOfThisProject.second / defaultSize.ratio.width
                else
                    defaultSize.size.height).toInt().formatInt()

            // A side the project does not have is left blank, so its hint shows instead.
            etWidth.setText(
                if (project.hasWidth())
                    sizeOfThisProject.second.formatInt()
                else
                    null
            )

            etHeight.setText(
                if (project.hasHeight())
                    sizeOfThisProject.first.formatInt()
                else
                    null
            )

            // Reformats the typed text by parsing it as an integer and formatting it again.
            etWidth.addTextReplacer {
                it.parseInteger()?.formatInt()
            }

            etHeight.addTextReplacer {
                it.parseInteger()?.formatInt()
            }

            // An empty width gets its hint from the height through the ratio, or from the default
            // width when the height is empty or the result is not positive. A filled width shows
            // the plain "width" label. The height hint is recomputed too, because it depends on
            // this width.
            etWidth.addAfterTextChangedListener { s ->
                val specifiedWidth = s.toString().parseInteger()
                tilWidth?.hint = if (specifiedWidth == null) {
                    ceil(
                            when (val specifiedHeight = etHeight?.trimmedText?.parseInteger()) {
                                null -> defaultSize.size.width
                                else -> defaultSize.ratio.width * specifiedHeight / defaultSize.ratio.height
                            }.takeIf { it > 0f } ?: defaultSize.size.width
                    ).toInt().formatInt()
                } else {
                    getString(R.string.width)
                }

                // The height hint is derived only while the height field is empty. Once it holds
                // text, the field shows its label.
                tilHeight?.hint = if (etHeight?.trimmedText?.isEmpty() == true) {
                    ceil(
                            when (specifiedWidth) {
                                null -> defaultSize.size.height
                                else -> defaultSize.ratio.height * specifiedWidth / defaultSize.ratio.width
                            }.takeIf { it > 0f } ?: defaultSize.size.height
                    ).toInt().formatInt()
                } else {
                    getString(R.string.height)
                }
            }

            // Mirrors the width listener with the two sides swapped, so whichever field was
            // edited, both hints stay consistent.
            etHeight.addAfterTextChangedListener { s ->
                val specifiedHeight = s.toString().parseInteger()

                tilHeight?.hint = if (specifiedHeight == null) {
                    ceil(
                        when (val specifiedWidth = etWidth?.trimmedText?.parseInteger()) {
                            null -> defaultSize.size.height
                            else -> defaultSize.ratio.height * specifiedWidth / defaultSize.ratio.width
                        }.takeIf { it > 0f } ?: defaultSize.size.height
                    ).toInt().formatInt()
                } else {
                    getString(R.string.height)
                }

                tilWidth?.hint = if (etWidth?.trimmedText?.isEmpty() == true) {
                    ceil(
                            when (specifiedHeight) {
                                null -> defaultSize.size.width
                                else -> defaultSize.ratio.width * specifiedHeight / defaultSize.ratio.height
                            }.takeIf { it > 0f } ?: defaultSize.size.width
                    ).toInt().formatInt()
                } else {
                    getString(R.string.width)
                }
            }

            // Pressing the keyboard action on the height field hides the keyboard and applies the
            // size, just as tapping Resize does.
            etHeight.onImeAction {
                etHeight?.hideViewKeyboard()
                bResize?.callOnClick()
            }

            // On screens 320 px wide or narrower, the resize button loses its start drawable.
            if (screenSize(appContext, true, null).x <= 320)
                setDrawableStart(0, bResize)

            // The size changes only when both fields parse as integers. If either is empty or
            // invalid, the tap does nothing.
            bResize.setOnClickListener {
                val width = etWidth?.trimmedText?.parseInteger()
                val height = etHeight?.trimmedText?.parseInteger()

                if (width != null && height != null) {
                    project.size = Size(width, height)

                    if (!projectDeleted)
                        project.publishUpdate(sizeChanged = true)
                }
            }

            // Every move writes project.quality, but publishUpdate is called only for the final
            // value of a gesture.
            initValuePicker(
                sbQuality,
                etQuality,
                listener = { final, value ->
                    project.quality = value.toInt()

                    if (final && !projectDeleted)
                        project.publishUpdate()
                },
                value = project.quality
            )
        } else {
            // Outside editing mode the name field gets the same bottom margin as its top margin.
            val params = tilName.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = params.topMargin
        }
    }

    /**
     * projectDeleted is set before clearFocus and dismiss. Both of those can run saveProjectName,
     * and the flag stops them from publishing a project that is being deleted. The action is
     * posted with selectedId as its index.
     */
    override fun onItemClick(index: Int, v: View) {
        val action = items[index]

        AnalyticsLogger.logEvent("Video option clicked", mapOf("option" to action.enumName))

        if (action == VideoAction.DELETE)
            projectDeleted = true

        etProjectName?.clearFocus()
        dismiss()

        Event(
            "cmdExecuteAction",
            index = selectedId.toInt(),
            any = action
        ).post(0L)
    }

    /**
     * Writes the chosen preset into the project and echoes it into the width and height fields,
     * leaving blank any side the project lacks. It then publishes the update unless the project
     * was deleted.
     */
    class SizeSelectedListener(private val sizes: List<Size>, private val options: VideoOptions) : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val size = sizes[position]
            options.project.size = size

            options.etWidth.setText(if (options.project.hasWidth()) size.width.formatNumber() else null)
            options.etHeight.setText(if (options.project.hasHeight()) size.height.formatNumber() else null)

            if (!options.projectDeleted)
                options.project.publishUpdate(sizeChanged = true)
        }
    }

    /**
     * In editing mode, the free width and height fields and the Resize button appear only when the
     * project has no preset sizes; otherwise the size spinner appears. The quality controls are
     * hidden for gif and outside editing mode.
     */
    private fun updateDimensionViews() {
        val extension = project.assembledFileExtension
        val sizes = project.availableSizes
        val hasSizes = sizes != null

        tilWidth?.visibility = if (!hasSizes && editing) View.VISIBLE else View.GONE
        tvX?.visibility = if (!hasSizes && editing) View.VISIBLE else View.GONE
        tilHeight?.visibility = if (!hasSizes && editing) View.VISIBLE else View.GONE
        bResize?.visibility = if (!hasSizes && editing) View.VISIBLE else View.GONE
        sSize?.visibility = if (hasSizes && editing) View.VISIBLE else View.GONE
        tvQuality?.visibility = if (extension != "gif" && editing) View.VISIBLE else View.GONE
        sbQuality?.visibility = if (extension != "gif" && editing) View.VISIBLE else View.GONE
        etQuality?.visibility = if (extension != "gif" && editing) View.VISIBLE else View.GONE
        tvPercent?.visibility = if (extension != "gif" && editing) View.VISIBLE else View.GONE

        // The listener is removed before the adapter and selection change, so rebuilding the
        // spinner does not write a size into the project.
        sSize?.onItemSelectedListener = null

        if (sizes != null) {
            sSize?.adapter = ArrayAdapter(
                    activity ?: return, R.layout.item_spinner,
                    sizes.map { "${it.width.toInt().formatInt()} × ${it.height.toInt().formatInt()} px" }
            ).apply {
                setDropDownViewResource(R.layout.item_spinner_dropdown)
            }

            // Picks the last preset whose height is at most the project's height. For heights 480,
            // 720 and 1080 and a project height of 900, index 1 (720) is chosen. If none fits,
            // index 0 is used.
            sSize?.setSelection(sizes.indexOfLast { it.height <= project.size.height }.coerceAtLeast(0), false)

            sSize?.onItemSelectedListener = SizeSelectedListener(sizes, this)
        } else {
            sSize?.adapter = null
        }
    }


    /**
     * Called when the name field loses focus and when the dialog closes. Because both can happen,
     * it may run twice, and the second run sees the already-cleaned name.
     */
    private fun saveProjectName() {
        try {
            etProjectName?.trimmedText?.let {
                // The whole text must end in a dot followed by 1 to 4 letters or digits, and that
                // suffix is cut off. "clip.mp4" becomes "clip" and "a.b.mov" becomes "a.b", but
                // "notes.final" stays as it is.
                var projectName =   if (it.matches(".+?\\.[a-zA-Z0-9]{1,4}".toRegex()))
                                        it.substringBeforeLast('.', it)
                                    else
                                        it

                // A blank name falls back to the project id, so the title is never empty.
                if (projectName.trim().isEmpty())
                    projectName = project.id

                project.title = projectName
                etProjectName?.setText(projectName)

                if (!projectDeleted) {
                    project.publishUpdate(updateDate = false)

                    // The last-edited record is refreshed only when the id stored under
                    // prefsKeyLastEditedProject is this project's id.
                    if (project.id == prefs.readString("prefsKeyLastEditedProject"))
                        project.saveAsLastEdited(activity)
                }
            }
        } catch (e: Throwable) {
            // Any failure is logged with the value 5 and is not rethrown, so closing the dialog is
            // never interrupted.
            logError(e, 5)
        }
    }

    /**
     * The name is saved before super.onDismiss runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        saveProjectName()
        super.onDismiss(dialog)
    }

    /**
     * A cmdDeleteVideoProject event for this project's id marks it deleted and closes the dialog.
     * Events for other ids are ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.key) {
            "cmdDeleteVideoProject" -> {
                if (event.string == project.id) {
                    projectDeleted = true
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

// The project keeps its size behind getSize/setSize and its defaults as optimized (the default
// size) and original (whose sides give the aspect ratio).
private var VideoProject.size: Size
    get() = getSize()
    set(value) = setSize(value)

private val VideoProject.defaultSize: VideoProject.DefaultSizes get() = getDefaultSize()

private val VideoProject.DefaultSizes.size: Size get() = optimized

private val VideoProject.DefaultSizes.ratio: Size get() = original

/**
 * Wraps the hasWidth property as a function call; the calls above use it to decide whether the
 * width field is filled or left blank.
 */
private fun VideoProject.hasWidth() = hasWidth

private fun VideoProject.hasHeight() = hasHeight
