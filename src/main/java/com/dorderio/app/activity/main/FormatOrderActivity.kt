package com.dorderio.app.activity.main

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity

/**
 * Hosts [Screen.FORMAT_ORDER], where the formats of the create tab are sorted and hidden; the
 * screen sets RESULT_OK once the order changed, and the create tab reloads then.
 */
class FormatOrderActivity : ContainerActivity() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.choose_your_formats)

        // The screen opens only on a first start with none shown, so recreation does not stack a
        // second copy.
        if (savedInstanceState == null && currentScreen == null)
            openScreen(this, Screen.FORMAT_ORDER)
    }
}
