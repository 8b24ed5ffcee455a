/*
 * Drives an editor panel that picks an entrance animation for the current page or the selected
 * elements, and edits the page duration and the in-out duration. The animation names come from the
 * global config and are shown in a horizontal list. When the editor reports selected elements that
 * can be animated, a leading null entry stands for the page's own animation, and taps write to
 * those elements instead of to the page. Each edit changes the in-memory project in place, hands
 * it to the activity and posts an event that previews the change. The project and restrictions are
 * kept in the saved-state bundle and the arguments so a recreated fragment resumes with them.
 */
package com.dorderio.app.fragments.editor

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners2.ActionClickListener
import app.listeners2.ViewClickListener
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.utilities.appContext
import com.dorderio.app.utilities.editor.initTimePicker
import com.dorderio.app.utilities.test.animations
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.putJson
import com.dorderio.core.view.Button
import com.dorderio.core.view.CheckBox
import com.dorderio.core.view.SeekBar
import com.dorderio.core.view.TextInputEditText
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.reflect.TypeToken
import app.model.DesignPage
import helpers.applyBottomMargin
import helpers.errorForDuration
import helpers.isValidDuration
import com.dorderio.core.util.logError
import app.editor.AnimationToggleListener as ApplyToAllCheckListener
import org.json.JSONObject
import helpers.formatTime as timeAsMinutesAndSeconds
import helpers.formatTime as toDurationText
import app.search.CallbackTextWatcher
import app.search.FragmentUtils
import app.util.Prefs
import app.util.ThemeUtils
import java.lang.ref.WeakReference
import kotlin.math.max

class PullOutAnimations : RecyclerScreenFragment<String?>() {
    private var currentPageIndex: Int = 0 // The position of this page in `project.pages`
    /**
     * Last content height sent to the editor; updateHeight posts only when a new measurement
     * differs from it, so 0 means nothing has been sent yet.
     */
    private var pickerHeight = 0

    /**
     * Watchers returned by initTimePicker, kept so they can be detached around programmatic text
     * changes and before a picker is rebuilt.
     */
    private var pageDurationWatcher: CallbackTextWatcher? = null
    private var inOutDurationWatcher: CallbackTextWatcher? = null

    override val screen = Screen.PULL_OUT_ANIMATIONS

    /**
     * Held weakly and cleared in the dismiss callback; onDestroyView dismisses whatever is still
     * referenced.
     */
    var tooltipSnackbar: WeakReference<Snackbar>? = null

    /**
     * Set in onCreate and replaced by project update events; every edit mutates its pages in place
     * before previewAnimation sends them on.
     */
    lateinit var project: Project

    override fun getLayoutId() = R.layout.fragment_pull_out_animations

    override fun getLayoutRes(viewType: Int) = R.layout.item_animation

    /**
     * Parses the config's animation.animations array into a mutable list, or returns an empty list
     * when the keys are missing or parsing yields null. When the selection has animatable
     * elements, null is inserted at index 0, so every name shifts by one. Example: config [a, b]
     * with two animatable elements selected gives [null, a, b]; with none selected it gives [a,
     * b].
     */
    override val cache: List<String?>
        get() {
            val list = Dorderio.config?.optJSONObject("animation")?.optJSONArray("animations")?.toString()
                ?.fromJsonSafely(object : TypeToken<MutableList<String?>>() {}, "")
            if (list != null) {
                val overrideAnimations = getAnimatableElements()
                if (!overrideAnimations.isNullOrEmpty())
                    // Index 0 then has no name of its own; bind labels it with the page's
                    // animation, and the click handler saves it as null.
                    list.add(0, null)

                return list
            }

            return emptyList()
        }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<String?> = ViewHolder(v)

