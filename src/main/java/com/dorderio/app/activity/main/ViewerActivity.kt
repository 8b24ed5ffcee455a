/*
 * Shows a project's pages in a pager, with an overlay of action buttons and an overview fragment
 * that slides in and out as the system bars toggle. onCreate builds the Project from intent
 * extras: a full project, else a restricted document, else a single template, else an empty
 * project. It stores the project before super.onCreate because the layout and error-layout
 * overrides read it. The dynamic-content, print-order and restricted flags then choose the layout,
 * how pages load, and which buttons show. Bar changes, window insets and the back stack all feed
 * animateOverlay and openOverview through shared flags and the bottom inset.
 */
package com.dorderio.app.activity.main

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.canPrintNow
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.handleCommonEvent
import com.dorderio.app.utilities.hasCanvasSdk
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPoweredUp
import com.dorderio.app.utilities.onAuthResult
import com.dorderio.app.utilities.restoreAllPages
import com.dorderio.app.utilities.test.viewer
import com.dorderio.app.widget.Action
import com.dorderio.certificates.R
import com.dorderio.core.activity.PagerActivity
import com.dorderio.core.base.bounceButton
import com.dorderio.core.util.onGlobalLayout
import com.dorderio.core.base.popBackStack
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.applyUiFlags
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.setLongClickTooltip
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.toggleSystemUi
import com.dorderio.core.view.TextView
import com.dorderio.dynamic.getProjectLayout
import com.dorderio.dynamic.refreshProject
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dorderio.core.util.withArgs
import app.util.FragmentScreen
import resources.dpToPx
import resources.dpToPxInt
import base.getBoolean
import com.dorderio.app.utilities.getPrefs
import ui.setOnApplyWindowInsets
import helpers.systemWindowInsetStart
import app.search.ResourceToastListener
import app.search.TapTargetHelper.createShowcaseTargetFromRes
import app.search.TapTargetHelper.showTapTargetWithDefaults
import hints.withPosition
import app.listeners3.ViewerActionClickListener
import app.listeners3.ViewerClickListener
import app.listeners3.ViewerCloseClickListener
import app.model.DesignPage
import app.model.DesignPreview
import com.google.gson.reflect.TypeToken
import app.model.DesignTemplate
import app.model.Document
import app.model.DesignFormat as Format
import app.ui.tour.TapTargetBase as ShowcaseTarget
import analytics.Analytics
import com.dorderio.app.utilities.appName as getAppName

/**
 * Pages come from loadPages, and each page fragment is handed the project as JSON. Whenever the
 * overview is closed and the back stack empties, the activity returns to fullscreen.
 */
class ViewerActivity : PagerActivity() {
    // How the viewer's listeners read a restricted template passed as JSON: as a document, else as a template
    class RestrictedTemplateArgTypeToken : TypeToken<Document>()
    class ObjectTypeToken : TypeToken<DesignTemplate>()

    /**
     * Set only on a first creation that does not start fullscreen; onResume consumes it once to
     * open the overview.
     */
    private var showOverviewOnResume = false
    /**
     * Set when onResume opens the overview, so the following bars-visible change does not open it
     * a second time.
     */
    private var overviewPending = false

    /**
     * The account the viewer opened under, restored from saved state when there is one; onResume
     * compares it with the current user id.
     */
    private lateinit var userId: String

    lateinit var project: Project

    /** The document as the viewer opened it, see [documentInfo]. */
    private var openedDocumentInfo: String? = null

    /**
     * Which document the project shows: its id and the design ids of its pages, in order. After
     * a user change the viewer stays open only while this still matches what it opened with.
     */
    private val Project.documentInfo: String
        get() = "$id:" + pages.joinToString(",") { it.designId.toString() }

    /**
     * Ignores its receiver and returns the snapshot taken in onCreate, so comparing it with
     * documentInfo detects a changed id or page list.
     */
    private val Project.initialDocumentInfo: String?
        get() = openedDocumentInfo

    /**
     * True when the project was built from a restricted document or template rather than passed in
     * whole. It changes the page-click behaviour, hides the watermark and, with one page, switches
     * to a static single-button layout.
     */
    @JvmField
    var restrictedTemplate = false

