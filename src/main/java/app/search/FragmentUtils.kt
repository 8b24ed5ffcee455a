package app.search

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment

/**
 * Fragment state checks and the arguments screens pass to each other, called statically from
 * Kotlin and Java. Screens share a few generic argument keys: "index" (an int such as a position
 * or a type ordinal), "item" (an id: a long, or the string id of the caller that waits for the
 * result) and "text" (a string: a search text, a mime type, a URL).
 * One instance is registered in Config.fragmentUtils by the application.
 */
class FragmentUtils {
    companion object {
        /**
         * One key per kind of value, shared by every screen: writing an index, id or text again
         * replaces the value before it, whichever helper wrote it.
         */
        private const val KEY_INDEX = "index"
        private const val KEY_ITEM = "item"
        private const val KEY_TEXT = "text"

        // State

        /** Added to an activity and not detached. */
        @JvmStatic
        fun isAttached(fragment: Fragment?): Boolean =
            fragment != null && fragment.activity != null && fragment.isAdded && !fragment.isDetached

        /** Attached, not being removed, and its activity is not finishing. */
        @JvmStatic
        fun isActive(fragment: Fragment?): Boolean =
            isAttached(fragment) && !fragment!!.isRemoving && fragment.activity?.isFinishing == false

        /**
         * Other names for isActive; they must keep giving the same answer.
         */
        @JvmStatic fun isUsable(fragment: Fragment?): Boolean = isActive(fragment)
        @JvmStatic fun isActiveFragment(fragment: Fragment?): Boolean = isActive(fragment)
        @JvmStatic fun isFragmentActive(fragment: Fragment?): Boolean = isActive(fragment)

        /** True for no fragment at all, else whether it is active. */
        @JvmStatic fun isActiveOrDoesntExist(fragment: Fragment?): Boolean = fragment == null || isActive(fragment)

        /** Attached and not being removed (its view may be gone). */
        @JvmStatic
        fun isAlive(fragment: Fragment?): Boolean = isAttached(fragment) && !fragment!!.isRemoving

        /**
         * Only checks for a view; the fragment may already be detached or being removed.
         */
        @JvmStatic fun isViewCreated(fragment: Fragment?): Boolean = fragment?.view != null

        /** Attached with its view created. */
        @JvmStatic fun isViewAvailable(fragment: Fragment?): Boolean = isAttached(fragment) && fragment!!.view != null
        @JvmStatic fun isViewReady(fragment: Fragment?): Boolean = isViewAvailable(fragment)

        /** Active, resumed and shown. */
        @JvmStatic
        fun isVisibleToUser(fragment: Fragment?): Boolean =
            isActive(fragment) && fragment!!.isResumed && fragment.isVisible
        /**
         * Other names for isVisibleToUser.
         */
        @JvmStatic fun isCurrentlyVisible(fragment: Fragment?): Boolean = isVisibleToUser(fragment)
        @JvmStatic fun isVisibleFragment(fragment: Fragment?): Boolean = isVisibleToUser(fragment)

        /** Shown inside the account setup tour (rather than opened on its own). */
        @JvmStatic fun isInTourFlow(fragment: Fragment): Boolean = fragment.activity is AccountSetupActivity

        /** Opened for more than one selected element. */
        @JvmStatic fun isInMultiSelect(fragment: Fragment): Boolean = fragment.arguments?.getBoolean("argMultiSelect") ?: false

        // Hosts

        @JvmStatic fun getActivity(fragment: Fragment?): FragmentActivity? = fragment?.takeIf { isAttached(it) }?.activity
        /**
         * Unlike getActivity, this does not check that the fragment is attached; null when the
         * host is not a ToolbarActivity.
         */
        @JvmStatic fun getToolbarActivity(fragment: Fragment?): ToolbarActivity? = fragment?.activity as? ToolbarActivity
        @JvmStatic fun toolbarActivity(fragment: Fragment?): ToolbarActivity? = getToolbarActivity(fragment)

        /** The activity that shows the dialogs of [fragment]. */
        @JvmStatic fun getLastScreen(fragment: Fragment?): ToolbarActivity? = getToolbarActivity(fragment)

        // Names

        /** The name screens and analytics know [fragment] by. */
        @JvmStatic
        fun getScreenName(fragment: Fragment): String =
            when (fragment) {
                is ScreenFragment -> fragment.screenName
                is DialogScreenFragment -> fragment.screenName
                else -> null
            } ?: fragment.javaClass.simpleName

        /**
         * The tag the fragment was added with, else the screen name.
         */
        @JvmStatic
        fun getScreenTag(fragment: Fragment): String = fragment.tag ?: getScreenName(fragment)

        /** For log entries: class, screen name and tag. */
        @JvmStatic
        fun describe(fragment: Fragment): String =
            "${fragment.javaClass.name} (${getScreenName(fragment)}, tag ${fragment.tag})"

        // Arguments

        /** Gives every new screen an arguments bundle, so the helpers below can write to it. */
        @JvmStatic
        fun init(fragment: Fragment) {
            // Existing arguments are kept; only a missing bundle is created.
            getOrCreateArguments(fragment)
        }

        /** The arguments of [fragment], set to a new bundle first when it has none. */
        @JvmStatic
        fun getOrCreateArguments(fragment: Fragment): Bundle =
            fragment.arguments ?: Bundle().also { fragment.arguments = it }

        /**
         * Every one of these sets a new bundle on a fragment that has none, even when used only to
         * read.
         */
        @JvmStatic fun getOrCreateArgs(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun args(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun getArgs(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun arguments(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun argumentsOf(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun getFragmentArgs(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        @JvmStatic fun argumentsBundle(fragment: Fragment): Bundle = getOrCreateArguments(fragment)
        /**
         * Unlike the helpers above, throws IllegalStateException when the fragment has no
         * arguments instead of creating them.
         */
        @JvmStatic fun requireArgs(fragment: Fragment): Bundle = fragment.requireArguments()

        /** The arguments, or an empty bundle that is not attached to the fragment. */
        @JvmStatic fun argumentsOrEmpty(fragment: Fragment): Bundle = fragment.arguments ?: Bundle()

        /**
         * Writes under "text", the key putStringArgument and setMimeType also use.
         */
        @JvmStatic fun setArgs(fragment: Fragment, text: String?) = getOrCreateArguments(fragment).putString(KEY_TEXT, text)

        // "index"
        @JvmStatic fun index(fragment: Fragment): Int = fragment.arguments?.getInt(KEY_INDEX) ?: 0
        /**
         * All read "index": 0 when there are no arguments or no value, so a stored 0 looks the
         * same as none.
         */
        @JvmStatic fun getIndex(fragment: Fragment): Int = index(fragment)
        @JvmStatic fun argIndex(fragment: Fragment): Int = index(fragment)
        @JvmStatic fun intArgument(fragment: Fragment): Int = index(fragment)
        @JvmStatic fun getIntArg(fragment: Fragment): Int = index(fragment)
        @JvmStatic fun getPosition(fragment: Fragment): Int = index(fragment)
        @JvmStatic fun putIntArgument(fragment: Fragment, value: Int) = getOrCreateArguments(fragment).putInt(KEY_INDEX, value)
        /**
         * A type ordinal shares "index" with positions, so a screen holds one or the other.
         */
        @JvmStatic fun putTypeIndex(fragment: Fragment, typeIndex: Int) = putIntArgument(fragment, typeIndex)

        // "item"
        @JvmStatic fun getLongArg(fragment: Fragment): Long = fragment.arguments?.getLong(KEY_ITEM) ?: 0L
        /**
         * All read "item" as a long: 0 when absent, and Bundle also returns 0 when "item" holds a
         * caller id string.
         */
        @JvmStatic fun getItemId(fragment: Fragment): Long = getLongArg(fragment)
        @JvmStatic fun eventId(fragment: Fragment): Long = getLongArg(fragment)
        @JvmStatic fun getFragmentId(fragment: Fragment): Long = getLongArg(fragment)
        /**
         * Replaces a caller id string stored under "item".
         */
        @JvmStatic fun setUniqueIdentifier(fragment: Fragment, id: Long) = getOrCreateArguments(fragment).putLong(KEY_ITEM, id)

        // "text"
        @JvmStatic fun getStringArg(fragment: Fragment): String? = fragment.arguments?.getString(KEY_TEXT)
        /**
         * All read "text": null when absent.
         */
        @JvmStatic fun stringArgument(fragment: Fragment): String? = getStringArg(fragment)
        @JvmStatic fun getText(fragment: Fragment): String? = getStringArg(fragment)
        @JvmStatic fun getUrl(fragment: Fragment): String? = getStringArg(fragment)

        /** The id of the caller that waits for the picked item (a string under "item"). */
        @JvmStatic fun callerId(fragment: Fragment): String? = fragment.arguments?.get(KEY_ITEM)?.toString()
        /**
         * Whichever of setArgs, putStringArgument and setMimeType runs last wins.
         */
        @JvmStatic fun putStringArgument(fragment: Fragment, value: String?) = getOrCreateArguments(fragment).putString(KEY_TEXT, value)
        @JvmStatic fun setMimeType(fragment: Fragment, mimeType: String) = putStringArgument(fragment, mimeType)

        /** The page a web screen shows now, else the URL it was opened with. */
        @JvmStatic
        fun currentUrl(fragment: Fragment): String? = fragment.view?.findWebView()?.url ?: getUrl(fragment)

        /**
         * Depth first in child order; the first WebView found is the one used.
         */
        private fun View.findWebView(): WebView? {
            if (this is WebView) return this
            if (this is ViewGroup)
                for (i in 0 until childCount)
                    getChildAt(i).findWebView()?.let { return it }
            return null
        }

        // Named arguments
        @JvmStatic fun getTitle(fragment: Fragment): String? = fragment.arguments?.getString("argTitle")
        /**
         * Read back by getTitle.
         */
        @JvmStatic fun setTitle(fragment: Fragment, title: String?) = getOrCreateArguments(fragment).putString("argTitle", title)
        /**
         * 0 when absent, which is no valid resource id.
         */
        @JvmStatic fun getTextRes(fragment: Fragment): Int = fragment.arguments?.getInt("argTextRes") ?: 0

        /** The request the picked result answers (read back with the screen's dialog id). */
        @JvmStatic fun setRequestCode(fragment: Fragment, requestCode: Int) =
            getOrCreateArguments(fragment).putLong("argRequestId", requestCode.toLong())
        @JvmStatic fun putUserId(fragment: Fragment, userId: String) = getOrCreateArguments(fragment).putString("argUserId", userId)
        @JvmStatic fun putUserName(fragment: Fragment, userName: String?) = getOrCreateArguments(fragment).putString("argUserName", userName)

        // Comparisons used by sorting code

        @JvmStatic fun <T : Comparable<*>> compareValues(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)
        /**
         * Null sorts before any value, as in kotlin.comparisons.compareValues.
         */
        @JvmStatic fun <T : Comparable<*>> compare(a: T?, b: T?): Int = kotlin.comparisons.compareValues(a, b)
        @JvmStatic fun compareFloats(a: Float, b: Float): Int = a.compareTo(b)
    }
}