    /**
     * One outlined button per list entry: bind colours and labels it against currentAnimation, and
     * the init block installs the tap handler that saves the choice.
     */
    inner class ViewHolder(v: View) : RecyclerScreenFragment<String?>.BaseRecyclerHolder(v, 0) {
        val animationButton = v.findViewById<MaterialButton>(R.id.bAnimation)
        // Read once from the layout before bind changes it, so a recycled holder can return to the
        // regular width after showing the wide null entry.
        private val buttonWidth = animationButton.layoutParams.width

        override fun bind(i: Int, item: String?) {
            val animation = item
            // Highlighted when the entry equals the current animation, or when it sits at position
            // 0 and the current animation is null. Example: no selection, page animation null,
            // list [a, b]: the button for a is highlighted.
            val isApplicable = animation == currentAnimation || (i == 0 && currentAnimation == null)
            val primaryIconColor = if (isApplicable)
                ThemeUtils.getPrimaryIconColor(itemView.context)
            else
                ThemeUtils.getDefaultAccentColor(itemView.context)
            // First entry, or the second when the first is null. Example: [null, a, b] gives a. A
            // label that equals this value reads as no animation.
            val applicableAnimation = items.firstOrNull() ?: items.getOrNull(1)
            // Label source for the null entry: the page's animation, else the entry at index 1.
            val defaultAnimation = currentPage?.animation ?: items.getOrNull(1)

            // The null entry spans two button widths plus one pair of horizontal margins. Example:
            // width 100 with margins 8 and 8 gives 216.
            animationButton.layoutParams.width = when {
                animation == null -> buttonWidth * 2 + (animationButton.layoutParams as ViewGroup.MarginLayoutParams).let { it.leftMargin + it.rightMargin }
                else -> buttonWidth
            }

            animationButton.strokeColor = ColorStateList.valueOf(primaryIconColor)
            animationButton.setTextColor(primaryIconColor)

            // The null entry reads as the use-page's-animation text with the page's animation
            // label in brackets.
            animationButton.text = when {
                animation == null ->
                    ThemeUtils.formatString(
                        R.string.s1_s2_in_brackets,
                        ThemeUtils.getString(R.string.use_pages_animation),
                        getAnimationLabel(defaultAnimation, applicableAnimation)
                    )
                else -> getAnimationLabel(animation, applicableAnimation)
            }
        }

        // Looks up a string resource named top_submenuanimation followed by the name. A null name,
        // or one equal to applicableAnimation, gets the no-animation label instead. When the
        // lookup throws, the raw name is logged and shown as the label.
        private fun getAnimationLabel(animation: String?, applicableAnimation: String?): String {
            return if (animation != null && animation != applicableAnimation) {
                try {
                    ThemeUtils.getString(ThemeUtils.getResourceId("top_submenuanimation$animation", "string"))
                } catch (t: Throwable) {
                    // Expected for animations not defined in our app
                    logError("NO KEY FOUND top_submenu:animation:$animation")
                    animation
                }
            } else {
                ThemeUtils.getString(R.string.no_animation)
            }
        }

        init {
            // The argument is the tapped position. With animatable elements selected, the choice
            // goes to each of them and to the page's elementAnimations map. Otherwise it goes to
            // the current page, or to every page when the project applies one animation to all
            // pages. The change is then previewed, and only the affected rows are redrawn.
            setOnItemClickListener(animationButton) {
                val animation = items[it]
                val animationToSave = if (it == 0) null else animation // The first item is saved as null

                // The current applicable animation before we change it
                val applicableAnimation = currentAnimation ?: items.firstOrNull()
                // Kept to tell below whether the saved value changed, which decides the preview
                // mode.
                val previousAnimation = currentAnimation

                val overrideAnimations = getAnimatableElements()
                if (!overrideAnimations.isNullOrEmpty()) {
                    currentPage?.apply {
                        // A mutable copy of the page's map (or a new one): each element id maps to
                        // the chosen name, and choosing the null entry removes the ids.
                        val elementAnimations = this.elementAnimations?.toMutableMap() ?: mutableMapOf()
                        // The filter builds a new list each call, but it holds the same
                        // EditorElement objects as selectedElements, so setting animation here
                        // changes the selection itself.
                        getAnimatableElements()!!.forEach { element ->
                            if (animationToSave != null) {
                                element.animation = animationToSave
                                elementAnimations[element.id] = animationToSave
                            } else {
                                element.animation = null
                                elementAnimations.remove(element.id)
                            }
                        }

                        // The edited copy replaces the page's map (or is attached when the page
                        // had none).
                        this.elementAnimations = elementAnimations
                    }
                } else {
                    // Save to all pages if the animation applies to all of them
                    if (project.applyAnimationAllPages) {
                        project.pages.forEach { page ->
                            page.animation = animationToSave
                        }
                    } else {
                        currentPage?.animation = animationToSave
                    }
                }

                // Element edits preview with the animate-together flag and page edits with the
                // animation flag. When the saved value equals the previous one, both flags are
                // false and previewAnimation only replays the timeline.
                previewAnimation(includeAnimation = getAnimatableElements().isNullOrEmpty() && animationToSave != previousAnimation,
                    includeAnimateTogether = !getAnimatableElements().isNullOrEmpty() && animationToSave != previousAnimation)

                // Redraws the rows for the old and the new choice instead of rebuilding the whole
                // list; updateItem is given the item values.
                if (animationToSave != applicableAnimation) {
                    updateItem(applicableAnimation)
                    updateItem(animation)
                }
            }
        }
    }

