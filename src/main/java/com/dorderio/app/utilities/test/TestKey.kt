package com.dorderio.app.utilities.test

import android.view.MenuItem
import android.view.View
import androidx.core.view.MenuItemCompat

/** The default key is the class name after the test package, with nested class names concatenated with periods. */
open class TestKey(customKey: String? = null) {
    /**
     * A custom key wins outright; otherwise a class outside the test package keeps its full name,
     * and nested classes like A$B become A.B.
     */
    val baseKey: String = customKey ?: javaClass.name
        .substringAfter("com.dorderio.app.utilities.test.", missingDelimiterValue = javaClass.name)
        .replace('$', '.')

    /**
     * Evaluated once at construction, so subclasses that need a computed key must override it.
     */
    open val key: String = baseKey

    open infix fun set(view: View?) {
        view?.contentDescription = key
    }

    open fun set(item: MenuItem?) {
        // The null check is needed because the compat call takes a non-null item; a null item is a
        // no-op.
        if (item != null) MenuItemCompat.setContentDescription(item, key)
    }
}
