package com.dorderio.core.util

import android.content.Context
import androidx.fragment.app.Fragment
import com.dorderio.core.activity.ToolbarActivity

// Kept out of the HelpersKt facade: these getters would clash there with Context.getToolbarActivity()
// and Fragment.getToolbarActivity().

val Fragment.toolbarActivity: ToolbarActivity?
    get() = activity as? ToolbarActivity

val Context.toolbarActivity: ToolbarActivity?
    get() = getToolbarActivity()

fun Fragment.toolbarActivity(): ToolbarActivity? = activity as? ToolbarActivity

/**
 * A separate Java name is needed, since this would share the JVM signature of the
 * Fragment.toolbarActivity() extension.
 */
@JvmName("toolbarActivityOf")
fun toolbarActivity(fragment: Fragment?): ToolbarActivity? = fragment?.activity as? ToolbarActivity
