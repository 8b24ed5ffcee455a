/*
 * Lets the user view, add, edit and delete up to 20 scheduled posting times, listing only those
 * not yet past. The full set lives in times, restored in onCreate from saved state or arguments
 * and saved again in onSaveInstanceState; the list rows are the future subset of those same
 * Calendar objects. Tapping the add button or a future row opens a date-time picker whose results
 * come back through onDateSet and onTimeSet, which check the pick against neighbouring times with
 * validateTime before editing in place or inserting. Accepted adds and edits, and deletes, post an
 * Event carrying the index in times.
 */
package com.dorderio.app.widget

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.dorderio.core.util.withArgs
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.test.scheduler
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.showFragmentToast
import app.search.FragmentUtils
import com.dorderio.core.util.getToolbarActivity
import helpers.hasView
import app.model.ScheduledPost
import app.resources.ViewIds
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getQuantityString
import java.util.Calendar
import java.util.concurrent.TimeUnit
import org.threeten.bp.LocalDate

class ScheduledTimes : RecyclerScreenFragment<Calendar>(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    companion object {}

    override val screen = Screen.SCHEDULED_TIMES

    /**
     * Every known time, including past ones; cache shows only the later ones, so adapter positions
     * and indexes here can differ.
     */
    private val times = ArrayList<Calendar>()
    /**
     * Count given to the plural label on each row, taken from FragmentUtils.index in onCreate.
     */
    private var postCount = 1

    var date: LocalDate? = null
    var selectedCalendar: Calendar? = null
    /**
     * Adapter position of the row being edited, or -1 when the picker was opened to add a new
     * time.
     */
    override var selectedPosition = -1
    /**
     * Time of the edited row before the picker changed it, put back when the new time fails
     * validation.
     */
    private var previousSelectedTime = 0L

    override val cache: List<Calendar>
        get() {
            // Each entry is passed through roundUpToTenMinutes on a copy, so times itself is
            // unchanged, and it stays listed while that adjusted value is after now.
            val now = Calendar.getInstance()

            return times.filter {
                Calendar.getInstance().apply {
                    time = it.time

                    ScheduledPost.ScheduleTimes.roundUpToTenMinutes(this)
                }.after(now)
            }
        }

    /**
     * The add button is refreshed because the new count may have reached the limit.
     */
    override fun addItems(items: Collection<Calendar>?) {
        super.addItems(items)

        updateAddVisibility()
    }

    override val isPageLoading get() = false

    override val isLoadMoreEnabled get() = false

    override fun onItemClick(position: Int, v: View) {
        selectedCalendar = items[position]

        // Past rows open no picker; the picker starts at the row's time, can't go before now and
        // reaches at most two months ahead, matching the upper bound in validateTime.
        if (selectedCalendar!!.after(Calendar.getInstance())) {
            selectedPosition = position
            previousSelectedTime = selectedCalendar!!.timeInMillis
            getToolbarActivity()?.showDialogFragment(DialogScreen.DATE_TIME_PICKER.create().apply {
                withArgs(
                    "argDateTime" to selectedCalendar!!.timeInMillis,
                    "argMinDateTime" to System.currentTimeMillis(),
                    "argMaxDateTime" to Calendar.getInstance().apply {
                        add(Calendar.MONTH, 2)
                    }.timeInMillis
                )
            }, false)
        }
    }

    override fun getLayoutRes(position: Int) = R.layout.item_scheduled_time

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        scheduler.timeList.set(recyclerView)
        scheduler.button.addDayAndHour.set(view?.findViewById<View>(ViewIds.bAdd))
        view?.findViewById<RelativeLayout>(ViewIds.bAdd)!!.setOnClickListener {
            // A new time is picked with no list position selected, so onTimeSet adds it
            selectedPosition = -1
            selectedCalendar = Calendar.getInstance()
            getToolbarActivity()?.showDialogFragment(DialogScreen.DATE_TIME_PICKER.create().apply {
                withArgs(
                    "argDateTime" to selectedCalendar!!.timeInMillis,
                    "argMinDateTime" to System.currentTimeMillis(),
                    "argMaxDateTime" to Calendar.getInstance().apply {
                        add(Calendar.MONTH, 2)
                    }.timeInMillis
                )
            }, false)
        }
    }

    override fun add(position: Int, item: Calendar) = throw NullPointerException()

    /**
     * The add button and layout are refreshed only when a row was really removed and the view
     * still exists.
     */
    override fun remove(index: Int): Calendar? {
        val time = super.remove(index)

        if (time != null && hasView()) {
            updateAddVisibility()
            recyclerView.requestLayout()
        }

        return time
    }

    private fun updateAddVisibility() {
        view?.let {
            // The add button disappears once 20 rows are shown and comes back when one is removed.
            it.findViewById<View>(ViewIds.bAdd)?.visibility = if (items.size < 20) View.VISIBLE else View.GONE
        }
    }

    override fun createViewHolder(vh: Int, v: View) = ViewHolder(v)

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        private val labelText = v.findViewById<TextView>(R.id.tvLabel)
        private val timeText = v.findViewById<TextView>(R.id.tvTime)
        private val deleteButton = v.findViewById<View>(R.id.bDelete)

        init {
            scheduler.cell.delete.set(deleteButton)

            // The entry is found in times by identity, since past entries in times are filtered
            // out of itemList and adapter indexes can differ.
            setOnItemClickListener(deleteButton) { i ->
                val timeIndex = times.indexOfFirst { it === items[i] }
                times.removeAt(timeIndex)
                remove(i)?.let {
                    // The event carries the index in times, not the adapter position.
                    Event("cmdScheduledTimeRemoved", index = timeIndex, obj = it).post(0L)
                }
            }
        }

        override fun bind(position: Int, item: Calendar) {
            labelText.text = getQuantityString(R.plurals.p_your_posts_will_be_sent_on, postCount)
            timeText.text = ScheduledPost.ScheduleTimes.formatTimeRange(item.time, true)
            // Past rows keep their space but hide the delete button, so only future times can be
            // removed.
            deleteButton.visibility = if (item.after(Calendar.getInstance())) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun getLayoutId() = R.layout.fragment_scheduled_times

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        postCount = FragmentUtils.index(this)
        date = (arguments?.getSerializable("DATE") as? LocalDate)
        ((savedInstanceState ?: arguments)?.getStringArray("TIMES"))?.forEach {
            times.add(Calendar.getInstance().apply {
                time = DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.parse(it)!!
            })
        }
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        selectedCalendar?.let {
            // Only the date part changes here; validation runs without toasts, and on failure
            // validateTime puts the calendar back.
            it.set(year, month, dayOfMonth)

            if (validateTime(it, false) && selectedPosition > -1)
                scrollToDataItem(selectedPosition)
        }
    }

    override fun refresh() { }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArray("TIMES", times.map { DateSerialization.DATE_WITH_TIMEZONE_AND_MILLIS.format(it.time) }.toTypedArray())
    }

    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        // For an edit, the Calendar came from items, which cache fills with the objects in times,
        // so setting its fields changes the stored time directly and indexOf finds it for the
        // event.
        selectedCalendar?.let { selectedDate ->
            selectedDate.set(Calendar.HOUR_OF_DAY, hour)
            selectedDate.set(Calendar.MINUTE, minute)

            if (validateTime(selectedDate, true)) {
                if (selectedPosition > -1) {
                    scrollToDataItem(selectedPosition)

                    Event("cmdScheduledTimeEdited", index = times.indexOf(selectedDate), obj = selectedDate).post(0L)
                } else {
                    // Inserted before the first later row, or at the end, keeping time order; rows
                    // 9:00 and 13:00 plus a new 11:00 puts it at index 1.
                    super.add(items.indexOfFirst { it.after(selectedDate) }.takeIf { it > -1 } ?: items.size, selectedDate)
                    if (hasView()) {
                        updateAddVisibility()
                        recyclerView.requestLayout()
                    }

                    times.add(times.indexOfFirst { it.after(selectedDate) }.takeIf { it > -1 } ?: times.size, selectedDate)
                    // After the insert, the first later entry sits one past the new one, so
                    // subtracting 1 gives the new index; with none later, the new entry is last.
                    // E.g. [9:00, 13:00] plus 11:00 gives [9:00, 11:00, 13:00], first later at 2,
                    // index 1.
                    Event("cmdScheduledTimeAdded", index = times.indexOfFirst { it.after(selectedDate) }.takeIf { it > -1 }?.minus(1) ?: (times.size - 1), obj = selectedDate).post(0L)
                }
            } else if (selectedPosition > -1) {
                // A rejected edit restores the time the row had when tapped, undoing the date step
                // too.
                selectedDate.timeInMillis = previousSelectedTime
            }
        }
    }

    /**
     * Requires selectedDate to fall about two hours, after ten-minute rounding, past the last
     * earlier entry in times and before the first later one; with no earlier entry it must not be
     * before now (plus 20 minutes without premium), and with no later one it must be before two
     * months from now. The scan picks the nearest neighbours only while times is in order.
     * changeTime only controls the toasts. E.g. an earlier entry at 9:00 gives a minimum of 11:00,
     * so 10:30 fails. On failure selectedDate ends at its rounded value and false is returned.
     */
    private fun validateTime(selectedDate: Calendar, changeTime: Boolean): Boolean {
        // True when an earlier entry set minDate, so the toast says 120 minutes instead of 20.
        var selectionPreviousDay = false

        ScheduledPost.ScheduleTimes.roundDownToTenMinutes(selectedDate)
        // Kept after rounding so any hour and minute changes below can be undone.
        val originalTime = selectedDate.timeInMillis
        val previousScheduledTimeForSelectedDay = times.lastOrNull { it.before(selectedDate) }
        val minDate = Calendar.getInstance().apply {
            if (previousScheduledTimeForSelectedDay != null) {
                selectionPreviousDay = true
                timeInMillis = previousScheduledTimeForSelectedDay.timeInMillis
                add(Calendar.HOUR_OF_DAY, 2)
                ScheduledPost.ScheduleTimes.roundDownToTenMinutes(this)
            } else {
                if (!isPremium)
                    add(Calendar.MINUTE, 20)

                ScheduledPost.ScheduleTimes.roundUpToTenMinutes(this)
            }
        }

        val nextScheduledTimeForSelectedDay = times.firstOrNull { it.after(selectedDate) }
        val maxDate = Calendar.getInstance().apply {
            if (nextScheduledTimeForSelectedDay != null) {
                timeInMillis = nextScheduledTimeForSelectedDay.timeInMillis
                add(Calendar.HOUR_OF_DAY, -2)
                ScheduledPost.ScheduleTimes.roundUpToTenMinutes(this)
            } else {
                add(Calendar.MONTH, 2)
                ScheduledPost.ScheduleTimes.roundDownToTenMinutes(this)
            }
        }

        var timeChanged = false

        if (selectedDate.before(minDate)) {
            selectedDate.set(Calendar.HOUR_OF_DAY, minDate.get(Calendar.HOUR_OF_DAY))
            selectedDate.set(Calendar.MINUTE, minDate.get(Calendar.MINUTE))

            ScheduledPost.ScheduleTimes.roundUpToTenMinutes(selectedDate)

            if (changeTime)
                showFragmentToast(getQuantityString(R.plurals.p_please_select_a_time_at_least_d_minutes_from_now, if (selectionPreviousDay) TimeUnit.HOURS.toMinutes(2).toInt() else 20))

            timeChanged = true
        }

        // A time equal to maxDate fails too, as the bound is exclusive.
        if (!selectedDate.before(maxDate)) {
            selectedDate.set(Calendar.HOUR_OF_DAY, maxDate.get(Calendar.HOUR_OF_DAY))
            selectedDate.set(Calendar.MINUTE, maxDate.get(Calendar.MINUTE))

            timeChanged = true

            // A later neighbour gives the two-hour message; otherwise the limit hit was the
            // two-month horizon.
            if (changeTime && nextScheduledTimeForSelectedDay != null)
                showFragmentToast(getQuantityString(R.plurals.p_please_select_a_time_at_least_d_minutes_from_now, TimeUnit.HOURS.toMinutes(2).toInt()))
            else if (changeTime)
                showFragmentToast(formatString(R.string.cannot_schedule_more_than_d_months_in_the_future, 2))
        }

        if (timeChanged) {
            selectedDate.timeInMillis = originalTime

            return false
        }

        return true
    }
}
