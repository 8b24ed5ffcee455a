/*
 * Hosts ScreenFragment screens in one container whose layout is chosen by toolbarMode, and tracks
 * the shown screen in currentScreen. show sets it before delegating, onBackStackChanged recomputes
 * it from the fragment manager, and onCreate either restores it after recreation or opens the
 * screen indexed by the launching intent. The companion's openFragment animates only when a screen
 * is already present.
 */
package com.dorderio.core.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.Screen
import com.dorderio.certificates.R
import com.dorderio.core.base.Config
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.getLastScreen
import ui.isActive

@SuppressLint("Registered")
open class ContainerActivity : ToolbarActivity() {

    enum class ToolbarMode {
        NO_TOOLBAR, TOOLBAR, TRANSPARENT_TOOLBAR, SCROLLING_TOOLBAR
    }

    /**
     * Subclasses override this to pick one of the four container layouts.
     */
    open val toolbarMode: ToolbarMode
        get() = ToolbarMode.TOOLBAR

    override fun getLayoutRes(): Int = when (toolbarMode) {
            ToolbarMode.NO_TOOLBAR -> R.layout.activity_container_no_toolbar
            ToolbarMode.TOOLBAR -> R.layout.activity_container_toolbar
            ToolbarMode.TRANSPARENT_TOOLBAR -> R.layout.activity_container_transparent_toolbar
            ToolbarMode.SCROLLING_TOOLBAR -> R.layout.activity_container_scrolling_toolbar
        }

    @JvmField
    var currentScreen: ScreenFragment? = null

    final override fun getCurrentScreen(): ScreenFragment? = currentScreen

    final override fun show(container: Int, screen: ScreenFragment, transition: Transition?, addToBackStack: Boolean, append: Boolean, isScreen: Boolean) {
        // Assigned before delegating, so getCurrentScreen already returns the new screen while
        // super.show runs.
        currentScreen = screen

        super.show(container, screen, transition, addToBackStack, append, isScreen)
    }

    override fun onBackStackChanged() {
        // Recomputed after every back stack change using the isActive filter; it is null when no
        // screen matches.
        currentScreen = supportFragmentManager.getLastScreen { it.isActive }
        super.onBackStackChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is replaced only by non-null, non-empty text.
        text?.let {
            if (it.isNotEmpty())
                title = text
        }

        // On recreation the fragment manager restores the fragments itself, so only the field is
        // rebuilt and no second copy of the screen is opened.
        if (savedInstanceState != null) {
            currentScreen = supportFragmentManager.getLastScreen(null)
        } else {
            // The extra is an index into Config.screens; a missing extra (-1) or an
            // out-of-range index opens nothing.
            val screen = intent.getIntExtra("extra_screen", -1).let { index ->
                if (index in 0 until Config.screens.size) Config.screens[index] else null
            }

            if (screen != null) {
                screen.create().apply {
                    if (intent.hasExtra("item"))
                        arguments = intent.getBundleExtra("item")
                }.also {
                    // On a fresh start currentScreen is normally still null here, so the first
                    // screen opens without a transition.
                    openFragment(this, it)
                }
            }
        }
    }

    /** Shows [fragment] in the container (animated unless it is the first one). */
    fun openFragment(fragment: ScreenFragment) = openFragment(this, fragment)

    companion object {
        @JvmStatic
        fun openScreen(activity: ContainerActivity, screen: Screen) {
            openFragment(activity, screen.create())
        }

        @JvmStatic
        fun openFragment(activity: ContainerActivity, fragment: ScreenFragment) {
            // First screen: currentScreen null gives transition null and false; later screens get
            // Transition.OPEN and true.
            val animate = activity.currentScreen != null
            val transition = if (animate) Transition.OPEN else null
            activity.showFragment(fragment, R.id.container, transition, animate)
        }
    }
}
