/*
 * Tour page that reports the name Intro and the intro tour screen.
 */
package app.listeners3

import com.dorderio.app.Screen
import com.dorderio.core.fragment.TourPage

internal class IntroTourPage : TourPage() {
    override val screenName = "Intro"
    override val screen= Screen.TOUR_INTRO
}
