/*
 * Shows the user's scheduled posts as a list that stays in step with a week or month calendar, and
 * carries out edit, duplicate, post-now and delete actions on them. fetchPosts stores the sorted
 * results in Cache.scheduledPostResults. The cache getter turns them into one row per time and
 * applies the search query, and addItems hands those rows to the recycler, sets the calendar
 * bounds and dots, and picks the row to center. Picking a calendar day scrolls the list, and
 * ScrollListener moves the calendar as the list scrolls; both go through the shared
 * selectedPosition. Item actions come back as events to onEventMainThread, which only acts on the
 * post that onItemLongClick stored in selectedPost.
 */
package com.dorderio.app.fragments

import app.util.ThemeUtils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.style.LineBackgroundSpan
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.FixedRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.activity.UnlockSchedulerActivity
import com.dorderio.app.activity.main.SchedulePostActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.applyColors
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.fetchScheduledPosts
import com.dorderio.app.utilities.handleEvent
import com.dorderio.app.utilities.hasProAccess
import com.dorderio.app.utilities.isOfflineMode
import com.dorderio.app.utilities.postToAccount
import com.dorderio.app.utilities.runAfterCheck
import com.dorderio.app.utilities.showError
import com.dorderio.app.utilities.test.myPosts
import com.dorderio.app.utilities.tintDrawable
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.app.utilities.userCacheKey
import com.dorderio.app.widget.Action
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.placeholderAndError
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.Search
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.consumeMustInvalidate
import com.dorderio.core.util.loadImage
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import de.greenrobot.event.EventBus

import util.setPaddingBottom
import helpers.setPaddingTop
import org.jetbrains.anko.startActivityForResult
import com.dorderio.core.util.withArgs
import org.jetbrains.anko.intentFor
import kotlinx.android.synthetic.main.fragment_schedule.*
import org.json.JSONArray
import org.json.JSONObject
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import app.model.ScheduledPost
import app.util.ThemeUtils.getThemeColor
import app.util.ThemeUtils.getColor
import app.util.ThemeUtils.getDimensionPixels
import util.dp
import app.util.ThemeUtils.getDrawable
import ui.formatInt
import app.util.getFragmentColor
import app.util.ThemeUtils.getFragmentColor
import app.util.ThemeUtils.getString

import app.search.Searchable
import ui.applyTintColor
import ui.isVisibleToUser
import com.dorderio.core.util.toolbarActivity
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date

/**
 * The search query changes only through onQueryTextSubmit, which shouldSearch also calls; most of
 * the other Searchable members are empty or return fixed values.
 */
class Schedule : RecyclerScreenFragment<ScheduledPost>(), Searchable {
    override val screen = Screen.SCHEDULE

    /**
     * The cache getter matches link, caption and text against this; while it is empty no rows are
     * filtered out.
     */
    override var query = ""

    /**
     * This is the post whose options dialog was opened last. A cmdExecuteAction event is applied
     * only when its item equals this post.
     */
    var selectedPost: ScheduledPost? = null

    /** The view [id] of this screen's layout (e.g. the calendar), or null while there is no view. */
    fun findCachedView(id: Int): View? = view?.findViewById(id)

