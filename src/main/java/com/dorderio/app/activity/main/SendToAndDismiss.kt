/*
 * Dialog action that sets the shared size-override flag before triggering sendTo's click handler,
 * so the handler sees the flag already set. It then dismisses the bottom sheet.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.widget.TextView
import com.dorderio.core.util.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class SendToAndDismiss(private val overrideSize: Ref.BooleanRef, private val sendTo: TextView, private val bottomSheetDialog: BottomSheetDialog) : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) {
        overrideSize.element = true
        sendTo.callOnClick()
        bottomSheetDialog.dismissSafely()
    }
}