    /**
     * Views under the fragment's root, by id; emptied by clearCache when the view is destroyed.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Searches the root view only on a miss and stores what it finds. A missing view, or no root,
     * returns null and caches nothing, so a later call searches again.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache[id] == null) {
            val view = getView()?.findViewById<View>(id)
            if (view != null)
                viewCache[id] = view
            else
                return null
        }

        return viewCache[id]
    }

    override fun clearCache() {
        viewCache.clear()
    }

    /**
     * Starts empty and is replaced in onCreate from argRestrictions; onSaveInstanceState writes it
     * back.
     */
    private var restrictions = JSONObject()

    val addingIsProcessing: Boolean
        get() = false

    /**
     * Schedules with a zero delay, then waits for the content layout to be laid out. It posts
     * cmdSetPullOutPickerHeight only when the height differs from the last one sent. Example:
     * measuring 400 and then 400 again posts one event.
     */
    fun updateHeight() {
        runDelayed(0) {
            (findViewCached(R.id.llContent) as LinearLayout?)?.onLaidOut(this@PullOutAnimations) {
                val h = it.height
                if (h != pickerHeight) {
                    pickerHeight = h
                    Event("cmdSetPullOutPickerHeight", h).post()
                }
            }
        }
    }

    /**
     * For the project, saved state comes before the arguments, so edits survive recreation; with
     * neither, a blank Project is used.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = FragmentUtils.getArgs(this)

        project = (savedInstanceState?.getFromBundle("argProject", object : TypeToken<Project>() {}))
            ?: args.getFromBundle("argProject", object : TypeToken<Project>() {})
            ?: Project()

        // The argument holds a one-based page number (default 1) and is stored here zero-based.
        // Example: argEditorCurrentPage 3 gives index 2; a missing argument gives 0.
        currentPageIndex = args.getInt("argEditorCurrentPage", 1) - 1

        (savedInstanceState ?: args).let {
            // Saved state is used when present, else the arguments; a key holding a null value
            // throws at the !! below.
            if (it.containsKey("argRestrictions"))
                restrictions = JSONObject(it.getString("argRestrictions")!!)
        }
    }

    val hasBottomPadding get() = true

    /**
     * The content height can change with the new configuration, so it is measured and reported
     * again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateHeight()
    }

    override fun addItems(items: Collection<String?>?) {
        super.addItems(items)
        updateHeight()
    }

    /**
     * Set after super so every rebuilt adapter lays the list out in a row; the cast assumes a
     * LinearLayoutManager.
     */
    override fun refreshAdapter() {
        super.refreshAdapter()

        (layoutManager as LinearLayoutManager).orientation = RecyclerView.HORIZONTAL
    }

