/*
 * Runs the format step of the account setup pager. onActivityCreated reads weighted format lists
 * from an asset JSON, picked by the cached user details, into weightedFormats before the base
 * class runs. loadPages reconciles that list with the cached formats, groups it into pages and
 * adds one page per group, and addPageFragment passes each page its group as JSON. Committing is
 * event driven: onEventMainThread counts replies from the pages through pendingCount and
 * enabledFormatCount while committing is true, then moves on to the theme screen.
 */
package com.dorderio.app.fragments.tour

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.UserType
import com.dorderio.app.utilities.isPdfFlavor
import com.dorderio.app.utilities.refreshCache
import com.dorderio.app.utilities.showContactErrorDialog
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.putJson
import com.dorderio.core.util.toUpperUs
import com.google.gson.reflect.TypeToken
import app.search.ensureArguments
import app.util.readString
import kotlinx.android.synthetic.main.dialog_setup_formats.*
import com.dorderio.core.util.logError
import app.model.WeightedId
import org.json.JSONObject
import app.setup.AccountSetupPagerDialogFragment
import app.setup.SetupFormatsActionListener
import app.setup.SetupFormatsClickListener
import app.util.FragmentScreen
import androidx.core.view.get
import app.util.Prefs

class SetupFormats : AccountSetupPagerDialogFragment() {
    override fun getDialogScreen() = DialogScreen.SETUP_FORMATS
    override fun getSelectedIndicator() = 2

    /**
     * Formats in display order, each possibly standing in for alternate ids; pageGroups partitions
     * this list by page index.
     */
    val weightedFormats = ArrayList<WeightedId>()
    val pageGroups = ArrayList<ArrayList<WeightedId>>()
    /**
     * Number of page replies still awaited in the current commit phase, reused for both phases.
     */
    var pendingCount = 0
    var enabledFormatCount = 0
    var committing = false

    override val layoutRes get() = R.layout.dialog_setup_formats
    override val isDynamic get() = true

    fun refreshFromNetwork() {
        // When showOnlineCheckToast returns true nothing is fetched and only the refresh button is
        // shown.
        if (showOnlineCheckToast(activity)) {
            bRefresh?.visibility = View.VISIBLE
        } else {
            setProgressVisibility(View.VISIBLE)
            bRefresh.visibility = View.GONE

            // On success the cache is reloaded into pages; on failure only the progress indicator
            // is hidden.
            refreshCache(activity, { success ->
                setProgressVisibility(View.GONE)
                if (success)
                    reload()
            }, 1)
        }
    }

    override fun onDismissed() {
        // The setup flag is stored only if formats exist, so dismissing with an empty cache leaves
        // setup marked as not done.
        if (Cache.getFormats().isNotEmpty())
            Prefs.putBoolean(userPrefs(), "prefsKeyHasSetUpFormats", true)
        super.onDismissed()
    }

    override fun loadPages() {
        // With no cached formats, pages are built later, from the reload after a successful
        // refresh.
        if (Cache.getFormats().isEmpty()) {
            refreshFromNetwork()
        } else {
            setProgressVisibility(View.GONE)
            bRefresh?.visibility = View.GONE

            val formatIds = Cache.getFormats().asSequence().map { it.key }.toList()

            // Drops entries matched neither by id nor by any alternate in the cache; null
            // alternates count as no match, so an uncached id "a" with alternates ["b"] stays only
            // if "b" is cached.
            weightedFormats.removeAll {
                it.id !in formatIds && it.alternates?.intersect(formatIds)?.isEmpty() != false
            }

            // Appends every cached format not yet covered by an id or alternate, with a default
            // weight, so each cached format appears once.
            Cache.getFormats().asSequence().filter { f ->
                weightedFormats.none { it.id == f.key || it.alternates?.contains(f.key) == true }
            }.forEach { weightedFormats += WeightedId(it.key) }

            pageGroups.clear()
            // With the cap at Int.MAX_VALUE, 7 formats give max 7, min 0, limits 1 and groupSizes
            // [Int.MAX_VALUE], so every format lands on one page; the remainder loop runs only
            // when the list is empty.
            val maxGroupSize = Int.MAX_VALUE
            var max = weightedFormats.size.rem(maxGroupSize)
            val min = weightedFormats.size.div(maxGroupSize)
            val limits = if (max > min) min + 1 else min
            val groupSizes = (0 until limits).mapTo(ArrayList()) { maxGroupSize }
            var i = limits - 1

            // Spread the remainder over the last groups
            if (limits == min)
                while (max > 0 && i >= 0) {
                    groupSizes[i--]++
                    max--
                }

            weightedFormats.forEach {
                // The isEmpty check short-circuits first, so groupSizes is never read at index -1.
                if (pageGroups.isEmpty() || pageGroups.last().size >= groupSizes[pageGroups.size - 1])
                    pageGroups.add(arrayListOf())
                pageGroups.last() += it
            }

            repeat(pageGroups.size) { addPage(Screen.FORMAT_SETUP_PAGE) }
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)
        bRefresh.setOnClickListener(SetupFormatsClickListener(this, 0))
        bPrevious.setOnClickListener(SetupFormatsActionListener(this, 0))
        bNext.setOnClickListener(ActivityClickListener(this, 20))
        bBack.setOnClickListener(SetupFormatsClickListener(this, 1))
        bDone.setOnClickListener(SetupFormatsActionListener(this, 1))
    }

