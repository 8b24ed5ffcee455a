/*
 * Opens the bubble game in a ContainerActivity from an extra_screen intent, with a backend using
 * fresh config that is created per test instance and stopped after each test. After the main
 * looper idles, the game's container must hold ten bubbles. Starting the game and advancing the
 * looper's clock by six seconds lets the target light up. Clicking that bubble must then store a
 * non-negative time under prefsKeyTimeForBubbles10.
 */
package com.dorderio.app.jobs

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.BubbleGame
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BackendServer
import java.time.Duration

/** The bubble game (shown while a PDF imports): tapping the highlighted bubble records the time for that many bubbles. */
@RunWith(RobolectricTestRunner::class)
class BubbleGameJobTest {
    private val server: BackendServer = JobSupport.startBackend(freshConfig = true)

    @After fun stop() = server.stop()

    @Test
    fun hittingTheHighlightedBubbleRecordsATime() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ContainerActivity::class.java).putExtra("extra_screen", Screen.BUBBLE_GAME.ordinal)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().visible().get()
        // Idling the main looper runs the posted fragment work, so BubbleGame is attached before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val game = activity.supportFragmentManager.fragments.first { it is BubbleGame } as BubbleGame
        val bubbles = game.requireView().findViewById<FrameLayout>(R.id.container)
        assertEquals(10, bubbles.childCount)

        game.startGame()
        // The target lights up 2 to 5 seconds after the round starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // selectedIndex must be non-negative before it is used as a child index. A negative value
        // means no target lit up within the six seconds.
        assertTrue(game.selectedIndex >= 0)
        bubbles.getChildAt(game.selectedIndex).performClick()

        // The default of -1 makes a missing key fail the check.
        assertTrue(getPreferences().getLong("prefsKeyTimeForBubbles10", -1) >= 0)
    }
}
