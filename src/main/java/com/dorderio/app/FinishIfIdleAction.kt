/*
 * Finishes the sign-in screen only when all three hold: it is a guest session, the activity is at
 * least resumed, and the activity is not already finishing.
 */
package com.dorderio.app

import androidx.lifecycle.Lifecycle
import com.dorderio.app.utilities.isGuestSession

private class FinishIfIdleAction(
    private val signIn: SignIn
) : () -> Unit {
    override fun invoke() {
        if (!signIn.activity.isFinishing && isGuestSession() && signIn.activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            signIn.finish()
    }
}
