/*
 * Hosts the page-order fragment in a full-screen container without navigation, titled after the
 * project passed in the intent. The fragment gets the intent's extras unchanged and is created
 * only on a fresh start, and the options menu hands its fullscreen item to the pageOrder helper.
 */
package com.dorderio.app.activity.main

import android.os.Bundle
import android.view.Menu
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.test.pageOrder
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.getFromBundle

class PageOrderActivity : ContainerActivity() {
    override fun shouldShowNavigation(): Boolean = false
    override fun getMenuRes(): Int = R.menu.fullscreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger2.log("PageOrder onCreate")

        // Missing extras or a missing project leave the title null.
        val project: Project? = intent.extras?.getFromBundle("argProject", ProjectTypeToken())

        setTitle(project?.title)

        appBarLayout?.let { ThemeUtils.applyInsetPadding(it, true) }

        if (savedInstanceState == null) {
            val fragment = Screen.PAGE_ORDER.create()
            fragment.arguments = intent.extras
            openFragment(fragment)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)
        // Registered after the parent builds the menu, so the item can be found when it is looked
        // up.
        pageOrder.button.fullscreen.set(menu.findItem(R.id.fullscreen))
        return result
    }
}
