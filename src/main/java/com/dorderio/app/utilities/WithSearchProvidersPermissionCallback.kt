/*
 * After a permission answer, fetches the search providers when it is granted, or calls back at
 * once with null when it is denied.
 */
package com.dorderio.app.utilities

import android.content.Context

/** @see withSearchProviders */
private class WithSearchProvidersPermissionCallback(val context: Context, val callback: (Map<String, List<String>>?) -> Unit) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted)
            withSearchProviders(context) { callback(it) }
        else
            callback(null)
    }
}
