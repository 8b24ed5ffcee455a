/*
 * Shows PDF import only when PDF is enabled and not restricted.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.isPdfEnabled
import com.dorderio.app.utilities.isPdfRestricted

object PdfVisible : () -> Boolean {
    override fun invoke(): Boolean = isPdfEnabled && !isPdfRestricted
}