    /**
     * Read from the intent; in print-order mode navigation buttons are hidden and the edit button
     * becomes an accept button.
     */
    private var printOrder = false

    /**
     * Updated by animateOverlay. The overlay insets listener re-shows the overlay while this is
     * true, so the overlay follows a new bottom inset.
     */
    private var overviewShown = false

    /**
     * When true, the pro-unlocked event clicks the edit button for the user.
     */
    @JvmField
    var editOnProUnlock = false

    /**
     * Time of the last handled system UI change, used to drop changes that arrive within 100 ms of
     * it.
     */
    private var lastUiToggleTime = 0L

    /**
     * Bottom system inset, stored by the overlay insets listener; animateOverlay uses its negative
     * as the shown translation, which lifts the overlay above the navigation bar.
     */
    private var bottomInset = 0
    /**
     * Credit cost of a gated template or document, and 0 when no gate applies. While it is above 0
     * in restricted mode, the page label shows the PRO+ tag.
     */
    @JvmField
    var watermarkLevel = 0

    /**
     * Animators started on overlay views, cancelled in onDestroy so they stop once the activity is
     * gone.
     */
    private val overlayAnimators = ArrayList<Animator>()

    override val offscreenPageLimit get() = 1

    /**
     * An error layout exists only for dynamic content that can print now or is a print order; 0
     * means none.
     */
    override fun getErrorLayoutRes() =
            if (project.isDynamicContent && (canPrintNow || printOrder)) R.layout.activity_viewer else 0

    /**
     * The PDF layout is used only for dynamic content that is printable now or is a print order;
     * every other project uses the regular viewer layout.
     */
    override fun getLayoutRes() =
            if (project.isDynamicContent && (canPrintNow || printOrder)) R.layout.activity_pdf_viewer else R.layout.activity_viewer

