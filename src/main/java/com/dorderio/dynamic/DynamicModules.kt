package com.dorderio.dynamic

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity

/**
 * The PDF tools were a feature module installed on demand in the store build. Here the module is
 * part of the app, so it is always installed and every request goes straight to its action.
 */
object DynamicModules {
    val isInstalled: Boolean
        get() = true

    /** Runs [action] once the module is installed; [showProgress] would cover the download. */
    fun load(activity: Activity, action: () -> Unit, showProgress: Boolean) {
        if (isInstalled)
            action()
    }
}

/**
 * The callback always receives true, since isInstalled is always true and load runs the action at
 * once.
 */
fun ensureDynamicModule(activity: Activity, action: (Boolean) -> Unit, showProgress: Boolean = true) =
    DynamicModules.load(activity, { action(true) }, showProgress)

fun FragmentActivity.requestDynamicModule(callback: (Boolean) -> Unit, showProgress: Boolean) =
    DynamicModules.load(this, { callback(true) }, showProgress)

fun loadDynamicFeature(context: Context, action: () -> Unit, showProgress: Boolean) {
    // Any context that is not an Activity runs the action directly; either way it runs on the
    // calling thread.
    if (context is Activity)
        DynamicModules.load(context, action, showProgress)
    else
        action()
}
