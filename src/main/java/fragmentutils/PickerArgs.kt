package fragmentutils

import androidx.fragment.app.Fragment
import app.search.FragmentUtils

/** The mime type a file picker screen offers. */
var Fragment.fileType: String?
    get() = FragmentUtils.getStringArg(this)
    set(value) {
        // Shares the string argument that putStringArgument writes for other screens, such as
        // putArgText.
        FragmentUtils.putStringArgument(this, value)
    }

/** The title a picker dialog shows. */
var Fragment.dialogTitle: String?
    get() = FragmentUtils.getTitle(this)
    set(value) {
        FragmentUtils.setTitle(this, value)
    }

/** The request a picker's result answers; the requester compares it with the result event. */
var Fragment.requestCode: Int
    get() = arguments?.getLong("argRequestId")?.toInt() ?: 0
    set(value) {
        // The getter reads this back as the long "argRequestId" narrowed to Int, or 0 when it is
        // absent.
        FragmentUtils.setRequestCode(this, value)
    }
