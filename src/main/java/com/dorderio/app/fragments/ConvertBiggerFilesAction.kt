/*
 * Opens the upgrade screen with a fixed label when invoked with an activity.
 */
package com.dorderio.app.fragments

import android.app.Activity
import com.dorderio.app.utilities.openUpgradeScreen

class ConvertBiggerFilesAction : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        activity.openUpgradeScreen("Convert bigger files")
    }
}
