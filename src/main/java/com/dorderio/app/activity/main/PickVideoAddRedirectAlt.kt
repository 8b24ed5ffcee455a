/*
 * When the dialog is dismissed, this sets callSuperOnDismiss to false. It then opens
 * ADD_VIDEO?type=ADD in the Pro app when installed, otherwise in the regular app, provided the
 * editor resolves to an activity.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.launchApp
import com.dorderio.core.util.enumName
import kotlin.jvm.internal.Ref
import app.util.ThemeUtils

internal class PickVideoAddRedirectAlt(private val editor: DesignEditorActivity, private val callSuperOnDismiss: Ref.BooleanRef) : (DialogInterface) -> Unit {
    override fun invoke(ignore: DialogInterface) {
        callSuperOnDismiss.element = false
        ThemeUtils.getActivity(editor)?.launchApp(if (App.DORDERIO_PRO.isInstalled(editor)) App.DORDERIO_PRO else App.DORDERIO, RedirectTarget.ADD_VIDEO.enumName() + "?type=ADD", true)
    }
}
