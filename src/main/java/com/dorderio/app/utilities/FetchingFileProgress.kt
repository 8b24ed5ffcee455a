/*
 * Sets a fragment's progress dialog message to the formatted fetching-file text for the given
 * name; nothing happens when progressDialog is null.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.setProgressMessage
import app.util.ThemeUtils

private object FetchingFileProgress : (ScreenFragment, String) -> Unit {
    override fun invoke(fragment: ScreenFragment, name: String) {
        fragment.progressDialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, name))
    }
}
