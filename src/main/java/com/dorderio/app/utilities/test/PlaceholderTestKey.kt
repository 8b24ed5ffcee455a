package com.dorderio.app.utilities.test

import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat

/**
 * A [TestKey] whose keys are formatted from a placeholder key and arguments.
 *
 * @see [TestKey]
 */
abstract class PlaceholderTestKey : TestKey() {
    /**
     * Formats [placeholderKey] with the given arguments joined by periods.
     */
    fun key(placeholderKey: String, vararg args: Any?): String = placeholderKey.format(args.joinToString("."))

    /**
     * Each subclass defines its own key format; the vararg overloads of set call this rather than
     * the formatting helper above.
     */
    abstract fun key(vararg args: Any?): String

    override val key: String
        get() = super.key

    override fun set(view: View?) {
        super.set(view)
    }

    override fun set(item: MenuItem?) {
        super.set(item)
    }

    /**
     * Sets a generated key for the given view's [contentDescription].
     */
    fun set(view: View?, vararg args: Any?) {
        // A null view is ignored, so callers can pass an optional view without checking.
        view?.contentDescription = key(*args)
    }

    /**
     * Sets a generated key for the given item's [contentDescription].
     */
    fun set(item: MenuItem?, vararg args: Any?) {
        if (item != null) MenuItemCompat.setContentDescription(item, key(*args))
    }
}
