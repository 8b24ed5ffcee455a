/*
 * Runs on the UI thread after a duplicate is saved. It puts the duplicate's id into the stored
 * project id list right after the original, and inserts the duplicate into the list at the same
 * place.
 */
package com.dorderio.app.activity.main

import android.view.View
import app.listeners3.StringListToken
import app.listeners3.StringListTokenAlt
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.getPrefs
import com.dorderio.core.util.getJson
import com.dorderio.core.util.putJson

internal class DuplicateProjectInsert(val position: Int, val duplicate: VideoProject) : (Projects) -> Unit {
    override fun invoke(p: Projects) {
        p.showProgress(View.GONE)
        val prefs = getPrefs()
        val videoProjectIds = getPrefs().getJson("prefsKeyVideoProjects", StringListToken()).toMutableList()
        with(videoProjectIds) {
            // For position 1 in a list of five ids, the copy goes to index 2. At or past the last
            // index, it is appended.
            if (position < lastIndex)
                add(position + 1, duplicate.id)
            else
                add(duplicate.id)
        }
        prefs.putJson<List<String>>("prefsKeyVideoProjects", videoProjectIds, StringListTokenAlt())
        p.add(position + 1, duplicate)
    }
}