    /**
     * Asks the editor for the selected elements first; the reply arrives as
     * cmdEditorElementsSelected and decides whether the list gets its leading null entry. It then
     * stores the views in the animations holder, wires the tabs and the checkbox, and builds both
     * time pickers.
     */
    override fun loadData(savedInstanceState: Bundle?) {
        Event("cmdRequestSelectedElements").post(0L)

        super.loadData(savedInstanceState)

        animations.animationList.set(recyclerView)
        animations.checkBox.applyToAll.set(findViewCached(R.id.cbApplyToAll))
        animations.textField.pageDuration.set(findViewCached(R.id.etPageDuration))
        animations.textField.inOutDuration.set(findViewCached(R.id.etInOutDuration))

        animations.slider.pageDuration.set(findViewCached(R.id.sbPageDuration))
        animations.slider.inOutDuration.set(findViewCached(R.id.sbInOutDuration))

        animations.button.animations.set(findViewCached(R.id.bAnimations))
        animations.button.duration.set(findViewCached(R.id.bDuration))
        animations.button.pages.set(findViewCached(R.id.bPages))

        applyBottomMargin(ThemeUtils.dpToPxInt(8), recyclerView)

        updatePagesButton()
        updateHeight()

        (findViewCached(R.id.cbApplyToAll) as CheckBox).setOnCheckedChangeListener(ApplyToAllCheckListener(this))

        findViewCached(R.id.bAnimations)!!.setOnClickListener(ActionClickListener(this, 16))

        findViewCached(R.id.bDuration)!!.setOnClickListener(ViewClickDispatcher(this, 11))

        findViewCached(R.id.bPages)!!.setOnClickListener(ViewClickListener(3))

        setupPageDurationControls()

        // The upper bound is 10000 ms, and the start value is the page's in-out duration or the
        // config default. The first callback, when given true, shows this slider in place of the
        // page-duration slider and re-measures the height. A successful value goes to every page
        // when applyDurationAllPages is set, else to the current page.
        inOutDurationWatcher = initTimePicker(
            findViewCached(R.id.sbInOutDuration) as SeekBar,
            findViewCached(R.id.etInOutDuration) as TextInputEditText?,
            10000L,
            getInOutDuration() ?: InOutDurations.getDefaultInOutDuration(),
            2,
            {
                if (it) {
                    if (findViewCached(R.id.sbInOutDuration)?.isVisible == false) {
                        findViewCached(R.id.sbPageDuration)?.visibility = View.GONE
                        findViewCached(R.id.sbInOutDuration)?.visibility = View.VISIBLE
                        updateHeight()
                    }
                }
            }
        ) { newValue, success ->
            if (success) {
                // Read before the write so the preview below fires only for a real change.
                val previousValue = getInOutDuration()

                if (project.applyDurationAllPages) {
                    project.pages.forEach { page -> page.inOutDuration = newValue }
                } else {
                    currentPage?.inOutDuration = newValue
                }

                previewAnimation(includeDuration = newValue != previousValue)
            }
        }
    }

    fun onRefreshed() {
        // Do nothing
    }

    /**
     * Dismisses a tooltip that is still showing before the view goes; the cache is cleared after
     * super so no view from the old layout is returned later.
     */
    override fun onDestroyView() {
        tooltipSnackbar?.get()?.dismiss()
        super.onDestroyView()
        clearCache()
    }

