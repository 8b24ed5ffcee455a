package com.dorderio.core.util

/** What the user did with a showcase (tap target) bubble. */
enum class TapTargetAction {
    CLICK,
    LONG_CLICK,
    OUTER_CIRCLE_CLICK,
    CANCEL,
    DISMISSED
}