    /**
     * Dynamic content is laid out by getProjectLayout, given the overlay and container ids only
     * when printable now. Otherwise one viewer page is added for each project page.
     */
    override fun loadPages() {
        if (project.isDynamicContent && canPrintNow) {
            getProjectLayout(project, R.id.clOverlay, R.id.container)
        } else if (project.isDynamicContent && printOrder) {
            getProjectLayout(project)
        } else {
            project.pages.forEach { addPageWithDefaults(pageScreen = Screen.VIEWER_PAGE) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A restored user id wins, so a recreated activity still compares against the account it
        // first opened under.
        userId = savedInstanceState?.getString("argUserId") ?: com.dorderio.app.utilities.getUserId()

        printOrder = intent.getBooleanExtra("argPrintOrder", false)

        // The optional format supplies the title and page sizes for projects built from a
        // restricted document or template.
        val layoutFormat: Format? = intent.extras?.getFromBundle("argLayoutFormat", object : TypeToken<Format>() {})

        // Falls back in order: a full project, a restricted document, a single template, and
        // finally an empty Project.
        var project: Project? = intent.extras?.getFromBundle("argProject", object : TypeToken<Project>() {})
        if (project == null) {
            val restrictedDocument: Document? = intent.extras?.getFromBundle("argRestrictedTemplate", object : TypeToken<Document>() {})
            if (restrictedDocument != null) {
                project = Project().apply {
                    encodedId = restrictedDocument.encodedId
                    template = restrictedDocument.id
                    projectFormat = layoutFormat
                    // The format's display name wins over the document's own name.
                    title = layoutFormat?.displayName ?: restrictedDocument.name.toString()
                }
                val pages = project.pages
                restrictedDocument.pages.forEach {
                    val page = DesignPage()
                    page.designId = it.id
                    page.lastMod = it.lastModified
                    val url = DesignPreview.buildDefaultUrl(it, restrictedDocument, layoutFormat, null)
                    // Drops a trailing "?lastMod" from the default preview URL. For example,
                    // "a.png?42" with lastMod 42 becomes "a.png"; a URL without that exact suffix
                    // stays unchanged.
                    page.thumbnailUrl = url.removeSuffix("?${page.lastMod}")
                    // Page sizes come from the format, or 0.0 when no format was passed.
                    page.width = layoutFormat?.width?.toDouble() ?: 0.0
                    page.height = layoutFormat?.height?.toDouble() ?: 0.0
                    pages.add(page)
                }
                restrictedTemplate = true
                // A watermark cost applies only when all four hold: the document is multipage, the
                // user is not powered up, the template is not owned, and the format is not
                // supported by micro apps. Otherwise the level is 0.
                watermarkLevel = if (restrictedDocument.isMultipage && !isPoweredUp && restrictedDocument.id !in Cache.ownedTemplateIds && layoutFormat?.isSupportedByMicroApps() != true)
                    restrictedDocument.getCredits(layoutFormat)
                else
                    0
            }

            if (project == null) {
                val template: DesignTemplate? = intent.extras?.getFromBundle("argTemplate", object : TypeToken<DesignTemplate>() {})
                if (template != null) {
                    project = Project().apply {
                        encodedId = template.id.toString()
                        this.template = template.id
                        projectFormat = layoutFormat
                        title = layoutFormat?.displayName ?: template.name.toString()
                    }
                    project.pages.add(DesignPage().apply {
                        designId = template.id
                        thumbnailUrl = template.url
                        width = layoutFormat?.width?.toDouble() ?: 0.0
                        height = layoutFormat?.height?.toDouble() ?: 0.0
                    })
                    restrictedTemplate = true
                    // Uses the same gate as for documents, except that the template must be
                    // premium instead of multipage.
                    watermarkLevel = if (template.isPremium && !isPoweredUp && template.id !in Cache.ownedTemplateIds && layoutFormat?.isSupportedByMicroApps() != true)
                        template.getCredits(layoutFormat)
                    else
                        0
                }
            }
            // An empty project has an empty projectId and is not restricted, so the check after
            // super.onCreate finishes the activity.
            if (project == null)
                project = Project()
        }
        this.project = project
        // Snapshot of the opened document. For example, project id 7 with pages of designs 3 and 5
        // gives "7:3,5".
        openedDocumentInfo = project.documentInfo

        super.onCreate(savedInstanceState)

        bottomInset = 0

        // Runs after super.onCreate, so the activity is fully created before it finishes for lack
        // of a project.
        if (project.projectId.isEmpty() && !restrictedTemplate) {
            finish()
            return
        }

        // Every system UI visibility change is handled on the next global layout, and only while
        // the activity is resumed.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            // React once the new system UI state has been laid out
            window.decorView.onGlobalLayout({ isResumed }) { handleSystemUiChange(window.decorView.systemUiVisibility) }
        }

        // Logged only on a fresh open, not on recreation.
        if (savedInstanceState == null)
            Analytics.logEventSimple("Viewer Opened", true, true)

        // Saved state wins over the intent extra. Fullscreen start is skipped for print orders and
        // for restricted single-page projects. When it applies, the overlay starts pushed down by
        // the overview container size, off screen.
        if ((savedInstanceState?.getBoolean("argFullscreen") ?: intent.getBooleanExtra("argFullscreen", false)) && !printOrder && !(restrictedTemplate && project.pageCount <= 1)) {
            overviewShown = false

            findViewById<ConstraintLayout>(R.id.clOverlay).translationY = resources.getDimension(R.dimen.viewer_overview_container_size)
            hideSystemUi()
        } else {
            overviewShown = true
            if (savedInstanceState == null)
                showOverviewOnResume = true
        }

        // Chooses the pinch-to-zoom showcase target: none when restricted, the whole window for
        // dynamic content, and the view pager otherwise.
        val target = if (restrictedTemplate) {
            // No targets &/or showcases
            null
        } else if (project.isDynamicContent) {
            val windowSize = windowSize
            // Covers the full window, built from the window size at this point.
            val area = Rect(0, 0, windowSize.x, windowSize.y)

            ShowcaseTarget(getString(R.string.pinch_to_zoom), null).also { it.bounds = area }
        } else {
            createShowcaseTargetFromRes(viewPager, R.string.pinch_to_zoom)
        }
        target?.let { showTapTargetWithDefaults(this, it, R.string.prefsShowcaseViewer, true) }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the bounce animators started in onCreateView.
        overlayAnimators.forEach { it.cancel() }
    }

    /**
     * Commands handled here are not passed to handleCommonEvent; any other command falls through
     * to it.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdRequestOpenedPdf" -> {
                // Consumed here so that the common handler does not act on it
            }
            "cmdNotifyOwnedTemplatesChanged" -> {
                // Removes the watermark cost once this project's template appears among the owned
                // templates.
                if (watermarkLevel > 0 && Cache.ownedTemplateIds.contains(project.template))
                    watermarkLevel = 0
            }
            "cmdNotifyProUnlocked" -> {
                // Hides the watermark frame and clears the cost; with editOnProUnlock set, it
                // continues straight into editing.
                findViewById<FrameLayout>(R.id.flWaterMark).visibility = View.GONE
                watermarkLevel = 0
                if (editOnProUnlock)
                    findViewById<View>(R.id.bEdit).callOnClick()
            }
            "cmdPageSelected" -> if (event.payload != hashCode()) selectPage(event.number)
            "cmdClickedViewerPage" -> {
                // In restricted mode a tap on a page acts as the edit button; otherwise it toggles
                // the system bars.
                if (restrictedTemplate)
                    findViewById<FloatingActionButton>(R.id.bEdit).callOnClick()
                else
                    toggleSystemUi()
            }
            "cmdUpdateProject" -> {
                // Acts only on updates equal to the current project, then takes the event's
                // instance as the new project.
                if (event.project == project) {
                    project = event.project!!
                    // Keeps the intent extra current, so a recreated activity rebuilds from the
                    // newest project.
                    intent?.putExtra("argProject", project.toJsonString())
                    // A payload of true marks an update-only event, which reloads instead of only
                    // refreshing the page label.
                    val isUpdateOnly = event.payload == true

                    if (printOrder) {
                        findViewById<TextView>(R.id.tvPage).visibility = View.GONE
                    } else if (project.isDynamicContent && canPrintNow && (project.pages.isEmpty() || !project.isFullProject)) {
                        // Dynamic printable projects with no pages, or that are not full projects,
                        // are fetched again before display; a null result only hides the progress.
                        setProgressVisibility(View.VISIBLE)
                        refreshProject(project) { updatedProject ->
                            if (updatedProject != null) {
                                project = updatedProject
                                intent?.putExtra("argProject", updatedProject.toJsonString())

                                // A label refresh is enough unless the update is update-only; then
                                // the pager reloads.
                                if (project.isDynamicContent && !isUpdateOnly) {
                                    findViewById<TextView>(R.id.tvPage).text = getString(R.string.d1_of_d2, currentPage + 1, project.pages.size)
                                    setProgressVisibility(View.GONE)
                                } else {
                                    reload()
                                }
                            } else {
                                setProgressVisibility(View.GONE)
                            }
                        }
                    } else if (project.isDynamicContent && !isUpdateOnly) {
                        // For dynamic content only the page count can have changed, so the label
                        // is rewritten in place.
                        findViewById<TextView>(R.id.tvPage).text = getString(R.string.d1_of_d2, currentPage + 1, project.pages.size)
                    } else if (!project.isDynamicContent || isUpdateOnly) {
                        // Non-dynamic projects, and update-only events, rebuild the pages.
                        reload()
                    }
                }
            }
            else -> handleCommonEvent(event)
        }
    }

    override fun onPageSelected(position: Int) {
        if (position != currentPage)
            // Posted only when the position differs from currentPage, checked before
            // super.onPageSelected runs. The payload is this activity's hashCode, so its own event
            // handler ignores the echo.
            Event("cmdPageSelected", number = position, payload = hashCode()).post(0L)

        super.onPageSelected(position)

        // For example, position 0 in a 3-page project fills d1_of_d2 with 1 and 3.
        var s = getString(R.string.d1_of_d2, position + 1, project.pages.size)

        findViewById<TextView>(R.id.tvPage).text =
                if (restrictedTemplate && watermarkLevel > 0) {
                    // Multipage gated projects show the count plus an upper-cased PRO+ tag in
                    // brackets; a single page shows the tag alone.
                    if (project.pageCount > 1)
                        getString(R.string.s1_s2_in_brackets, s, getString(R.string.pro_plus).toUpperUs())
                    else
                        getString(R.string.pro_plus).toUpperUs()
                } else {
                    s
                }
    }

    override fun onBackPressed() {
        // Finishes at once instead of first popping the overview from the back stack.
        finish()
    }

    override fun onResume() {
        super.onResume()

        // After a user change the viewer stays open only for a logged-in user, dynamic content,
        // and a document id and page list unchanged since opening.
        if (userId != com.dorderio.app.utilities.getUserId()) {
            if (isNotLoggedIn) {
                finish()
                return
            } else if (!project.isDynamicContent) {
                finish()
                return
            } else if (project.documentInfo != project.initialDocumentInfo) {
                finish()
                return
            }
        }

        // Opens the overview once and marks it pending, so the bars-visible change that follows
        // does not open it again.
        if (showOverviewOnResume) {
            showOverviewOnResume = false
            overviewPending = true
            openOverview()
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            hideSystemUi()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("argUserId", userId)
        // Records fullscreen as an empty back stack, which onCreate reads back as argFullscreen.
        outState.putBoolean("argFullscreen", supportFragmentManager.backStackEntryCount == 0)

        // Resetting the debounce time keeps the first system UI change after restore from being
        // dropped.
        lastUiToggleTime = 0
    }

    override fun addPageFragment(pos: Int, pageScreen: FragmentScreen, pageFragment: ScreenFragment) {
        // Each page fragment gets the whole project as JSON in its arguments.
        pageFragment.withArgs("argProject" to project.toJsonString())
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        val bEdit = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.bEdit)

        viewer.button.fullscreen.set(findViewById<FloatingActionButton>(R.id.bFullscreen))
        viewer.button.edit.set(bEdit)
        viewer.button.share.set(findViewById<FloatingActionButton>(R.id.bShare))
        viewer.button.search.set(findViewById<FloatingActionButton>(R.id.bSearch))

        // In landscape the container becomes a full-height side column and the overlay is padded
        // at its start by the overview width. The insets listener below then sets the final width.
        if (isLandscape) {
            with(findViewById<FragmentContainerView>(R.id.container).layoutParams) {
                width = height
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            with(findViewById<ConstraintLayout>(R.id.clOverlay)) {
                setPaddingRelative(resources.getDimensionPixelSize(R.dimen.viewer_overview_size), paddingTop, paddingEnd, paddingBottom)
            }
        }

        // The container is the overview container size plus the start inset in landscape, or plus
        // the top inset in portrait. The start inset falls back to the left inset when there are
        // no platform insets.
        findViewById<FragmentContainerView>(R.id.container).setOnApplyWindowInsets { insets ->
            with(layoutParams) {
                width = if (isLandscape)
                    resources.getDimensionPixelSize(R.dimen.viewer_overview_container_size) + (insets.toWindowInsets()?.systemWindowInsetStart ?: insets.systemWindowInsetLeft)
                else
                    ViewGroup.LayoutParams.MATCH_PARENT
                height = if (isLandscape)
                    ViewGroup.LayoutParams.MATCH_PARENT
                else
                    resources.getDimensionPixelSize(R.dimen.viewer_overview_container_size) + insets.systemWindowInsetTop
            }
            requestLayout()
        }

        findViewById<ConstraintLayout>(R.id.clOverlay).setOnApplyWindowInsets { insets ->
            bottomInset = insets.systemWindowInsetBottom

            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // && binds tighter than ||, so the bottom margin is set only for print orders and
                // single-page restricted projects. Those skip animateOverlay, so a margin lifts
                // them instead of a translation.
                leftMargin = insets.systemWindowInsetLeft
                rightMargin = insets.systemWindowInsetRight
                if (printOrder || restrictedTemplate && project.pageCount <= 1)
                    bottomMargin = insets.systemWindowInsetBottom
            }

            requestLayout()

            // The watermark text is sized to the bottom inset, so it fills the navigation bar
            // area.
            this@ViewerActivity.findViewById<TextView>(R.id.tvWatermark).layoutParams.height = insets.systemWindowInsetBottom
            this@ViewerActivity.findViewById<TextView>(R.id.tvWatermark).requestLayout()

            // Re-runs the show animation so the translation uses the new bottomInset.
            if (overviewShown)
                animateOverlay(true)
        }

        findViewById<TextView>(R.id.tvWatermark).text = getString(R.string.powered_by_s, getAppName())
        // The watermark is hidden when powered up by flag or by preference, in restricted mode,
        // and for print orders; otherwise a tap on it triggers an action.
        if (isPoweredUp || getPrefs(null).getBoolean("prefsKeyPoweredUp") || restrictedTemplate || printOrder) {
            findViewById<FrameLayout>(R.id.flWaterMark).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvWatermark).setOnClickListener(ViewerActionClickListener(this, 0))
        }

        // A single-page restricted project gets no fullscreen button or pager container. Its edit
        // button is constrained to the parent's top, bottom and end with 16 dp margins, and it
        // keeps bouncing.
        if (!restrictedTemplate || project.pageCount > 1) {
            findViewById<FloatingActionButton>(R.id.bFullscreen)?.setOnClickListener(ViewerCloseClickListener(this, 0))
        } else {
            (bEdit.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = ConstraintLayout.LayoutParams.UNSET
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                topMargin = 16.dpToPxInt
                bottomMargin = topMargin
            }

            findViewById<FloatingActionButton>(R.id.bFullscreen)?.visibility = View.GONE

            // The create flow also hides the page label in this single-page layout.
            if (intent.getBooleanExtra("argCreateFlow", false))
                findViewById<TextView>(R.id.tvPage).visibility = View.GONE

            findViewById<FragmentContainerView>(R.id.container)?.visibility = View.GONE

            overlayAnimators += bEdit.bounceButton(8f.dpToPx)
        }
        // Default edit action; print orders replace it further down with the accept action.
        bEdit.setOnClickListener(ViewerClickListener(this, 0))
        findViewById<FloatingActionButton>(R.id.bShare)?.setOnClickListener(ViewerActionClickListener(this, 1))
        findViewById<FloatingActionButton>(R.id.bSearch)?.setOnClickListener(ViewerCloseClickListener(this, 1))

        findViewById<FloatingActionButton>(R.id.bFullscreen)?.let { it.setOnLongClickListener(ResourceToastListener(R.string.fullscreen, it)) }
        // The long-press tooltip reads import-and-edit for dynamic content that cannot print now,
        // and edit otherwise.
        bEdit.setOnLongClickListener(
                ResourceToastListener(
                        if (project.isDynamicContent && !canPrintNow)
                            R.string.import_and_edit
                        else
                            com.stripe.android.R.string.edit,
                        bEdit
                )
        )

        // Printable dynamic content restores its pages from saved state and turns share into an
        // export button.
        if (project.isDynamicContent && canPrintNow) {
            restoreAllPages(savedInstanceState, project)
            findViewById<FloatingActionButton>(R.id.bShare)?.apply {
                setImageResource(R.drawable.ic_launch_24dp)
                setLongClickTooltip(Action.EXPORT_2.title!!)
            }
        } else {
            findViewById<FloatingActionButton>(R.id.bShare)?.let { it.setOnLongClickListener(ResourceToastListener(R.string.share, it)) }
        }
        findViewById<FloatingActionButton>(R.id.bSearch)?.let { it.setOnLongClickListener(ResourceToastListener(android.R.string.search_go, it)) }

        // Print orders hide the page label, fullscreen, search and share, and turn edit into an
        // accept button with its own click action.
        if (printOrder) {
            findViewById<TextView>(R.id.tvPage)?.visibility = View.GONE

            findViewById<FloatingActionButton>(R.id.bFullscreen)?.hide()
            findViewById<FloatingActionButton>(R.id.bSearch)?.hide()
            findViewById<FloatingActionButton>(R.id.bShare)?.hide()
            bEdit.setOnLongClickListener(ResourceToastListener(R.string.action_accept, bEdit))
            bEdit.setImageResource(R.drawable.ic_done_outline_24dp)
            bEdit.setOnClickListener(ViewerClickListener(this, 1))

            // Settings button margins are 16 dp plus the matching inset on each side, so the
            // button clears the system bars.
            if (canPrintNow) {
                findViewById<FloatingActionButton>(R.id.bSettingsReadOnly)?.apply {
                    show()
                    setOnLongClickListener(ResourceToastListener(R.string.settings, this))
                    setOnClickListener(ViewerActionClickListener(this@ViewerActivity, 2))
                    setOnApplyWindowInsets { insets ->
                        layoutParams.let { lp ->
                            if (lp is ViewGroup.MarginLayoutParams) {
                                val margin = 16.dpToPxInt
                                lp.topMargin = margin + insets.systemWindowInsetTop
                                lp.bottomMargin = margin + insets.systemWindowInsetBottom
                                lp.leftMargin = margin + insets.systemWindowInsetLeft
                                lp.rightMargin = margin + insets.systemWindowInsetRight
                            }
                        }
                        requestLayout()
                    }
                }
            }
        } else if (intent.getBooleanExtra("argHideImport", false)) {
            // Keep hidden
        } else if (
                project.isDynamicContent ||
                hasCanvasSdk ||
                (restrictedTemplate && project.isFromTemplate())
        ) {
            // The edit button is shown only for dynamic content, when the canvas SDK is present,
            // or for restricted projects from a template.
            bEdit.show()

            if (savedInstanceState == null) {
                if (project.isDynamicContent && !intent.getBooleanExtra("argSkipEditingOptions", false) && canPrintNow) {
                    runDelayed(0L) {
                        project
                    }
                }
            }
        }
    }

    /**
     * Called after layout for each visibility change; the flags arrive as read from the decor
     * view.
     */
    private fun handleSystemUiChange(flags: Int) {
        val time = System.currentTimeMillis()

        // Ignore changes that follow the previous one too closely
        if (lastUiToggleTime >= time - 100) return

        // Debounce window is 100 ms. With the last change at 1000, a change at 1080 is ignored
        // (1000 >= 980), while one at 1150 is handled.
        lastUiToggleTime = time

        // When the bars become visible, the overlay slides in and the overview opens, unless
        // onResume already opened it or the container's tag is false.
        if ((flags and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            animateOverlay(true)

            if (overviewPending)
                overviewPending = false
            else if (findViewById<FragmentContainerView>(R.id.container).tag != false)
                openOverview()
        } else {
            // When the bars hide, the pending flag is cleared, the overlay slides out and the back
            // stack is popped, which closes an open overview.
            overviewPending = false

            animateOverlay(false)
            popBackStack(supportFragmentManager, false)
        }
    }

    fun hideSystemUi() {
        // Print orders and single-page restricted projects never go fullscreen.
        if (printOrder || restrictedTemplate && project.pageCount <= 1) return

        applyUiFlags(false, true)
    }

    /**
     * Shown means a translation of minus bottomInset, and hidden means a drop by the overview
     * container size. overviewShown changes when the animation starts, not when it ends.
     */
    fun animateOverlay(show: Boolean) {
        if (printOrder || restrictedTemplate && project.pageCount <= 1) return

        with(findViewById<ConstraintLayout>(R.id.clOverlay)) {
            animate().also { anim ->
                anim.translationY(
                        if (show)
                            -bottomInset.toFloat()
                        else
                            resources.getDimension(R.dimen.viewer_overview_container_size)
                )
                anim.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
                // Decelerates when sliding in and accelerates when sliding out.
                anim.interpolator = if (show) DecelerateInterpolator() else AccelerateInterpolator()

                overviewShown = show
            }
        }
    }

    override fun selectPage(position: Int) {
        super.selectPage(position)
    }

    private fun openOverview() {
        // No overview exists for print orders or single-page restricted projects.
        if (printOrder || restrictedTemplate && project.pageCount <= 1) return

        // The overview gets the project as JSON and the current page, and slides in from the left
        // in landscape or from the top in portrait.
        Screen.VIEWER_OVERVIEW.create().also { viewerOverviewFragment ->
            viewerOverviewFragment.withArgs("argProject" to project.toJsonString())
            viewerOverviewFragment.withPosition(currentPage)
            showFragment(viewerOverviewFragment, R.id.container, if (isLandscape) Transition.LEFT else Transition.TOP, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9001 && resultCode == Activity.RESULT_OK)
            onAuthResult()
    }

    override fun onBackStackChanged() {
        super.onBackStackChanged()

        // Once the overview is popped and the back stack is empty, the viewer returns to
        // fullscreen; this pairs with the pop in handleSystemUiChange.
        if (supportFragmentManager.backStackEntryCount == 0)
            hideSystemUi()
    }
}