    /**
     * Selection events update the list, the checkbox and the tooltip; project update events
     * replace the project and resync only the controls whose values changed.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdEditorElementsSelected" -> {
                // Taken before selectedElements is replaced, so it can be compared with the new
                // state below.
                val previouslyHadOverrideAnimations = !getAnimatableElements().isNullOrEmpty()

                selectedElements = event.payload as List<EditorElement>

                val hasOverrideAnimations = !getAnimatableElements().isNullOrEmpty()

                // In multi-select, the checkbox follows what is on screen. With the list visible
                // and animatable elements selected, it toggles animating the elements together;
                // with the list visible and none selected, one animation for all pages; with the
                // list hidden, one duration for all pages.
                if (FragmentUtils.isInMultiSelect(this)) {
                    (findViewCached(R.id.cbApplyToAll) as CheckBox?)?.let {
                        it.isChecked =
                            if (recyclerView.visibility == View.VISIBLE) {
                                if (hasOverrideAnimations) {
                                    (findViewCached(R.id.cbApplyToAll) as CheckBox?)?.setText(R.string.animate_elements_together)
                                    currentPage?.animateElementsTogether == true
                                } else {
                                    (findViewCached(R.id.cbApplyToAll) as CheckBox?)?.setText(R.string.apply_same_animation_to_all_pages)
                                    project.applyAnimationAllPages
                                }
                            } else {
                                (findViewCached(R.id.cbApplyToAll) as CheckBox?)?.setText(R.string.apply_same_duration__to_all_pages)
                                project.applyDurationAllPages
                            }
                    }
                }

                // When enabled is true, the list is not refreshed; only the tooltip may appear,
                // and only when nothing animatable is selected.
                if (event.enabled == true) {
                    if (!hasOverrideAnimations) {
                        // The tooltip shows while this count is below 3, and each dismissal stores
                        // the count read here plus one. Example: read 2, shown, dismissed, 3
                        // stored, so it is not shown again.
                        val timesSeenDurationTooltip = Prefs.getInt(Prefs.getDefaultPreferences(), "prefsKeyTimesSeenElementAnimationTooltip")

                        if (timesSeenDurationTooltip < 3) { // Only show the tooltip a few times
                            showSnackbarRes(
                                R.string.select_one_or_more_elements_to_animate_them,
                                Snackbar.LENGTH_INDEFINITE,
                                ThemeUtils.getFragmentColor(this, R.color.gray_themed),
                                android.R.string.ok
                            )?.let { snackbar ->
                                tooltipSnackbar = WeakReference(snackbar)
                                snackbar.addCallback(object : Snackbar.Callback() {
                                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                        // Clearing the reference leaves onDestroyView nothing to
                                        // dismiss; removing the callback keeps it from running a
                                        // second time.
                                        tooltipSnackbar = null
                                        Prefs.putInt(Prefs.getDefaultPreferences(), "prefsKeyTimesSeenElementAnimationTooltip",
                                            timesSeenDurationTooltip + 1)
                                        transientBottomBar?.removeCallback(this)
                                    }
                                })
                            }
                        }
                    }
                } else {
                    // Gaining or losing animatable elements adds or removes the leading null
                    // entry, so the adapter is rebuilt; otherwise the rows are only redrawn.
                    if (hasOverrideAnimations != previouslyHadOverrideAnimations) {
                        refreshAdapter()
                    } else {
                        refreshItems()
                    }

                    if (hasOverrideAnimations) {
                        // With animatable elements now selected, the hint to select some is no
                        // longer shown.
                        tooltipSnackbar?.get()?.dismiss()
                    }
                }
            }
            "cmdUpdateCurrentPage", "cmdUpdateProjectInPageOrder" -> {
                // Only events whose project is equal by == are handled. The old page values are
                // captured first so the controls are reset only for values that changed.
                if (event.project == project) {
                    val previousDesignId = currentPage?.designId
                    val previousPageDuration = getPageDuration()
                    val previousMinDuration = currentPage?.minimumDuration
                    val previousInOutDuration = getInOutDuration()

                    project = event.project!!

                    // The arguments are updated too, so a recreation without saved state starts
                    // from the new project and page.
                    arguments?.putJson("argProject", project)

                    if (event.command == "cmdUpdateCurrentPage") {
                        // The event's number is one-based, like the argument, and the index stays
                        // zero-based.
                        currentPageIndex = event.number - 1
                        arguments?.putInt("argEditorCurrentPage", event.number)
                    }

                    updatePagesButton()

                    // Controls are resynced only when the page still shows the same design; with a
                    // different design they are left as they are.
                    if (previousDesignId == currentPage?.designId) {
                        if (previousPageDuration != getPageDuration() || previousMinDuration != currentPage?.minimumDuration) {
                            setupPageDurationControls()
                        }

                        val inOutDuration = getInOutDuration()
                        if (previousInOutDuration != inOutDuration) {
                            // The watcher is detached around setText so writing the value does not
                            // reach its callback, and is attached again afterwards.
                            inOutDurationWatcher?.let { (findViewCached(R.id.etInOutDuration) as TextInputEditText?)?.removeTextChangedListener(it) }
                            (findViewCached(R.id.etInOutDuration) as TextInputEditText?)?.setText((inOutDuration ?: InOutDurations.getDefaultInOutDuration()).toDurationText())
                            inOutDurationWatcher?.let { (findViewCached(R.id.etInOutDuration) as TextInputEditText?)?.addTextChangedListener(it) }
                        }
                    }

                    if (event.command == "cmdUpdateCurrentPage")
                        refreshItems() // The current animation may have changed
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("argRestrictions", restrictions.toString())

        outState.putJson("argProject", project)
    }

    /**
     * Rebuilds the page-duration picker for the current page, first removing the old watcher so
     * only one stays attached. The slider reaches the larger of 60000 ms and 30000 ms past the
     * page minimum. Example: a minimum of 45000 gives 75000, and a minimum of 0 gives 60000. The
     * start value is the page's duration, else the config's default_page_duration_ms, else 3000.
     */
    private fun setupPageDurationControls() {
        val minDuration = currentPage?.minimumDuration ?: 0L
        val duration = getPageDuration() ?: Dorderio.config?.optJSONObject("animation")?.optLong("default_page_duration_ms", 3000) ?: 3000L

        pageDurationWatcher?.let { (findViewCached(R.id.etPageDuration) as TextInputEditText?)?.removeTextChangedListener(it) }
        pageDurationWatcher = initTimePicker(
            findViewCached(R.id.sbPageDuration) as SeekBar,
            findViewCached(R.id.etPageDuration) as TextInputEditText?,
            max(60000L, 30000L + minDuration),
            duration,
            1,
            {
                if (it) {
                    if (findViewCached(R.id.sbPageDuration)?.isVisible == false) {
                        findViewCached(R.id.sbInOutDuration)?.visibility = View.GONE
                        findViewCached(R.id.sbPageDuration)?.visibility = View.VISIBLE
                        updateHeight()
                    }
                }
            }
        ) { newValue, success ->
            if (success) {
                // The warning is shown, but a value below the minimum is still saved.
                checkPageDurationWarning(minDuration, newValue)

                val previousDuration = getPageDuration()

                if (project.applyDurationAllPages) {
                    project.pages.forEach { page ->
                        page.pageDuration = newValue
                    }
                } else {
                    currentPage?.pageDuration = newValue
                }

                previewAnimation(includeDuration = newValue != previousDuration)
            }
        }

        // Checks the start value once so the warning shows as soon as the controls are built.
        checkPageDurationWarning(minDuration, duration)
    }

