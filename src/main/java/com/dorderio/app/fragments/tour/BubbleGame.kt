/*
 * Runs a reaction-time game in which the seek bar sets how many bubbles are placed in the
 * container. Each bubble's position comes from CircleLayout.CirclePacker, which reads the placed
 * circles through the circles property backed by bubbles. startGame picks a random bubble and,
 * after a random delay, shows its overlay and stamps startNanos. recordTime turns the elapsed time
 * into microseconds and keeps the best time for each bubble count in preferences under a key built
 * from the count, which refreshTimeLabel reads back.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import app.billing2.AnalyticsLogger
import app.picker.CircleLayout
import app.resources.ViewIds
import app.setup.BubbleClickListener
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.core.util.logError
import com.dorderio.app.Screen
import com.dorderio.app.activity.ActivityClickListener
import com.dorderio.app.utilities.getPreferences
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.doOnLayout
import com.dorderio.core.util.doOnLayoutIf
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.showFragmentToast
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextView
import java.util.Random
import kotlin.math.min

class BubbleGame : ScreenFragment(), SeekBar.OnSeekBarChangeListener, CircleLayout {

    companion object {
        val random = Random()

        /**
         * By default this reads the record for the current bubble count; a stored -1 or no entry
         * yields null, which hides the time. A stored 1234567 µs becomes 1.234567 seconds before
         * formatting.
         */
        fun refreshTimeLabel(
            game: BubbleGame,
            i: Int = (game.getCachedView(ViewIds.sbBubbles) as com.dorderio.core.view.SeekBar).progress,
            s: String? = getPreferences().getLong("prefsKeyTimeForBubbles$i", -1).takeUnless { it < 0L }?.let {
                ThemeUtils.formatNumber(it/1e6)
            }
        ) = game.updateTimeLabel(s, false)
    }

    override val screen = Screen.BUBBLE_GAME

    override fun getLayoutId() = R.layout.fragment_bubble_game

    var startAction: (()->Unit)? = null

    /**
     * Kept in step with the container's children by addBubble and removeBubble, so index i
     * describes child i.
     */
    val bubbles = ArrayList<CircleLayout.Circle>()

    /**
     * Reset to 0 whenever a round is cancelled; set only when the target is highlighted.
     */
    var startNanos = 0L

    /**
     * -1 means no bubble is highlighted.
     */
    var selectedIndex = -1

    override fun onCreateView(savedInstanceState: Bundle?) {
        (getCachedView(ViewIds.bClose) as ImageView).setOnClickListener(ActivityClickListener(this, 17))

        ThemeUtils.setPaddingOnApplyInsets(getCachedView(ViewIds.container) as FrameLayout)
        (getCachedView(ViewIds.container) as FrameLayout).removeAllViews()
        // Bubbles are added only after layout, so the container has been measured when placeCircle
        // receives it.
        doOnLayout(getCachedView(ViewIds.container) as FrameLayout, this) {
            val total = (getCachedView(ViewIds.sbBubbles) as com.dorderio.core.view.SeekBar).progress

            repeat(total) {
                addBubble()
            }
        }

        (getCachedView(ViewIds.sbBubbles) as com.dorderio.core.view.SeekBar).setOnSeekBarChangeListener(this)

        refreshTimeLabel(this)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override val circles get() = bubbles

    override fun onUserVisibilityChanged(visible: Boolean) {
        if (visible)
            startGame()
    }

    override fun findTangents(circleA: CircleLayout.Circle, circleB: CircleLayout.Circle, radius: Double): Pair<CircleLayout.Circle, CircleLayout.Circle> =
        CircleLayout.CirclePacker.tangentPoints(circleA, circleB, radius)

    /**
     * Bubble count changes only when the thumb is released: children are added or removed from the
     * end until they match the progress, and then a new round starts.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        while ((getCachedView(ViewIds.container) as FrameLayout).childCount < seekBar.progress)
            addBubble()

        while ((getCachedView(ViewIds.container) as FrameLayout).childCount > seekBar.progress)
            removeBubble((getCachedView(ViewIds.container) as FrameLayout).childCount - 1)

        startGame()
    }

    /**
     * Runs on every change, so the count and record labels follow the thumb even though the
     * bubbles do not.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        (getCachedView(ViewIds.tvBubbles) as TextView).text = ThemeUtils.formatInt(progress)
        refreshTimeLabel(this)
    }

    fun startGame() {
        // The previous target's overlay is faded out and the timer is cleared before a new target
        // is chosen.
        if (selectedIndex > -1) {
            (getCachedView(ViewIds.container) as FrameLayout?)
                ?.getChildAt(selectedIndex)
                ?.findViewById<View>(R.id.vOverlay)
                ?.animate()
                ?.alpha(0f)

            selectedIndex = -1
            startNanos = 0L
        }

        if ((getCachedView(ViewIds.sbBubbles) as com.dorderio.core.view.SeekBar).progress > 0) {
            if ((getCachedView(ViewIds.container) as FrameLayout).childCount > 0) {
                val nextTarget = random.nextInt((getCachedView(ViewIds.container) as FrameLayout).childCount)

                val init = {
                    selectedIndex = nextTarget
                    (getCachedView(ViewIds.container) as FrameLayout?)
                        ?.getChildAt(nextTarget)
                        ?.findViewById<View>(R.id.vOverlay)
                        ?.alpha = 1f
                    startNanos = System.nanoTime()
                }
                // The delay is 2000 ms plus 0 to 2999 ms, so 2 to just under 5 seconds.
                // startAction records this round's lambda so a later startGame can replace it.
                startAction = init

                // Only highlight the target if no newer round has started in the meantime
                runDelayed(2000L + random.nextInt(3000)) {
                    // Each call creates a new lambda, so the identity check fails for any callback
                    // scheduled before the latest startGame.
                    if (startAction == init)
                        init()
                }
            } else {
                // When no bubbles exist yet, the round is retried on a later layout once the
                // container has children.
                doOnLayoutIf(getCachedView(ViewIds.container) as FrameLayout, this, { childCount > 0 }) {
                    startGame()
                }
            }
        }
    }

    /**
     * Returns null on success; on failure the throwable is logged and returned. The view is
     * removed first, so if bubbles is already empty the view is gone before removeAt(-1) throws.
     */
    fun removeBubble(index: Int) = try {
        (getCachedView(ViewIds.container) as FrameLayout).removeViewAt(index)
        bubbles.removeAt(min(index, bubbles.lastIndex))
        null
    } catch (t: Throwable) {
        t.apply { logError() }
    }

    /**
     * Returns null when the container is not available and Unit once a bubble is added.
     */
    fun addBubble(): Unit? {
        val container = (getCachedView(ViewIds.container) as FrameLayout?) ?: return null

        // The numerator ranges from 1 up to √5 (about 2.236). On a phone in portrait it is divided
        // by 8, giving radii from 0.125 to about 0.28.
        val addedRadius = kotlin.math.sqrt(1 + random.nextDouble() * 4) / when {
            isTablet && isLandscape -> 20
            !isTablet && !isLandscape -> 8
            else -> 14
        }
        val circle = CircleLayout.CirclePacker.placeCircle(
            this,
            container,
            addedRadius
        )

        // The view is inflated without being attached, so its layout params can be set before
        // addView.
        val bubble = container.inflateView(R.layout.item_bubble, false)

        circle.applyLayout(bubble.layoutParams as ViewGroup.MarginLayoutParams)

        bubble.findViewById<View>(R.id.vSelector).layoutParams.apply {
            // The selector is a square whose side is the circle's radius times
            // CircleDefaults.sqrt2, truncated to an Int.
            val d = (circle.radius * CircleLayout.CircleDefaults.sqrt2).toInt()
            height = d
            width = d
        }

        bubble.setOnClickListener(BubbleClickListener(this, container, bubble))

        container.addView(bubble)
        return Unit
    }

    /**
     * With a null s the icon and seconds text are hidden and the help text is shown; hasRecord
     * turns the time orange instead of white.
     */
    fun updateTimeLabel(s: String?, hasRecord: Boolean) {
        (getCachedView(ViewIds.tvTime) as TextView).setTextColor(if (hasRecord) ThemeUtils.getFragmentColor(this, R.color.orange) else Color.WHITE)
        (getCachedView(ViewIds.tvTime) as TextView).text = s
        (getCachedView(ViewIds.ivTime) as ImageView).visibility = if (s != null) View.VISIBLE else View.GONE
        (getCachedView(ViewIds.tvSeconds) as TextView).text = s?.let { ThemeUtils.formatString(R.string.s_seconds, "") }
        (getCachedView(ViewIds.tvHelp) as TextView).visibility = if (s == null) View.VISIBLE else View.GONE
    }

    fun recordTime() {
        val elapsed = System.nanoTime() - startNanos
        // For example, 2,345,678,901 ns becomes 2,345,678 µs, which is shown as 2.345678 seconds.
        val elapsedMicroseconds = elapsed/1000L
        val total = (getCachedView(ViewIds.sbBubbles) as com.dorderio.core.view.SeekBar).progress
        val t = ThemeUtils.formatNumber(elapsedMicroseconds/1e6)

        val prefs = getPreferences()
        val recordAtThisTotal = prefs.getLong("prefsKeyTimeForBubbles$total", -1)

        // This is the first time stored for this bubble count, so it is saved and shown in white,
        // and new_record is logged as "false".
        if (recordAtThisTotal < 0) {
            AnalyticsLogger.logEventWithFlags("Bubble hit", mapOf(
                "total" to total.toString(),
                "seconds" to t,
                "new_record" to "false"
            ))

            showFragmentToast(ThemeUtils.formatString(R.string.s_seconds, t))

            Prefs.putLong(prefs, "prefsKeyTimeForBubbles$total", elapsedMicroseconds)

            refreshTimeLabel(this, total, t)
        } else if (elapsedMicroseconds < recordAtThisTotal) {
            AnalyticsLogger.logEventWithFlags("Bubble hit", mapOf(
                "total" to total.toString(),
                "seconds" to t,
                "new_record" to "true"
            ))

            showFragmentToast(ThemeUtils.getString(R.string.new_record) + "\n" + ThemeUtils.formatString(R.string.s_seconds, t))

            Prefs.putLong(prefs, "prefsKeyTimeForBubbles$total", elapsedMicroseconds)

            updateTimeLabel(t, true)
        } else {
            showFragmentToast(ThemeUtils.formatString(R.string.s_seconds, t))
            (getCachedView(ViewIds.tvTime) as TextView).setTextColor(Color.WHITE)
        }
    }

    // region UI BOILERPLATE

    val cachedViews = mutableMapOf<Int, View>() // Always reference views through the cache, see getCachedView() below!

    fun getCachedView(id: Int): View? =
        cachedViews.getOrPut(id) { view?.findViewById<View>(id) ?: return null }

    override fun clearCache() {
        cachedViews.clear()
    }

    /**
     * The cache is cleared so views from a destroyed hierarchy are not reused.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    // endregion
}
