/*
 * Full-screen container that hosts a single web screen under a transparent toolbar with a fixed
 * toolbar color. On create it clears the title and applies inset padding to the app bar, or to the
 * toolbar when there is no app bar.
 */
package com.dorderio.app.activity

import android.os.Bundle
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.core.activity.ContainerActivity

open class WebContainerActivity : ContainerActivity() {
    final override fun getToolbarColor() = 0xFF000000.toInt()
    final override val toolbarMode = ContainerActivity.ToolbarMode.TRANSPARENT_TOOLBAR

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(null)

        (appBarLayout ?: toolbar)?.let { ThemeUtils.applyInsetPadding(it, true) }

        // The fragment is added only on first creation, so recreation keeps the restored fragment
        // rather than stacking a second one.
        if (savedInstanceState == null)
            openFragment(Screen.WEB.create().apply {
                FragmentUtils.setArgs(this, text)
            })
    }
}
