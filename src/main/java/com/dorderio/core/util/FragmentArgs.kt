/*
 * Gives Java callers static entry points for starting activities and filling fragment arguments
 * from name-value pairs. Every variant goes through createIntent or withArgs, so extras are always
 * built the same way. Two clipboard helpers report their outcome with a toast. The array overloads
 * carry their own JVM names because an Array parameter and a vararg parameter of the same type
 * compile to the same JVM signature.
 */
package com.dorderio.core.util

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals
import java.util.regex.Pattern

/** Static helpers to start screens with extras and to fill fragment arguments, callable from Java. */
object FragmentArgs {
    /**
     * Anko's createIntent builds an intent for cls and puts each pair on it as an extra.
     */
    @JvmStatic
    fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(context, cls, params)

    /**
     * The array is spread back into the vararg overload, so both forms build the same intent.
     */
    @JvmStatic
    @JvmName("createIntentWithArray")
    fun createIntent(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
        createIntent(context, cls, *params)

    @JvmStatic
    fun intentFor(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
        createIntent(context, cls, *params)

    @JvmStatic
    fun startActivity(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>) =
        context.startActivity(createIntent(context, cls, *params))

    @JvmStatic
    @JvmName("startActivityWithArray")
    fun startActivity(context: Context, cls: Class<*>, params: Array<out Pair<String, Any?>>) =
        startActivity(context, cls, *params)

    /**
     * Another name for startActivity, with the same behaviour.
     */
    @JvmStatic
    fun startActivityWithArgs(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>) =
        startActivity(context, cls, *params)

    /**
     * The result comes back to this activity's onActivityResult with requestCode.
     */
    @JvmStatic
    fun startActivityForResult(activity: Activity, cls: Class<*>, requestCode: Int, vararg params: Pair<String, Any?>) =
        activity.startActivityForResult(createIntent(activity, cls, *params), requestCode)

    @JvmStatic
    fun <T : Fragment> withArgs(fragment: T, vararg params: Pair<String, Any?>): T = fragment.withArgs(*params)

    /**
     * The same call as withArgs under another name; both return the fragment typed as T for
     * chaining.
     */
    @JvmStatic
    fun <T : Fragment> setFragmentArgs(fragment: T, vararg params: Pair<String, Any?>): T = fragment.withArgs(*params)

    /** Makes sure a picker fragment has the arguments bundle its flags are written into. */
    @JvmStatic
    fun <T : Fragment> putPickerFlags(fragment: T): T = fragment.withArgs()

    @JvmStatic
    fun copyToClipboard(context: Context, text: String?) = util.copyToClipboard(context, text)

    /** Copies [text], telling the user with [successRes], or [errorRes] when the clipboard refuses. */
    @JvmStatic
    fun copyToClipboard(context: Context, @StringRes successRes: Int, @StringRes errorRes: Int, text: String?) {
        // Any throwable from the clipboard counts as a failed copy and is logged as a warning, so
        // the user gets the error toast instead of a crash.
        val copied = try {
            util.copyToClipboard(context, text)
            true
        } catch (t: Throwable) {
            writeLog(Log.WARN, null, t)
            false
        }
        context.toast(if (copied) successRes else errorRes)
    }

    /** The first match of [pattern] in the clipboard's text, else null after toasting [errorRes] (0: no toast). */
    @JvmStatic
    fun urlFromClipboard(context: Context, pattern: Pattern, @StringRes errorRes: Int): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Only the first clip item is read, coerced to text so that Uri or intent clips also give
        // a string. A missing or empty clip leaves text null.
        val text = clipboard?.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
        val matcher = text?.let { pattern.matcher(it) }
        if (matcher != null && matcher.find())
            // group() returns the whole first match; for example, the pattern \d+ on "order 42
            // ready" gives "42".
            return matcher.group()
        // 0 is the no-resource value, so callers pass 0 to fail without a toast.
        if (errorRes != 0)
            context.toast(errorRes)
        return null
    }
}
