/*
 * Maps each screen transition to the animations of a fragment transaction. OPEN and FADE use the
 * platform's built-in transitions, and the others use custom slide animators. LEFT and RIGHT swap
 * their push and pop animator pairs when the layout is right-to-left.
 */
package com.dorderio.core.fragment

import androidx.fragment.app.FragmentTransaction
import com.dorderio.certificates.R.animator as AnimatorIds
import ui.isRtl

enum class Transition(private val enter: Int, private val exit: Int, private val popEnter: Int, private val popExit: Int) {
    /**
     * These zero animator ids are never read, because applyAnimation handles OPEN and FADE with
     * setTransition.
     */
    OPEN(0, 0, 0, 0),
    FADE(0, 0, 0, 0),
    /**
     * The order is enter, exit, pop enter, pop exit. In a right-to-left layout RIGHT therefore
     * runs slide_in_left, slide_out_right, slide_in_right, slide_out_left, exactly as LEFT does.
     */
    RIGHT(AnimatorIds.slide_in_right, AnimatorIds.slide_out_left, AnimatorIds.slide_in_left, AnimatorIds.slide_out_right),
    LEFT(AnimatorIds.slide_in_left, AnimatorIds.slide_out_right, AnimatorIds.slide_in_right, AnimatorIds.slide_out_left),
    TOP(AnimatorIds.slide_in_top, AnimatorIds.slide_out_bottom, AnimatorIds.slide_in_bottom, AnimatorIds.slide_out_top),
    BOTTOM(AnimatorIds.slide_in_bottom, AnimatorIds.slide_out_top, AnimatorIds.slide_in_top, AnimatorIds.slide_out_bottom);

    fun applyAnimation(transaction: FragmentTransaction) {
        when (this) {
            OPEN -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            FADE -> transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            else -> {
                // Horizontal slides are mirrored for right-to-left layouts
                if ((this != LEFT && this != RIGHT) || !isRtl)
                    transaction.setCustomAnimations(enter, exit, popEnter, popExit)
                else
                    transaction.setCustomAnimations(popEnter, popExit, enter, exit)
            }
        }
    }
}
