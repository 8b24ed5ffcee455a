/*
 * Reports unlocked only when unlocking is unrestricted and also available.
 */
package com.dorderio.app.utilities

internal object DefaultIsUnlocked : () -> Boolean {
    override fun invoke(): Boolean =
        !isUnlockRestricted() && isUnlockAvailable()
}