    /**
     * Below the page minimum, the field gets an error that names the minimum. Under a second it
     * uses toDurationText, under a minute whole seconds with the short unit, and otherwise
     * timeAsMinutesAndSeconds; both aliases name the same formatTime. Example: 2500 gives 2 and
     * the unit, since the division truncates. The height is re-measured only when the helper
     * returns true.
     */
    private fun checkPageDurationWarning(minDuration: Long, duration: Long) {
        val sufficientDuration = if (duration < minDuration) {
            (findViewCached(R.id.etPageDuration) as TextInputEditText?)?.errorForDuration(ThemeUtils.formatString(R.string.your_s_video_will_be_cut, when {
                minDuration < 1000 -> minDuration.toDurationText()
                minDuration < 60000 -> "${minDuration / 1000}${ThemeUtils.getString(R.string.seconds_short)}"
                else -> minDuration.timeAsMinutesAndSeconds()
            }))
        } else {
            (findViewCached(R.id.etPageDuration) as TextInputEditText?)?.isValidDuration()
        }

        if (sufficientDuration == true)
            updateHeight()
    }

    var selectedElements: List<EditorElement>? = null

    /**
     * Null when no selection has arrived, else a new list of the selected elements that offer an
     * Animate action; callers treat null and empty alike.
     */
    fun getAnimatableElements() = selectedElements?.filterTo(ArrayList()) { element ->
        element.applicableActions.any { it.action == ElementActionType.Animate }
    }

    private val currentAnimation: String?
        get() = if (!getAnimatableElements().isNullOrEmpty()) {
            // singleOrNull yields a value only when exactly one animatable element is selected;
            // with two or more it gives null, even when their animations match.
            val sameAnimation = getAnimatableElements()!!.asSequence().map(EditorElement::animation).singleOrNull()

            sameAnimation
        } else {
            val animation = currentPage?.animation

            animation
        }

    /**
     * Moves an out-of-range index back to the first page, then picks the icon: none for no pages,
     * 9-plus above nine, else the numbered drawable looked up by name. Example: 4 pages gives
     * ic_filter_4_24dp.
     */
    private fun updatePagesButton() {
        val pages = project.pages
        if (currentPageIndex >= pages.size)
            currentPageIndex = 0

        (findViewCached(R.id.bPages) as Button?)?.setIconResource(when {
            pages.size < 1 -> R.drawable.ic_filter_none_24dp
            pages.size > 9 -> R.drawable.ic_filter_9_plus_24dp
            else -> ThemeUtils.getResourceId("ic_filter_${pages.size}_24dp", "drawable")
        })
    }

