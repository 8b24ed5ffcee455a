/*
 * Dismiss listener that calls the callback with the BrandKitContext it was built with, but only
 * when the shared flag shows no other handler has reacted.
 */
package app.billing2

import android.content.DialogInterface
import com.dorderio.app.fragments.library.BrandKitContext
import kotlin.jvm.internal.Ref

class BrandKitDismissListener(
    private val reacted: Ref.BooleanRef,
    private val callback: (BrandKitContext) -> Unit,
    private val basedOn: BrandKitContext
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (!reacted.element)
            callback(basedOn)
    }
}
