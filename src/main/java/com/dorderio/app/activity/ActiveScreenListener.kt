/*
 * Moves the brand kit setup forward from the last active fragment, waiting for that screen's
 * completion callback when it is a CompletionListener.
 */
package com.dorderio.app.activity

import com.dorderio.core.util.getLastScreen
import ui.isActive
import app.setup.CompletionListener

class ActiveScreenListener(val activity: SetupBrandKitActivity) : (Map<*, *>) -> Unit {
    override fun invoke(map: Map<*, *>) {
        activity.supportFragmentManager.getLastScreen {
            it.isActive
        }?.let { activeScreen ->
            if ((activeScreen as? CompletionListener)?.also { it.onComplete { SetupBrandKitActivity.advanceStep(activity) } } == null)
                SetupBrandKitActivity.advanceStep(activity)
        }
    }
}