    private fun getInOutDuration(): Long? = currentPage?.inOutDuration

    private fun getPageDuration(): Long? = currentPage?.pageDuration

    /**
     * Null while the index is outside project.pages, which turns most page reads here into no-ops.
     */
    val currentPage: DesignPage?
        get() = project.pages.getOrNull(currentPageIndex)

    /** The list of animations; hidden while the duration panel shows. */
    val elementsView: View get() = recyclerView

    /** The same list, as the animations tab shows it (ActionClickListener kind 16). */
    val animationsPanel: View get() = recyclerView

    /** Shows the animation list again for the current selection (after switching tabs). */
    fun refreshAnimations() {
        refreshItems()
        updateHeight()
    }

    /** A view of this panel by id, cached (for the Java click listeners). */
    fun findCachedView(id: Int): View? = findViewCached(id)

    /**
     * With no flag set, it only posts a script that replays the editor timeline. Otherwise it
     * hands the project to the activity, builds a properties object holding only the flagged
     * values, and posts cmdUpdatePageProperties for all pages or for the current page's designId.
     */
    fun previewAnimation(includeAnimation: Boolean = false, includeAnimateTogether: Boolean = false, includeDuration: Boolean = false) {
        if (includeAnimation || includeAnimateTogether || includeDuration) {
            activity.updateProject(project, true)

            val pageDuration = getPageDuration() ?: Dorderio.config?.optJSONObject("animation")?.optLong("default_page_duration_ms", 3000) ?: 3000L

            val inOutDuration = getInOutDuration() ?: InOutDurations.getDefaultInOutDuration()

            val defaultAnimation = items.firstOrNull() ?: items.getOrNull(1)
            // The page's animation is used only while the in-out duration is positive; otherwise,
            // or when the page has none, the list default is used. Example: an in-out duration of
            // 0 sends the default even when the page has an animation.
            val animationToUse = (if (inOutDuration > 0) currentPage?.animation else null)
                ?: defaultAnimation

            val properties = JSONObject()

            if (includeAnimation)
                properties.put("animation", animationToUse)

            if (includeAnimateTogether)
                properties.put("animateElementsTogether", currentPage?.animateElementsTogether)

            if (includeDuration) {
                properties.put("duration", pageDuration)
                properties.put("inOutDuration", if (animationToUse == defaultAnimation) 0L else inOutDuration) // Remove the in-out duration if the page has no animation
            }

            // && binds tighter than ||, so this is true when an animation change applies to all
            // pages or a duration change applies to all pages; the animate-together path never
            // does.
            val applyToAll = includeAnimation && project.applyAnimationAllPages || includeDuration && project.applyDurationAllPages
            val event = (if (applyToAll)
                JSONObject()
                    .put("properties", properties)
                    .put("previewAnimationOnCurrentPage", true)
                    .toString()
            else {
                // Returns without posting when there is no current page, after the activity
                // already received the project.
                if (currentPage == null)
                    return

                JSONObject()
                    .put("designId", currentPage!!.designId)
                    .put("properties", properties.apply {
                        // Element animations are sent only with the animate-together flag and only
                        // on this per-page path.
                        if (includeAnimateTogether) {
                            this.put("elementAnimations", JSONObject().apply {
                                this@PullOutAnimations.currentPage?.elementAnimations?.forEach {
                                    put(it.key, it.value)
                                }
                            })
                        }
                    })
                    .put("previewAnimationOnCurrentPage", true)
                    .toString()
            })

            // enabled carries whether the properties apply to all pages.
            Event("cmdUpdatePageProperties", event, enabled = applyToAll).post()
        } else {
            // Preview without changing anything
            Event("cmdEditorRunJs", "AppBridge.animation.call('timeline', 'play')").post()
        }
    }

    object InOutDurations {
        /**
         * optLong's fallback of 1000 covers a missing key; the elvis covers a missing config or
         * animation object.
         */
        fun getDefaultInOutDuration() = Dorderio.config?.optJSONObject("animation")?.optLong("default_in_out_duration_ms", 1000) ?: 1000L
    }
}
