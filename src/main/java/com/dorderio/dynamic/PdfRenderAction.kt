/*
 * A callable taking a Pager that does nothing when invoked.
 */
package com.dorderio.dynamic

import com.dorderio.core.base.Pager

object PdfRenderAction : (Pager) -> Unit {
    override fun invoke(pager: Pager) { }
}
