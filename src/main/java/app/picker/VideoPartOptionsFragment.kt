package app.picker

import android.os.Bundle
import android.view.View
import app.billing2.AnalyticsLogger
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.VideoPart
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.enumName
import fragmentutils.requestCode

/**
 * What a video part is made of: a video, an image or GIF, a blank frame, and inside the video
 * editor also a fade. The choice goes to the screen that opened the picker, by its id.
 */
class VideoPartOptionsFragment : DialogOptionsFragment<VideoPart.Type>() {
    override val screenName = "Video Part Options"

    /**
     * Reads the flag onCreate sets, so the title matches the list offered.
     */
    override val dialogTitle: CharSequence?
        get() = getString(if (VideoPart.Type.adding) R.string.add_segment else R.string.create_new)

    /**
     * Three options, or four with FADE while adding inside the editor.
     */
    override val cache: List<VideoPart.Type> get() =
        listOfNotNull(
            VideoPart.Type.VIDEO,
            VideoPart.Type.IMAGE,
            VideoPart.Type.BLANK,
            VideoPart.Type.FADE.takeIf { VideoPart.Type.adding }
        )

    /**
     * adding is shared by every picker, and the most recently created one decides it. It is set
     * before super.onCreate, so anything the base builds then sees the new value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Inside the editor the parts are added to the open project; elsewhere they start one.
        VideoPart.Type.adding = activity is EditorActivity
        super.onCreate(savedInstanceState)
    }

    override fun onItemClick(position: Int, v: View) {
        // items is the list cache supplied, in the same order.
        val option = items[position]

        AnalyticsLogger.logEvent("Selected video part", mapOf("option" to option.enumName))
        // The opener set its hash code as this dialog's id, so only it reacts to the choice.
        Event("cmdExecuteAction", arg = requestCode, obj = option).post(0L)

        // Dismissed only after the event is posted, so the choice is sent even though the dialog
        // closes.
        dismiss()
    }
}
