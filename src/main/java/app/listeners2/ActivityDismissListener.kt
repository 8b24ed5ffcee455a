/*
 * Acts on dialog dismissal only while the shared boolean ref is still false: index 0 finishes the
 * PDF password screen, and any other index leaves the design editor and may reopen the import
 * screen.
 */
package app.listeners2

import android.content.DialogInterface
import android.content.Intent
import com.dorderio.app.DrawerItem
import com.dorderio.app.LandingActivity
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.utilities.isImportBlocked
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import kotlin.jvm.internal.Ref

/**
 * flagRef is read when the dialog closes, not when this listener is built, so its value at that
 * moment decides the outcome; activity must be the type that index implies, or the cast throws.
 */
class ActivityDismissListener(val flagRef: Ref.BooleanRef, val activity: ToolbarActivity,
                              val index: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        when (index) {
            0 -> {
                if (!flagRef.element)
                    (activity as PdfPasswordActivity).finish()
            }
            else -> {
                if (!flagRef.element) {
                    (activity as DesignEditorActivity).apply {
                        showToastRes(R.string.terms_must_be_accepted_to_proceed)
                        destroyEditor()

                        if (!isImportBlocked)
                            // CLEAR_TASK with NEW_TASK drops the current task, so the landing
                            // screen starts in a fresh one.
                            startActivity(DrawerItem.IMPORT_PDF.asIntent.setClass(this, LandingActivity::class.java)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }
        }
    }
}
