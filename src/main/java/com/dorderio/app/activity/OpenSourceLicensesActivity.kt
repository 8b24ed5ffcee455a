/*
 * Opens the open-source licenses screen in a container, titled from the intent and given all
 * intent extras as fragment arguments.
 */
package com.dorderio.app.activity

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment

class OpenSourceLicensesActivity : ContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = intent.getStringExtra("ABOUT_LIBRARIES_TITLE")

        val f: ScreenFragment = Screen.OPEN_SOURCE_LICENSES.create()
        f.arguments = intent.extras
        openFragment(f)
    }
}
