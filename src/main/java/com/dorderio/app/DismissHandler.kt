/*
 * A dialog dismiss listener whose casts depend on kind: with 0, payload must be a Call and target
 * an ImageOverlayRedirectActivity, which cancels and finishes; any other kind expects a BooleanRef
 * and a SignIn.
 */
package com.dorderio.app

import android.content.DialogInterface
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.signOut
import kotlin.jvm.internal.Ref
import okhttp3.Call

class DismissHandler(private val payload: Any?, private val target: Any?, private val kind: Int): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) { when (kind) {
        0 -> (payload as Call).run {
            (target as ImageOverlayRedirectActivity).run { cancel(); finish() }
        }
        else -> (payload as Ref.BooleanRef).run { if (!element) (target as SignIn).run { activity.signOut(LogOutFlow.LOGIN_CANCEL) } }
    } }
}
