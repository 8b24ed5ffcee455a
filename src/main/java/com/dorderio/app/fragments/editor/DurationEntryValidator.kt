/*
 * Parses typed duration text and, when it is valid, stores it on the part, refreshes its list row
 * and posts the update to the project.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.VideoPart
import com.dorderio.certificates.R
import com.dorderio.core.util.parseInteger

internal class DurationEntryValidator(
    private val part: VideoPart,
    private val parts: VideoParts
) : (String) -> Int? {
    override fun invoke(input: String): Int? {
        val num = input.parseInteger()?.toLong()

        // Null means accepted and an Int is an error string resource; for example, "1500" sets
        // durationMs to 1500.
        return if (num != null) {
            part.durationMs = num
            parts.notifyItemChanged(part)
            part.postUpdate(parts.project, false)
            null // no error
        } else {
            R.string.must_not_be_empty
        }
    }
}
