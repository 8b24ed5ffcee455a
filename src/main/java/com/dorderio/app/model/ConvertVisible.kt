/*
 * Shows the convert entry only for accounts that are not personal and can convert files.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.canConvertFiles
import com.dorderio.app.utilities.isPersonalAccount

object ConvertVisible : () -> Boolean {
    override fun invoke(): Boolean = !isPersonalAccount && canConvertFiles
}
