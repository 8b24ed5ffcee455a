package app.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.FixedRecyclerView
import com.dorderio.core.util.Logger2
import app.resource.ColorIds
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileSource
import com.dorderio.app.utilities.requestFile
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.util.contentPickerIntent
import fragmentutils.requestCode

/**
 * Dialog listing the file sources whose app is available, each item launching a pick-file intent
 * for the MIME type passed in the arguments.
 */
class FilePickerFragment : DialogOptionsFragment<FileSource>() {

    override val screenName = "File Picker"

    override val dialogTitle: CharSequence? get() = FragmentUtils.getTitle(this)

    override val cache get() = FileSource.values().filter { it.app.isAvailableFor(context) }

    /**
     * Only [FileSource.DOCUMENTS] gets a tinted icon.
     */
    override fun getItemIconRes(item: FileSource) = if (item == FileSource.DOCUMENTS) ColorIds.iconActive else 0

    private lateinit var mimeType: String
    private var mimeTypes: Array<String>? = null
    private var index = 0

    override fun onItemClick(position: Int, v: View) {
        val source = items[position]

        // With extra MIME types, pick any file and narrow the choice down through the intent extra
        val intent = mimeTypes?.let {
            // The extra type list carries the requested type appended to the given extra types.
            contentPickerIntent("*/*", false).putExtra("android.intent.extra.MIME_TYPES", it + mimeType)
        } ?: contentPickerIntent(mimeType, !mimeType.contains("image"))

        // OneDrive and Dropbox get the intent pinned to their own package, so the chooser is
        // skipped and that app handles the pick.
        if (source == FileSource.ONEDRIVE)
            intent.`package` = source.app.packageName
        else if (source == FileSource.DROPBOX)
            intent.`package` = source.app.packageName

        requestFile(intent, position, false)
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        Logger2.applyPadding(ThemeUtils.dpToPx(8), recyclerView as FixedRecyclerView)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick or a result without data posts nothing, and the dialog is dismissed
        // either way.
        val uri = data?.takeIf { resultCode == Activity.RESULT_OK }?.data
        if (uri != null) {
            // The request code from the arguments is echoed back so the receiver can tell that the
            // file is for it.
            Event("cmdFileSelected", arg = index, obj = uri).post(0L)
        }

        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The string argument is required, and a missing one throws here when the fragment is
        // created.
        mimeType = FragmentUtils.getStringArg(this)!!
        mimeTypes = arguments?.getStringArray("android.intent.extra.MIME_TYPES")
        // The opener's request code (argRequestId) is echoed back with the file; 0 without one.
        index = requestCode
    }
}
