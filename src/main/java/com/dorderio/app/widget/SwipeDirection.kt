/*
 * Setting for SwitchableViewPager choosing which horizontal finger moves it refuses.
 */
package com.dorderio.app.widget

enum class SwipeDirection {
    BOTH,
    LEFT,
    RIGHT,
    NONE
}
