/*
 * When invoked, ignores the Context and calls the callback with null instead of a map.
 */
package com.dorderio.app.utilities

import android.content.Context

private class NoStatesCallback(
    private val callback: (Map<String, String>?) -> Unit
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        this@NoStatesCallback.callback(null)
    }
}
