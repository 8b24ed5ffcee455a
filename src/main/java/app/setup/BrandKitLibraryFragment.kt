/*
 * Shows the brand kit library screen and wires five cards to click listeners, each of which
 * receives this fragment. openScreen builds the fragment for a given screen and passes
 * brandKitContext's ordinal under argBrandKitContext. It then shows that fragment in
 * R.id.container with an open transition and adds it to the back stack. onComplete runs the action
 * it receives straight away.
 */
package app.setup

import android.os.Bundle
import androidx.cardview.widget.CardView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.fragment.Transition
import com.dorderio.core.util.toolbarActivity
import com.dorderio.core.util.withArgs
import app.resources.ViewIds

class BrandKitLibraryFragment : ScreenFragment(), CompletionListener {

    override val screen = Screen.BRAND_KIT_LIBRARY

    /**
     * Fixed to SETUP; only its ordinal reaches opened screens, so reordering the BrandKitContext
     * enum changes the value they receive.
     */
    val brandKitContext = BrandKitContext.SETUP

    override fun getLayoutId() = R.layout.fragment_brand_kit_library

    /**
     * Each call creates a fresh fragment on the back stack, so back returns here; nothing is shown
     * when toolbarActivity is null.
     */
    fun openScreen(screen: Screen) {
        toolbarActivity?.showFragment(
                screen.create().apply {
                    withArgs(
                            "argBrandKitContext" to brandKitContext.ordinal
                    )
                },
                R.id.container,
                transition = Transition.OPEN,
                addToBackStack = true
        )
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // Logos and colors share BrandKitLogosColorsListener, and images and text share
        // BrandKitImagesTextsListener; on each pair the only difference is the second argument, 0
        // or 1.
        requireView().findViewById<CardView>(ViewIds.bAddLogos).apply { setOnClickListener(BrandKitLogosColorsListener(this@BrandKitLibraryFragment, 0)) }
        requireView().findViewById<CardView>(ViewIds.bAddImages).apply { setOnClickListener(BrandKitImagesTextsListener(this@BrandKitLibraryFragment, 0)) }
        // The fonts card uses ViewClickDispatcher with the value 24 instead of one of the brand
        // kit listeners.
        requireView().findViewById<CardView>(ViewIds.bAddFonts).apply { setOnClickListener(ViewClickDispatcher(this@BrandKitLibraryFragment, 24)) }

        requireView().findViewById<CardView>(ViewIds.bAddColors).apply { setOnClickListener(BrandKitLogosColorsListener(this@BrandKitLibraryFragment, 1)) }
        requireView().findViewById<CardView>(ViewIds.bAddText).apply { setOnClickListener(BrandKitImagesTextsListener(this@BrandKitLibraryFragment, 1)) }
    }

    /**
     * The action runs synchronously and is not checked or deferred.
     */
    override fun onComplete(action: () -> Unit) {
        action()
    }
}