    override fun addPageFragment(i: Int, page: FragmentScreen, pageFragment: ScreenFragment) {
        // Page i receives exactly pageGroups[i], so pages must be added in the same order as the
        // groups.
        pageFragment.ensureArguments().putJson("item", pageGroups[i], object : TypeToken<List<WeightedId>>() {})
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // Previous is hidden on the first page and Next on the last; with a single page both are
        // hidden.
        bPrevious?.visibility = if (position > 0) View.VISIBLE else View.GONE
        bNext?.visibility = if (position < count - 1) View.VISIBLE else View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        weightedFormats.clear()

        // Every section of the asset, including "pdf", holds a JSON-encoded string that parses as
        // a list of WeightedId.
        val json = JSONObject(requireActivity().assets.open("format_configuration.json").readString(true))
        val formatListType = object : TypeToken<List<WeightedId>>() {}
        // Stays true only when no format list could be loaded, which sends the user back to choose
        // a user type.
        var startAgain = true
        var error: Throwable? = null

        try {
            // Missing user details, an unknown type name or a missing JSON key all throw into the
            // catch below.
            when (UserType.valueOf(Cache.userDetails!!["dorderio_general_use"]!!.first().toUpperUs())) {
                UserType.PERSONAL ->
                    Cache.userDetails!!["dorderio_specific_use"]!!.filter { json.has(it) }.forEach {
                        for (w in json.getString(it).fromJsonSafely(formatListType, "") ?: emptyList()) {
                            val existingW = weightedFormats.find { it.id == w.id }

                            if (existingW != null) {
                                if (w.weight > existingW.weight)
                                    existingW.weight = w.weight
                            } else {
                                weightedFormats.add(w)
                            }
                        }
                    }
                UserType.CLIENTS ->
                    weightedFormats.addAll(json.getString(Cache.userDetails!!["company_status"]!!.last()).fromJsonSafely(formatListType, "") ?: emptyList())
                else ->
                    weightedFormats.addAll(json.getString(Cache.userDetails!!["company_status"]!!.last()).fromJsonSafely(formatListType, "") ?: emptyList())
            }

            startAgain = false
        } catch (t: Throwable) {
            // In the pdf flavor a failed lookup falls back to the "pdf" list and counts as loaded
            // if that parses.
            if (isPdfFlavor()) {
                try {
                    weightedFormats.addAll(json.getString("pdf").fromJsonSafely(formatListType, "") ?: emptyList())
                } catch (e: Throwable) {
                    error = e
                }
            } else {
                // Wraps the stored details string as the message so the logged error shows the
                // data that failed.
                error = IllegalStateException(Prefs.getString(userPrefs(), "prefsKeyDetails"), t)
            }

            if (error != null) {
                logError(error)
                activity?.showContactErrorDialog(t = error)
            } else {
                startAgain = false
            }
        }

        // weightedFormats must be filled before the base setup runs.
        super.onActivityCreated(savedInstanceState)

        if (startAgain) {
            dismissToScreen(DialogScreen.SETUP_USER_TYPE, false)  // Start again.
        }
    }

    fun onEventMainThread(event: Event) {
        val delay = 0L

        when {
            // Requires pendingCount to hold the number of awaited replies while committing;
            // synchronized keeps the decrements and sums consistent.
            event.command == "cmdProvideEnabledFormatsCount" && committing -> synchronized (this) {
                pendingCount--
                enabledFormatCount += event.number

                if (pendingCount == 0) {
                    // If any page reports enabled formats, a second round waits for one commit
                    // reply per page; with none, setup skips straight to the theme screen.
                    if (enabledFormatCount > 0) {
                        pendingCount = pages.size
                        Event("cmdCommitFormatConfiguration").post(delay)
                    } else {
                        setProgressVisibility(View.GONE)

                        committing = false
                        dismissToScreen(DialogScreen.SETUP_APP_THEME, false)
                    }
                }
            }
            // The last commit reply triggers the change notification, the analytics event and the
            // move to the theme screen.
            event.command == "cmdCommittedFormatConfiguration" && committing ->
                synchronized (this) {
                    pendingCount--

                    if (pendingCount == 0) {
                        runDelayed(delay) {
                            Event("cmdNotifyFormatsChanged").post(0L)
                            AnalyticsLogger.logEvent(
                                "setup_formats",
                                mapOf(*Cache.getFormats().asSequence().map { it.key to it.isVisibleToUser().toString() }.toList().toTypedArray())
                            )
                            dismissToScreen(DialogScreen.SETUP_APP_THEME, false)
                        }
                    }
                }
        }
    }

    companion object {
        const val FIRST_INDEX = 0
    }
}
