package com.dorderio.app

private class FinishIfIdleAction(
    private val signIn: SignIn
) : () -> Unit {
    override fun invoke() {
        // Finishes only an idle, active guest session that is not already closing.
        if (!signIn.activity.isClosing && signIn.isGuest && !signIn.activity.isLoading() && signIn.activity.isActive())
            signIn.finish()
    }
}