    /** Same as [findCachedView]. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    /**
     * Binds one row: the time range, an optional caption, the text, a status icon, up to three
     * target icons with a "+n" count for the rest, and the post image.
     */
    inner class ViewHolder(view: View) : BaseRecyclerHolder(view, 0) {
        val timeText: TextView = view.findViewById(R.id.tvTime)
        val captionText: TextView = view.findViewById(R.id.tvCaption)
        val bodyText: TextView = view.findViewById(R.id.tvText)
        val moreTargetsText: TextView = view.findViewById(R.id.tvTarget4OrMore)
        val target1Icon: ImageView = view.findViewById(R.id.ivTarget1)
        val target2Icon: ImageView = view.findViewById(R.id.ivTarget2)
        val target3Icon: ImageView = view.findViewById(R.id.ivTarget3)
        val statusIcon: ImageView = view.findViewById(R.id.ivStatus)
        val image: ImageView = view.findViewById(R.id.ivImage)

        init {
            // The more button opens the same options dialog as a long press on the row, using the
            // position the listener passes in.
            view.findViewById<View>(R.id.bMore).apply {
                myPosts.cell.button.options.set(this)

                setOnItemClickListener(this) { position ->
                    onItemLongClick(position, this)
                }
            }
        }

        // Shows the network icon of the target at index on a background tinted with that network's
        // color. When the post has fewer targets the icon is hidden; for example, with two targets
        // index 2 is GONE. Order follows the iteration order of the targets set.
        fun bindTargetIcon(icon: ImageView, item: ScheduledPost, index: Int) {
            icon.run {
                val target = item.targets.toList().getOrNull(index)
                if (target != null) {
                    setImageResource(target.network.iconRes)
                    background.tintDrawable(getColor(target.network.color, this), 0, true)
                }
                visibility = if (target != null) View.VISIBLE else View.GONE
            }
        }

        // Waits delayMs before loading, then loads only if the holder still shows the same
        // position. This keeps a holder that was recycled in the meantime from getting another
        // row's image.
        fun bindImage(position: Int, item: ScheduledPost, delayMs: Long = 0L, invalidate: Boolean = false, placeholder: Boolean = true) {
            runDelayed(delayMs) {
                if (position == recyclerPosition) {
                    loadImage(item.postImageUrl, image, this@Schedule, { creator ->
                        // An invalidated image skips both caches, so the regenerated file replaces
                        // the stale copy.
                        if (invalidate)
                            creator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                        if (placeholder)
                            creator.placeholderAndError(R.drawable.ic_broken_image_gray_24dp)
                    })
                }
            }
        }

        override fun bind(position: Int, item: ScheduledPost) {
            with(item) {
                // This local isOverdue is also true for posted posts. Both whens below test
                // isPosted first, so here it only separates overdue rows from pending ones.
                val isOverdue = isPosted || isOverdue

                timeText.text = dateTimeRange
                captionText.run {
                    text = caption
                    // An empty caption collapses its view and takes up no space.
                    visibility = if (caption.isNotEmpty()) View.VISIBLE else View.GONE
                }
                bodyText.text = text

                statusIcon.run {
                    setImageResource(
                            when {
                                isPosted -> R.drawable.ic_event_available_24dp
                                isOverdue -> R.drawable.ic_event_busy_24dp
                                else -> R.drawable.ic_access_time_24dp
                            }
                    )
                    applyTintColor(
                            getFragmentColor(
                                    when {
                                        isPosted -> R.color.green
                                        isOverdue -> R.color.error
                                        else -> R.color.gray5
                                    }
                            ), this
                    )
                }

                // The first three targets get icons; moreTargetsText counts the rest.
                bindTargetIcon(target1Icon, item, 0)
                bindTargetIcon(target2Icon, item, 1)
                bindTargetIcon(target3Icon, item, 2)

                moreTargetsText.run {
                    // For example, five targets give "+2". Three or fewer targets give zero or a
                    // negative number, and the text is hidden.
                    val targetsRemaining = targets.size - 3
                    text = "+" + formatInt(targetsRemaining)

                    visibility = if (targetsRemaining <= 0) {
                        android.view.View.GONE
                    } else {
                        android.view.View.VISIBLE
                    }
                }

                // When consumeMustInvalidate returns true for the URL, the image loads after 10000
                // ms with both Picasso caches bypassed. Otherwise it loads at once with the
                // broken-image placeholder.
                if (consumeMustInvalidate(postImageUrl)) {
                    bindImage(position, item, 10000L, true)
                } else {
                    bindImage(position, item)
                }
            }
        }
    }

    /**
     * This is an item index, not an adapter position, and -1 means no row. The date listener,
     * addItems and ScrollListener all read and write it, and they convert it with
     * toAdapterPosition or toItemPosition.
     */
    override var selectedPosition = -1

