package fragments

import androidx.fragment.app.Fragment
import app.search.FragmentUtils
import com.dorderio.core.activity.ToolbarActivity

// Arguments screens read and write with the keys FragmentUtils documents ("index", "item",
// "text") and a few named ones.

/** Resumed and shown. */
val Fragment.isDisplayed: Boolean
    get() = FragmentUtils.isVisibleToUser(this)

/**
 * A child fragment takes its parent's activity. The result is null when the host is not a
 * ToolbarActivity.
 */
val Fragment.parentToolbarActivity: ToolbarActivity?
    get() = (parentFragment?.activity ?: activity) as? ToolbarActivity

/** The title given in the arguments ("argTitle"). */
val Fragment.argumentTitle: String?
    get() = FragmentUtils.getTitle(this)

/** The id of the caller waiting for the result ("item"). */
fun Fragment.callerIdArgument(): String? = FragmentUtils.callerId(this)

/** The text of the accept button ("text"), null for the default. */
fun Fragment.acceptButtonTextArgument(): String? = FragmentUtils.getStringArg(this)

/** The id the opener tagged this screen with ("argRequestId"). */
val Fragment.instanceId: Long
    get() = arguments?.getLong("argRequestId") ?: 0L

/**
 * Reads the same long argument as selectedId.
 */
val Fragment.uniqueId: Long
    get() = FragmentUtils.getLongArg(this)

/**
 * Reads the same argument as uniqueId.
 */
val Fragment.selectedId: Long
    get() = FragmentUtils.getLongArg(this)

/** The selected position in the arguments ("index"). */
val Fragment.selectedIndex: Int
    get() = FragmentUtils.index(this)

/** The page of a pager this fragment shows ("page", read by ScreenFragment). */
fun Fragment.setPageIndex(index: Int) = FragmentUtils.getOrCreateArguments(this).putInt("page", index)

/**
 * Writes the same string argument as putSearchQuery, so the later call wins.
 */
fun Fragment.putArgText(text: String?) = FragmentUtils.putStringArgument(this, text)

/**
 * Writes the same argument as putArgText.
 */
fun Fragment.putSearchQuery(query: String?) = FragmentUtils.putStringArgument(this, query)

/** The font size the font picker opens with, read back with argTextSize(). */
fun Fragment.putFontSize(size: Int) = FragmentUtils.getOrCreateArguments(this).putInt("argTextSize", size)
