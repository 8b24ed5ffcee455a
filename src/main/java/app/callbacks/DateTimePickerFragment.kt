/*
 * Dialog fragment that picks a date and then, optionally, a time. Start, minimum and maximum
 * instants in epoch milliseconds come from the arguments; createDialog seeds and bounds a
 * DatePickerDialog with them. When a date is chosen, onDateSet relays it to the date listener,
 * opens a TimePickerDialog if a time listener exists, then dismisses itself. Both listeners come
 * from the attached context and are dropped on detach.
 */
package app.callbacks

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.DatePicker
import app.search.AppUtils
import com.dorderio.app.utilities.test.popup
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.Logger2
import java.util.Calendar

/**
* Shows a DatePickerDialog and passes the selected date to the attached context's [DatePickerDialog.OnDateSetListener], then shows a TimePickerDialog if the context is also a [TimePickerDialog.OnTimeSetListener].
*/
class DateTimePickerFragment : DialogScreenFragment(), DatePickerDialog.OnDateSetListener {

    var dateSetListener: DatePickerDialog.OnDateSetListener? = null
    var timeSetListener: TimePickerDialog.OnTimeSetListener? = null
    /**
     * Null means the pickers start from the current time.
     */
    var dateTime: Long? = null
    var minDateTime: Long? = null
    var maxDateTime: Long? = null

    override fun onAttachContext(context: Context?) {
        super.onAttachContext(context)
        if (context is DatePickerDialog.OnDateSetListener) dateSetListener = context
        if (context is TimePickerDialog.OnTimeSetListener) timeSetListener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.run {
            // Each key is read only when present, so a missing key leaves its field null rather
            // than 0.
            if (containsKey("argDateTime")) dateTime = getLong("argDateTime")
            if (containsKey("argMinDateTime")) minDateTime = getLong("argMinDateTime")
            if (containsKey("argMaxDateTime")) maxDateTime = getLong("argMaxDateTime")
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Calendar.set replaces only year, month and day, keeping the hour and minute of dateTime
        // or of now; those seed the time picker. Example: dateTime at 14:30, user picks another
        // day, the time picker opens at 14:30.
        dateTime?.let { calendar.timeInMillis = it }
        calendar.set(year, month, dayOfMonth)

        dateSetListener?.onDateSet(view, year, month, dayOfMonth)

        // No time picker appears without an activity or a time listener; its result goes straight
        // to that listener, not back through this fragment.
        activity?.let { activity ->
            timeSetListener?.let { timeSetListener ->
                TimePickerDialog(activity, timeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).also {
                    // Show and styling failures are logged and swallowed, so the fragment still
                    // dismisses.
                    try {
                        it.show()
                        AppUtils.styleDialog(it)
                    } catch (t: Throwable) {
                        Logger2.log(t, 3)
                    }
                    popup.button.ok.set(it.getButton(DialogInterface.BUTTON_POSITIVE))
                    popup.button.cancel.set(it.getButton(DialogInterface.BUTTON_NEGATIVE))
                }
            }
        }

        dismiss()
    }

    override fun onDetach() {
        dateSetListener = null
        timeSetListener = null
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dateTime?.let { outState.putLong("argDateTime", it) }
    }

    override fun onDialogShown(dialog: Dialog) {
        (dialog as? AlertDialog)?.let {
            popup.button.ok.set(it.getButton(DialogInterface.BUTTON_POSITIVE))
            popup.button.cancel.set(it.getButton(DialogInterface.BUTTON_NEGATIVE))
        }
    }

    override fun createDialog(savedInstanceState: Bundle?): Dialog {
        val calendar = Calendar.getInstance()

        dateTime?.let { calendar.timeInMillis = it }

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        return DatePickerDialog(requireActivity(), this, year, month, day).apply {
            minDateTime?.let { datePicker.minDate = it }
            maxDateTime?.let { datePicker.maxDate = it }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override val layoutRes get() = 0
    override val screenName get() = "Date Time Picker"

    override fun initScreen(arguments: Bundle?) {
    }
}
