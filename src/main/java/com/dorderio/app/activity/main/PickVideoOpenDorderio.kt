/*
 * On dismiss, sets the shared callSuperOnDismiss flag to false and opens the app store page for
 * App.DORDERIO's package, if the editor resolves to an activity.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.openAppStore
import kotlin.jvm.internal.Ref
import app.util.ThemeUtils

internal class PickVideoOpenDorderio(private val editor: DesignEditorActivity, private val callSuperOnDismiss: Ref.BooleanRef) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        callSuperOnDismiss.element = false
        ThemeUtils.getActivity(editor)?.openAppStore(App.DORDERIO.packageName)
    }
}