    /**
     * Runs with each new list of rows. It bounds the calendar, toggles the empty view and fab or
     * sends the user to unlock the scheduler, redraws the dots, then sets the rows and centers the
     * next upcoming one.
     */
    override fun addItems(items: Collection<ScheduledPost>?) {
        // The calendar can't be moved more than two days past today.
        val later = LocalDate.now().plusDays(2)
        // The earliest selectable day is the first row's time if that time has already passed, and
        // today otherwise. Rows are sorted by time, so an overdue first row stays reachable; for
        // example, a first row dated yesterday makes yesterday the minimum.
        val goBackToDate = items?.firstOrNull()?.times?.last()?.takeIf { it.before(Date()) }?.toLocalDate()
                ?: LocalDate.now()

        calendar?.state()?.edit()
                ?.setMinimumDate(CalendarDay.from(goBackToDate))
                ?.setMaximumDate(CalendarDay.from(later))
                ?.commit()

        if (items?.isEmpty() == true && !hasProAccess()) {
            // Without pro access and no scheduled posts the scheduler has to be unlocked first
            runDelayed(0L) {
                EventBus.getDefault().post(DrawerItem.PROJECTS)

                activity?.startActivityForResult<UnlockSchedulerActivity>(REQUEST_UPGRADE)
            }
        } else {
            // Visibility is decided by the whole cache, not by the filtered rows. A search with no
            // matches therefore hides the empty view and keeps the fab.
            llEmpty?.run {
                visibility = if (Cache.scheduledPostResults?.isEmpty() == true) {
                    Event("cmdHideFab").post(0L)
                    View.VISIBLE
                } else {
                    if (this@Schedule.isVisibleToUser)
                        Event("cmdShowFab", myPosts.button.schedulePost.key).post(0)

                    View.GONE
                }
            }
        }

        // With an empty list, the dot decorators from the previous call stay in place.
        if (items?.isNotEmpty() == true)
            updateCalendarDecorations(items)

        val now = Date()
        // This is the first row whose time is still ahead, or else the last row. For example, rows
        // at 9:00, 11:00 and 14:00 with the time now 10:00 pick the 11:00 row; at 15:00 they pick
        // the 14:00 row.
        val toCenter = items?.firstOrNull { it.times.last().after(now) } ?: items?.lastOrNull()

        // Selection and scrolling are only changed here while scrollPosition is negative.
        // Otherwise the saved scroll position is left alone.
        val restored = scrollPosition
        if (restored < 0)
            selectedPosition = if (toCenter != null) items!!.indexOf(toCenter) else -1

        setItems(items)

        // Selects the centered row's day on the calendar and scrolls the list to that row. The row
        // is set before setItems, so the list already holds it when the scroll runs.
        if (restored < 0 && toCenter != null) {
            calendar?.let {
                it.clearSelection()
                it.setSelectedDate(toCenter.times.last().toLocalDate())
                scrollToPosition(toAdapterPosition(selectedPosition), 0)
            }
        }
    }

    // region Options for item

    override fun onItemLongClick(position: Int, v: View) {
        // Stored before the dialog opens so that the action event it later sends can be matched
        // against it.
        selectedPost = items[position]

        toolbarActivity?.let {
            val fragment = DialogScreen.SCHEDULED_POST_OPTIONS.create()
            // The dialog receives the post as JSON under the "item" key.
            fragment.withArgs("item" to selectedPost!!.toJsonString())
            it.showDialogFragment(fragment, false)
        }
    }

    override fun onItemClick(position: Int, v: View) {
        val post = items[position]

        // For a pending row, the first cached post equal to it is edited, or the row itself when
        // none is found. Posted and overdue rows are edited exactly as shown. The clicked row is
        // always passed as clickedPost.
        editPost(if (!post.isPosted && !post.isOverdue) findCachedPost(post) else post, post, false)
    }

    // endregion

    // region Action handlers

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        myPosts.button.start.set(bSchedule)
        myPosts.postList.set(recyclerView)
        setPaddingTop(dp(8), recyclerView as FixedRecyclerView)

        // Under a DrawerActivity, the list gets 64 dp plus the bottom navigation height added to
        // its current bottom padding, so the last rows can scroll past the bottom navigation.
        if (activity is DrawerActivity) {
            val view = recyclerView
            val bottomPadding = view.paddingBottom
            val navigationHeight = getDimensionPixels(R.dimen.bottom_navigation_height)
            setPaddingBottom(dp(64) + navigationHeight + bottomPadding, view)
        }

        ThemeUtils.setPaddingOnApplyInsets(recyclerView)
        // ScrollListener keeps the calendar selection in step with the rows as the user scrolls.
        recyclerView.addOnScrollListener(ScrollListener(this))
        llEmpty?.let { ThemeUtils.setPaddingOnApplyInsets(it) }

        // Uses a different description text when Pinterest is available.
        if (App.PINTEREST.isAvailable)
            tvDescription.setText(R.string.schedule_your_designs_to_appear_on_facebook_pinterest_etc)

