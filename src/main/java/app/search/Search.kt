package app.search

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

// Kotlin forms of the fragment, URL and tint helpers of FragmentUtils and AppUtils.

/** The arguments of this fragment, set to a new bundle first when it has none. */
fun Fragment.ensureArguments(): Bundle = FragmentUtils.getOrCreateArguments(this)

/**
 * Throws when the fragment has no arguments, unlike ensureArguments.
 */
fun Fragment.requireArgs(): Bundle = requireArguments()

/**
 * The extension above has the same JVM signature, requireArgs(Fragment); this name keeps the two
 * apart.
 */
@JvmName("requireArgsOf")
fun requireArgs(fragment: Fragment): Bundle = fragment.requireArguments()

/** Attached and not being removed. */
val Fragment.isAlive: Boolean
    get() = FragmentUtils.isAlive(this)

/**
 * Kept apart from the isAlive property getter and the function below, which share the JVM
 * signature isAlive(Fragment).
 */
@JvmName("isAliveFragment")
fun Fragment.isAlive(): Boolean = FragmentUtils.isAlive(this)

@JvmName("isAliveOf")
fun isAlive(fragment: Fragment?): Boolean = FragmentUtils.isAlive(fragment)

/** The activity of this fragment while the fragment is alive, else null. */
val Fragment.lifecycleActivity: FragmentActivity?
    get() = if (FragmentUtils.isAlive(this)) activity else null

/** Whether the text is a web address (starts with "http", either case). */
val String.isHttpUrl: Boolean
    get() = AppUtils.isHttpUrl(this)

/**
 * Null is not a URL. The separate JVM names avoid a clash with the property getter.
 */
@JvmName("isHttpUrlText")
fun String?.isHttpUrl(): Boolean = this != null && AppUtils.isHttpUrl(this)

@JvmName("isHttpUrlOf")
fun isHttpUrl(text: String?): Boolean = text != null && AppUtils.isHttpUrl(text)

/** The font size the font picker opened with ("argTextSize"), 0 when none. */
fun Fragment.argTextSize(): Int = arguments?.getInt("argTextSize") ?: 0

/** Whether this fragment is the screen in front of its activity (nothing added after it). */
fun Fragment.isThisOnTop(): Boolean {
    // A fragment being removed, or one whose activity is finishing, is never on top.
    if (!FragmentUtils.isActive(this)) return false
    val manager = parentFragmentManager
    // Hidden or not yet added fragments are skipped, so a hidden one added later does not cover
    // this one.
    return manager.fragments.lastOrNull { it.isAdded && it.isVisible } === this
}

/** Tints the background, or removes the tint for 0. */
fun View.setBackgroundTint(@ColorInt tintColor: Int) = AppUtils.setBackgroundTint(tintColor, this)

fun setBackgroundTint(@ColorInt tintColor: Int, view: View) = AppUtils.setBackgroundTint(tintColor, view)

fun Menu.tintMenuIcons(@ColorInt tintColor: Int) = AppUtils.tintMenuIcons(this, tintColor)

/** For the log: the kind of network in use ("wifi", "cellular", ...) or "offline". */
fun Context.describeNetwork(): String {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "unknown"
    // Any failure, such as a SecurityException without the network state permission, reads as
    // "unknown".
    return try {
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "offline"
        // E.g. a metered cellular link gives "cellular, metered"; a validated, unmetered network
        // with none of these transports gives "other".
        listOfNotNull(
            "wifi".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) },
            "cellular".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) },
            "ethernet".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) },
            "vpn".takeIf { capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) },
            "metered".takeIf { !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) },
            "no internet".takeIf { !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) }
        ).joinToString(", ").ifEmpty { "other" }
    } catch (t: Throwable) {
        "unknown"
    }
}

/** Activities that look at the clipboard for a link when they get the focus. */
interface ClipboardHost

/** Removes the listeners this holder keeps from [view] and forgets them. */
fun ViewListenerHolder.removeListeners(view: View?) = ViewListenerHolder.removeListeners(this, view, null, null, 6)
