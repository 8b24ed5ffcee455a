// Stands in for Anko's runOnUiThread helpers (org.jetbrains.anko:anko-commons, not served).
package org.jetbrains.anko

import android.content.Context
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else ContextHelper.handler.post { f() }
}