        // The header is forced left-to-right, so in right-to-left locales the arrows and the month
        // name stay in the same order.
        calendar.findViewById<View>(R.id.header).layoutDirection = View.LAYOUT_DIRECTION_LTR
        // Tapping the month name switches between month and week display.
        calendar.findViewById<View>(R.id.month_name).setOnClickListener {
            calendar.state().edit()
                    .setCalendarDisplayMode(if (calendar.calendarMode == CalendarMode.MONTHS) CalendarMode.WEEKS else CalendarMode.MONTHS)
                    .commit()
        }

        // The week starts on the default locale's first day; any value not listed maps to Sunday.
        // The display mode comes from the CALENDAR_MODE ordinal saved in onSaveInstanceState, with
        // weeks as the default.
        calendar.state().edit()
                .setFirstDayOfWeek(
                        when (Calendar.getInstance().firstDayOfWeek) {
                            Calendar.MONDAY -> DayOfWeek.MONDAY
                            Calendar.TUESDAY -> DayOfWeek.TUESDAY
                            Calendar.WEDNESDAY -> DayOfWeek.WEDNESDAY
                            Calendar.THURSDAY -> DayOfWeek.THURSDAY
                            Calendar.FRIDAY -> DayOfWeek.FRIDAY
                            Calendar.SATURDAY -> DayOfWeek.SATURDAY
                            else -> DayOfWeek.SUNDAY
                        }
                )
                .setCalendarDisplayMode(
                        CalendarMode.values()[savedInstanceState?.getInt("CALENDAR_MODE", CalendarMode.WEEKS.ordinal)
                                ?: CalendarMode.WEEKS.ordinal]
                )
                .commit()

        // updateCalendarDecorations later adds these two again, because its removeDecorators call
        // clears them along with the dots.
        calendar.addDecorator(PastDayDisabler())
        calendar.addDecorator(TodayDecorator(activity))

        // Scrolls the list to the first row whose time falls on the picked day. Picking a day with
        // no rows leaves the list where it is.
        calendar.setOnDateChangedListener { _, date, _ ->
            val position = items.indexOfFirst { CalendarDay.from(it.times.last().toLocalDate()) == date }
            if (position > -1) {
                selectedPosition = position
                scrollToPosition(toAdapterPosition(position), 0)
            }
        }

