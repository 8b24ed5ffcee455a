/*
 * When invoked, ignores the Context and hands the captured states map to the callback;
 * NoStatesCallback passes null instead.
 */
package com.dorderio.app.utilities

import android.content.Context

private class StatesCallback(
    private val thisRun: Map<String, String>,
    private val callback: (Map<String, String>) -> Unit
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        this@StatesCallback.callback(thisRun)
    }
}
