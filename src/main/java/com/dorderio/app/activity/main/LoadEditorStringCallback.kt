/*
 * Receives a version string and does nothing with it.
 */
package com.dorderio.app.activity.main

internal object LoadEditorStringCallback : (String) -> Unit {
    override fun invoke(version: String) {}
}