        // A cmdFabPressed event triggers this same listener through callOnClick.
        bSchedule.setOnClickListener(ActivityClickListener(this, 7))
    }

    override fun onResume() {
        super.onResume()

        // With a cache and no load running, the rows are rebuilt from the cache. Otherwise, when a
        // cache exists, only the fab is hidden or shown to match the empty view and whether the
        // fragment is visible.
        if (!isLoading && Cache.scheduledPostResults != null) {
            reloadItems()
        } else {
            if (Cache.scheduledPostResults != null && llEmpty?.visibility == View.VISIBLE) {
                Event("cmdHideFab").post(0L)
                return
            }

            if (Cache.scheduledPostResults != null && isVisibleToUser)
                Event("cmdShowFab", myPosts.button.schedulePost.key).post(0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // onCreateView reads this ordinal back to restore month or week display.
        calendar?.calendarMode?.let { outState.putInt("CALENDAR_MODE", it.ordinal) }
    }

    /**
     * EventBus delivers events to this method on the main thread. Keys not handled here go to the
     * activity's handleEvent.
     */
    fun onEventMainThread(event: Event) {
        when (event.key) {
            "cmdPostScheduled" -> {
                // A new post was scheduled, so the list is refreshed and the fab is shown again if
                // the screen is visible.
                refreshItems()
                if (isVisibleToUser)
                    Event("cmdShowFab", myPosts.button.schedulePost.key).post(0)
            }
            "cmdFabPressed" -> bSchedule?.callOnClick()
            "cmdPostDeleted" -> (event.data as? ScheduledPost)?.let { post ->
                removeAll { it == post }
                // Every row equal to the deleted post is removed, and the dots are then recounted
                // from the remaining rows.
                updateCalendarDecorations(items)
            }
            "cmdExecuteAction" -> if (event.item == selectedPost) selectedPost?.also { item ->
                when (event.data as? Action) {
                    // Editing always starts from the cached post equal to the selected row,
                    // whatever the row's status.
                    Action.EDIT_POST -> editPost(findCachedPost(item), item, false)
                    Action.DUPLICATE_POST -> {
                        // Chooses between the cached post and the shown row the same way
                        // onItemClick does, but opens the editor in duplicate mode.
                        editPost(if (!item.isPosted && !item.isOverdue) findCachedPost(item) else item, item, true)
                    }
                    Action.POST_NOW -> {
                        // Targets whose app can post by itself go through the server, the rest is posted from the device
                        val toPostViaService = item.ids.filterKeys { it.first.network.let { app -> app.supportsDirectPosting || app.supportsScheduledPosting } }
                        // item.ids maps (target, time) pairs to post ids. This copy starts with
                        // every id, and the loop below removes the ids that go to the service,
                        // leaving only the targets that must be posted from the device.
                        val toPostManually = item.ids.toMutableMap()

                        if (toPostViaService.isNotEmpty()) {
                            val postIds = JSONArray()

                            toPostViaService.forEach {
                                val postId = it.value

                                toPostManually.remove(it.key)
                                postIds.put(postId)
                            }

                            val params = JSONObject().put("post_ids", postIds)
                            showProgress(View.VISIBLE)

                            // The progress indicator is hidden when the call completes. Result
                            // code 200 refreshes the list; any other code shows an error.
                            FirestarterK<Any>(
                                    activity,
                                    "postscheduled/postnow",
                                    params.toJsonBody(),
                                    completion = { result ->
                                        showProgress(View.GONE)

                                        if (result.code == 200)
                                            refreshItems()
                                        else
                                            showError(activity)
                                    }
                            )
                        }

                        if (toPostManually.isNotEmpty()) {
                            val now = Calendar.getInstance()
                            // The current time goes through roundDownToTenMinutes before it is
                            // formatted as the schedule_time.
                            ScheduledPost.ScheduleTimes.roundDownToTenMinutes(now)
                            val postIds = JSONArray()

                            toPostManually.values.forEach { postIds.put(it) }

                            // edit_data marks all manually posted ids as posted at that rounded
                            // time.
                            val params = JSONObject()
                                    .put("post_ids", postIds)
                                    .put("edit_data", JSONObject().put("posted", "1").put("schedule_time", DateSerialization.serverDateFormat.format(now.time)))

                            // No progress indicator is shown for this call.
                            FirestarterK<Any>(
                                    activity,
                                    "schedulepost/editpost",
                                    params.toJsonBody(),
                                    completion = { result ->
                                        if (result.code == 200)
                                            refreshItems()
                                        else
                                            showError(activity)
                                    }
                            )

                            // Each remaining target is posted from the device through
                            // postToAccount without waiting for the edit request above. Each call
                            // gets the image URL, the post id and the text.
                            toPostManually.forEach {
                                val (pair, id) = it

                                activity?.postToAccount(pair.first.network, item.postImageUrl, id, item.text)
                            }
                        }
                    }
                    Action.DELETE_POST -> {
                        val post = findCachedPost(item)

                        // Posted posts are deleted without confirmation. Pending and overdue posts
                        // ask first.
                        if (post.isPosted)
                            deletePost(post)
                        else {
                            // deletePost sends every id of the post, so a post with several times
                            // lists all of them in the confirmation message.
                            if (post.times.size == 1) {
                                alertCompat(R.string.are_you_sure_q) {
                                    positiveButton(android.R.string.ok) { deletePost(post) }
                                }.showCompat(myPosts.button.delete.key)
                            } else {
                                alertCompatMessage(
                                        getString(R.string.the_following_times_will_be_deleted) + "\n" + post.times.joinToString("\n") { ScheduledPost.dateTimeFormat.format(it) },
                                        getString(R.string.are_you_sure_q)
                                ) {
                                    positiveButton(android.R.string.ok) { deletePost(post) }
                                }.showCompat(myPosts.button.delete.key)
                            }
                        }
                    }
                    else -> {}
                }
            }
            else -> toolbarActivity?.handleEvent(event)
        }
    }

    /**
     * Opens SchedulePostActivity with four extras: the project that owns the post's design, the
     * post as JSON, its next future time (null when none is left) and the duplicating flag. All of
     * this runs inside runAfterCheck.
     */
    fun editPost(item: ScheduledPost, clickedPost: ScheduledPost?, duplicating: Boolean) {
        runAfterCheck {
            // The refetch branch runs only for an overdue clicked post in offline mode. Its retry
            // passes null as clickedPost, so the second call always takes this first branch.
            if (clickedPost == null || !clickedPost.isOverdue || !isOfflineMode) {
                val now = Date()
                val date = item.times.firstOrNull { it.after(now) }
                val userKey = userCacheKey()
                // Looks among the cached projects whose key starts with the user's cache key for
                // one with a page showing the same design. A project that is not public, or no
                // match, is fetched by projectId instead.
                val match = Cache.userProjects
                        .filterKeys { it.startsWith(userKey) }
                        .values
                        .flatten()
                        .firstOrNull { project -> project.pages.any { it.designId == item.designId } }

                if (match != null && match.isPublic) {
                    startActivity(activity?.intentFor<SchedulePostActivity>(
                            "argProject" to match.toJsonString(),
                            "item" to item.toJsonString(),
                            "DATE" to date,
                            "DUPLICATING" to duplicating
                    ))
                } else {
                    showProgress(View.VISIBLE)
                    // When the fetch returns no project an error is shown and the editor does not
                    // open.
                    fetchProject(activity, item.projectId) { project ->
                        showProgress(View.GONE)

                        if (project != null) {
                            startActivity(activity?.intentFor<SchedulePostActivity>(
                                    "argProject" to project.toJsonString(),
                                    "item" to item.toJsonString(),
                                    "DATE" to date,
                                    "DUPLICATING" to duplicating
                            ))
                        } else {
                            showError(activity)
                        }
                    }
                }
            } else {
                // Overdue posts are fetched again before editing
                setLoading(true)
                showProgress(View.VISIBLE)

                // The ids of the post's last time are used to find it again in the fresh results.
                // For example, a post with times at 9:00 and 15:00 is looked up by its 15:00 ids.
                val date = item.times.last()
                val ids = item.ids.filterKeys { date == it.second }.values

                fetchPosts { success ->
                    setLoading(false)
                    showProgress(View.GONE)

                    if (success) {
                        // If no fresh post shares any of those ids, the old item is edited. When
                        // the fetch fails, fetchPosts has already shown the error and nothing
                        // opens.
                        val refreshed = Cache.scheduledPostResults?.firstOrNull { post -> post.ids.values.any { it in ids } }
                        editPost(refreshed ?: item, null, duplicating)
                    }
                }
            }
        }
    }

    /**
     * Sends every id of the post in a single delete call. On code 200 it removes equal posts from
     * the cache and posts cmdPostDeleted, which onEventMainThread handles by removing the rows and
     * redrawing the dots.
     */
    fun deletePost(post: ScheduledPost) {
        val params = JSONObject().put("post_ids", JSONArray().also { json -> post.ids.values.forEach { json.put(it) } })
        showProgress(View.VISIBLE)

        FirestarterK<Any>(
                activity,
                "schedulepost/deletepost",
                params.toJsonBody(),
                completion = { result ->
                    showProgress(View.GONE)

                    if (result.code == 200) {
                        Cache.scheduledPostResults?.removeAll { it == post }

                        toast(R.string.finished)
                        Event("cmdPostDeleted", post).post(0)
                    } else {
                        showError(activity)
                    }
                }
        )
    }

    // endregion

    // region Creation handlers

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<ScheduledPost> = ViewHolder(v)

    override fun getLayoutRes(viewType: Int) = R.layout.item_scheduled_post

    /**
     * Rebuilt on every read. For example, a cached post with times at 9:00 and 15:00 becomes two
     * rows, each keeping only the ids of its own time and a one-element times set. A post with no
     * times adds no rows.
     */
    override val cache: List<ScheduledPost> get() =
            ArrayList<ScheduledPost>().apply {
                Cache.scheduledPostResults?.forEach {
                    if (it.times.size == 1) {
                        add(it)
                    } else {
                        // A post with several times is listed once per time
                        it.times.forEach { date ->
                            add(ScheduledPost(
                                    it.ids.filterKeys { it.second == date },
                                    it.targets.toSet(),
                                    setOf(date),
                                    it.boards,
                                    it.link,
                                    it.caption,
                                    it.text,
                                    it.modified,
                                    it.postImageUrl,
                                    it.projectId,
                                    it.designId,
                                    it.dimensions,
                                    it.isPosted,
                                    it.isPostingFailed
                            ))
                        }
                    }
                }

                // Every row now has exactly one time, so this orders the rows by time across all
                // posts before the query filter runs.
                sortBy { it.times.first() }
            }.let {
                if (query.isNotEmpty())
                    it.filter {
                        matchesQuery(it.link) || matchesQuery(it.caption) || matchesQuery(it.text)
                    }
                else
                    it
            }

    /**
     * A missing or empty cache always counts as outdated. Otherwise the key's time is compared
     * with the current time rounded down by roundDownToTenMinutes.
     */
    override fun isCacheOutdated(dataKey: String): Boolean {
        return if (Cache.scheduledPostResults.isNullOrEmpty()) true else {
            // The time is the number the key ends with; a key without one counts as past.
            val time = dataKey.takeLastWhile { it.isDigit() }.toLongOrNull() ?: 0L
            val now = Calendar.getInstance()
            ScheduledPost.ScheduleTimes.roundDownToTenMinutes(now)
            time < now.timeInMillis
        }
    }

    override fun isPageable() = true
    override fun getLayoutId() = R.layout.fragment_schedule
    override fun fetchItems() {
        fetchPosts(null)
    }

    fun fetchPosts(callback: ((success: Boolean) -> Unit)?) {
        // Without an activity this returns at once: no fetch, no callback and no
        // onRefreshFinished.
        fetchScheduledPosts(activity ?: return, false) { result ->
            if (result != null) {
                val posts = result.toMutableList()
                // addItems relies on this order when it takes the first row's time for the
                // calendar minimum.
                posts.sortBy { it.times.first() }
                Cache.scheduledPostResults = posts
                // The replaced cache counts as fresh from now on.
                setCacheTimestamp()

                reloadItems()

                callback?.invoke(true)
            } else {
                showError(activity)
                callback?.invoke(false)
            }

            // Called after both success and failure, so the refresh indicator always ends.
            onRefreshFinished()
        }
    }

    /**
     * The calendar is the view returned as the elevation view.
     */
    override fun getElevationView(): View? = calendar

    // endregion

    override fun applyQuery(query: String) {}

    override fun setHint(hint: String) {}

    /**
     * Submitting the current query again returns false and changes nothing. A new query is fetched
     * from the network when there is no cache yet; otherwise the cache is filtered again.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        if (query == this.query)
            return false

        this.query = query

        if (Cache.scheduledPostResults == null)
            refreshItems()
        else
            reloadItems()

        return true
    }

    override fun closeSearch() {}

    override fun clearQuery() {}

    override fun onMenuItemActionCollapse(item: MenuItem) = true

    override fun buildSubmit(section: Any?) = Search.Submit.SUGGESTION

    override fun onMenuItemActionExpand(item: MenuItem) = true

    override fun onQueryTextChange(newText: String): Boolean = false

    /**
     * Always reports search as active.
     */
    override val isSearchActive get() = true

    override fun searchResults(query: String): List<Any>? = null

    /**
     * Returns true only when the query differs from the current one and a reload or refresh was
     * started.
     */
    override fun shouldSearch(query: String) = onQueryTextSubmit(query)

    /**
     * Counts rows per day and gives each count its own decorator. For example, two rows on the
     * 3rd, two on the 5th and one on the 4th give a two-dot decorator for the 3rd and 5th and a
     * one-dot decorator for the 4th.
     */
    private fun updateCalendarDecorations(items: Collection<ScheduledPost>) {
        val datesWithEventDots = LinkedHashMap<LocalDate, Int>()

        items.forEach {
            val date = it.times.last().toLocalDate()
            datesWithEventDots[date] = datesWithEventDots[date]?.inc() ?: 1
        }

        val eventDotDecorators = LinkedHashMap<Int, ArrayList<CalendarDay>>()

        datesWithEventDots.forEach { (date, dots) ->
            eventDotDecorators.getOrPut(dots) { arrayListOf() }.add(CalendarDay.from(date))
        }

        // removeDecorators clears every decorator, including the past-day and today ones, so both
        // are appended again after the dot decorators.
        calendar?.removeDecorators()

        calendar?.addDecorators(
                eventDotDecorators.map<Int, ArrayList<CalendarDay>, DayViewDecorator> { EventDotDecorator(it.value, it.key, ThemeUtils.getDefaultAccentColor(activity)) }
                        .plus(PastDayDisabler())
                        .plus(TodayDecorator(activity))
        )
    }

    /** Keeps the selected calendar day in sync with the topmost visible post. */
    class ScrollListener(schedule: Schedule) : RecyclerView.OnScrollListener() {
        /**
         * A weak reference, so the listener does not keep the fragment reachable by itself.
         */
        val scheduleRef = WeakReference(schedule)

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            val schedule = scheduleRef.get() ?: return
            // Uses the first fully visible row, or else the first partly visible one, converted
            // from adapter position to item index.
            val firstCompletelyVisible = schedule.firstCompletelyVisiblePosition
            val position = if (firstCompletelyVisible > -1) {
                schedule.toItemPosition(firstCompletelyVisible)
            } else {
                val firstVisible = schedule.firstVisiblePosition
                if (firstVisible > -1) schedule.toItemPosition(firstVisible) else firstVisible
            }

            // Skips unchanged selections and positions outside items, such as the -1 returned when
            // no row is visible.
            if (position != schedule.selectedPosition && -1 < position && position < schedule.items.size) {
                schedule.calendar?.let { view ->
                    val selected = view.selectedDates.firstOrNull()
                    val day = CalendarDay.from(schedule.items[position].times.last().toLocalDate())

                    // The calendar is only moved when the day differs, and setCurrentDate pages it
                    // to that day's week or month.
                    if (selected != day) {
                        view.setSelectedDate(day)
                        view.setCurrentDate(day.date)
                    }

                    // Updated even when the day is already selected, for example when scrolling
                    // between two rows on the same day.
                    schedule.selectedPosition = position
                }
            }
        }
    }

    /**
     * The circle drawable is colored once, using iconActive and the theme's window background,
     * with R.color.background passed as getThemeColor's default.
     */
    class TodayDecorator(activity: FragmentActivity?) : DayViewDecorator {
        val today: CalendarDay = CalendarDay.today()
        val drawable: Drawable = getDrawable(R.drawable.solid_circle, activity)

        init {
            drawable.applyColors(
                    getColor(R.color.iconActive, activity),
                    getThemeColor(activity, android.R.attr.windowBackground, getColor(R.color.background, activity)),
                    true
            )
        }

        override fun decorate(view: DayViewFacade) {
            view.setBackgroundDrawable(drawable)
        }

        /**
         * today is fixed when the decorator is created; updateCalendarDecorations creates fresh
         * ones each time it runs.
         */
        override fun shouldDecorate(day: CalendarDay) = day == today
    }

    /**
     * Disables days before today; today itself stays selectable.
     */
    class PastDayDisabler : DayViewDecorator {
        val today: CalendarDay = CalendarDay.today()

        override fun decorate(view: DayViewFacade) {
            view.setDaysDisabled(true)
        }

        override fun shouldDecorate(day: CalendarDay) = day.date.isBefore(today.date)
    }

    /**
     * One instance per dot count, covering every day that has exactly that many rows.
     */
    class EventDotDecorator(val days: List<CalendarDay>, val count: Int, val color: Int) : DayViewDecorator {
        override fun decorate(view: DayViewFacade) {
            view.addSpan(EventDotsSpan(count, color))
        }

        override fun shouldDecorate(day: CalendarDay) = days.contains(day)
    }

    /** Draws [count] dots in a row below the day number. */
    class EventDotsSpan(val count: Int, val color: Int) : LineBackgroundSpan {
        /**
         * Dot radius of 2 dp; the dot centers are 2.5 radii apart.
         */
        val radius = ThemeUtils.dpToPx(2f)

        override fun drawBackground(
                canvas: Canvas, paint: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
                text: CharSequence, start: Int, end: Int, lineNumber: Int
        ) {
            for (i in 0 until count) {
                val oldColor = paint.color
                paint.color = color
                val centerX = ((left + right) / 2).toFloat()
                // Spreads the dots evenly around the middle of the cell. For example, count 3
                // gives offsets 1, 0 and -1, so the dots sit at center minus 2.5r, center and
                // center plus 2.5r; count 2 gives plus or minus 1.25r.
                val offset = (count - 1) / 2f - i
                // The dots are drawn one radius below the bottom of the line, just under the day
                // number.
                canvas.drawCircle(centerX - offset * radius * 5 / 2, bottom + radius, radius, paint)
                // The paint color is restored after each dot so the day text keeps its own color.
                paint.color = oldColor
            }
        }
    }

    companion object {
        /**
         * Request code used to start UnlockSchedulerActivity for a result.
         */
        private const val REQUEST_UPGRADE = 6003

        /**
         * Returns the first cached post equal to the given one, or the given post itself when
         * there is no cache or no match.
         */
        @JvmStatic
        fun findCachedPost(post: ScheduledPost) = Cache.scheduledPostResults?.firstOrNull { it == post } ?: post

        /**
         * Uses the device's default time zone, so the same instant can map to different days on
         * devices in different zones.
         */
        @JvmStatic
        fun Date.toLocalDate(): LocalDate = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate()
    }

}
