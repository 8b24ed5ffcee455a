@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

/** Adds [params] to the fragment's arguments, creating them if needed, and returns the fragment. */
fun <T : Fragment> T.withArgs(vararg params: Pair<String, Any?>): T {
    // The existing bundle is reused, so earlier arguments stay and repeated keys are overwritten;
    // with no params an empty bundle is still left in place.
    val args = arguments ?: Bundle().also { arguments = it }
    if (params.isNotEmpty())
        args.putAll(bundleOf(*params))
    return this
}

/**
 * Java name, calling the extension above.
 */
@JvmName("withArgsOf")
fun <T : Fragment> withArgs(fragment: T, vararg params: Pair<String, Any?>): T = fragment.withArgs(*params)

/** Ties a dialog fragment to the item it edits, by the item's key. */
fun Fragment.withKey(key: String?) = withArgs("key" to key)

fun Fragment.getToolbarActivity(): ToolbarActivity? = activity as? ToolbarActivity

fun hostToolbarActivity(fragment: Fragment?): ToolbarActivity? = fragment?.activity as? ToolbarActivity
