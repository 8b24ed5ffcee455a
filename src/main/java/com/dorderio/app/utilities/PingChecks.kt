/*
 * Two callback objects decide whether pinging of a generated asset's source or thumbnail
 * continues. Both go through isWaiting, which adds a label for the log.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.util.Log
import com.dorderio.core.util.writeLog

/*
 * While a licensed asset is generated on the server, its links are pinged until they answer; the
 * pinging goes on only while the screen that waits for them is open.
 */

/** Keeps pinging an asset's source while the waiting screen is open. */
object PingSourceCheck : (Any?, String) -> Boolean {
    override fun invoke(owner: Any?, url: String): Boolean = isWaiting(owner, url, "source")
}

/** Keeps pinging an asset's thumbnail while the waiting screen is open. */
object PingThumbCheck : (Any?, String) -> Boolean {
    override fun invoke(owner: Any?, url: String): Boolean = isWaiting(owner, url, "thumbnail")
}

private fun isWaiting(owner: Any?, url: String, what: String): Boolean {
    // An Activity owner keeps waiting only while it is neither finishing nor destroyed. Any other
    // non-null owner always waits, and a null owner stops. The logged URL is cut at '?' so its
    // query string is left out.
    val waiting = (owner as? Activity)?.let { !it.isFinishing && !it.isDestroyed } ?: (owner != null)
    if (!waiting) writeLog(Log.INFO, "Stopped waiting for the $what of ${url.substringBefore('?')}")
    return waiting
}
