/*
 * Shows the schedule-post screen with an upgrade button and a description that changes when
 * PINTEREST is available, and hands back the result of the activity started under request code
 * 1122.
 */
package com.dorderio.app.activity

import android.content.Intent
import android.os.Bundle
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.test.myPosts
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import kotlinx.android.synthetic.main.activity_unlock_scheduler.*

class UnlockSchedulerActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_unlock_scheduler

    companion object {
        const val NO_REQUEST = 0
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // That result code becomes this activity's own result and the activity closes; other
        // request codes are handled only by the superclass.
        if (requestCode == 1122) {
            setResult(resultCode)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.schedule_post)
    }

    override fun onRestoreState(savedInstanceState: Bundle?) {
        myPosts.button.startAFreeTrial.set(bUpgrade)

        if (App.PINTEREST.isAvailable())
            tvDescription.setText(R.string.schedule_your_designs_to_appear_on_facebook_pinterest_etc)

        bUpgrade.setOnClickListener(ActivityClickListener2(this, 4))
    }
}
