/*
 * Activity extensions that drive the status and navigation bars through the deprecated
 * systemUiVisibility flags and set the soft input mode. applyUiFlags delegates to exitFullScreen
 * or enterFullScreen. toggleSystemUi reads the current fullscreen bit to choose the direction.
 * setSystemUiLightMode rewrites only the light-status-bar and fullscreen bits.
 */
@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

/** Shows the system bars, or hides them (immersively when [sticky]) to show content full screen. */
fun Activity.applyUiFlags(visible: Boolean, sticky: Boolean) {
    if (visible) exitFullScreen() else enterFullScreen(sticky, true)
}

/** Hides the system bars if they show, shows them if hidden. */
@Suppress("DEPRECATION")
fun Activity.toggleSystemUi() =
    applyUiFlags(window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0, true)

/** Window setup that must happen before the content view is set: the keyboard resizes the editor. */
fun Activity.prepareWindow() {
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
}

@Suppress("DEPRECATION")
fun Activity.clearSystemUiVisibility() {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
}

/** Light status bar mode (dark icons) unless [lightStatusBarIcons]; [hideStatusBar] hides the bar. */
@Suppress("DEPRECATION")
fun Activity.setSystemUiLightMode(lightStatusBarIcons: Boolean, hideStatusBar: Boolean) {
    // Both bits are cleared first so that each call sets them afresh from its arguments, and every
    // other flag stays as it was.
    var flags = window.decorView.systemUiVisibility and
        (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_FULLSCREEN).inv()
    if (!lightStatusBarIcons)
        flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    if (hideStatusBar)
        flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
    window.decorView.systemUiVisibility = flags
}
