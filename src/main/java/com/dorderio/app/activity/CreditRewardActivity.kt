/*
 * Hosts the credit reward dialog screen without a toolbar and closes itself when that screen is
 * dismissed.
 */
package com.dorderio.app.activity

import android.content.DialogInterface
import android.os.Bundle
import com.dorderio.app.DialogScreen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.DialogScreenFragment

class CreditRewardActivity : ContainerActivity(), DialogScreenFragment.ScreenDismissListener {
    override val toolbarMode get() = ToolbarMode.NO_TOOLBAR

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Shown only on first creation.
        if (savedInstanceState == null)
            show(DialogScreen.CREDIT_REWARD.create(), false)
    }

    /**
     * Any dismissal, whatever its name, ends the activity.
     */
    override fun onScreenDismissed(name: String, dialog: DialogInterface) {
        finish()
    }
}
