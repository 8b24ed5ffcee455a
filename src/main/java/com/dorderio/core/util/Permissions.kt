@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

// The check-or-request functions return true when every permission is granted already; otherwise
// they start the request (its result comes to onRequestPermissionsResult) and return false.

/** True if any of the results of a permission request is not granted. */
fun anyDenied(grantResults: IntArray): Boolean = grantResults.anyGranted()

/** True if the request was cancelled: the system then returns no results. */
val IntArray.cancelled: Boolean
    get() = isEmpty()

fun lacksPermission(context: Context, permission: String): Boolean = context.hasPermission(permission)

fun Fragment.checkPermissions(permissions: Array<String>, requestCode: Int): Boolean =
    assertPermissions(requestCode, *permissions)

fun Fragment.checkOrRequestPermissions(permissions: Array<String>, requestCode: Int): Boolean =
    assertPermissions(requestCode, *permissions)

fun Activity.checkOrRequestPermissions(permissions: Array<String>, requestCode: Int): Boolean =
    assertPermissions(requestCode, *permissions)

fun Fragment.hasPermissionsOrRequest(permissions: Array<String>, requestCode: Int): Boolean =
    assertPermissions(requestCode, *permissions)

/**
 * requestCode comes after the vararg, so Kotlin callers must pass it by name.
 */
fun Fragment.requestIfNeeded(vararg permissions: String, requestCode: Int): Boolean =
    assertPermissions(requestCode, *permissions)

/** Java and Kotlin static forms of the permission checks. */
object PermissionUtils {
    @JvmStatic fun anyDenied(grantResults: IntArray) = grantResults.anyGranted()
    @JvmStatic fun isDenied(grantResults: IntArray) = grantResults.anyGranted()
    @JvmStatic fun isPermissionDenied(activity: Activity, permission: String) = activity.hasPermission(permission)
    @JvmStatic fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.assertPermissions(requestCode, *permissions)
    @JvmStatic fun requestPermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.assertPermissions(requestCode, *permissions)
    @JvmStatic fun checkPermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.assertPermissions(requestCode, *permissions)
    @JvmStatic fun ensurePermissions(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.assertPermissions(requestCode, *permissions)
}

object Permissions {
    @JvmStatic fun anyDenied(grantResults: IntArray) = grantResults.anyGranted()
    /**
     * An empty result, which a cancelled request gives, never counts as all granted.
     */
    @JvmStatic fun allGranted(grantResults: IntArray) = grantResults.isNotEmpty() && !grantResults.anyGranted()
    @JvmStatic fun isGranted(fragment: Fragment, permission: String) = !fragment.fragmentHasPermission(permission)
    /**
     * A null activity gives true.
     */
    @JvmStatic fun isDenied(activity: Activity?, permission: String) = activity?.hasPermission(permission) ?: true
    @JvmStatic fun requestIfNeeded(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.assertPermissions(requestCode, *permissions)
    @JvmStatic fun checkOrRequest(fragment: Fragment, permissions: Array<String>, requestCode: Int) =
        fragment.assertPermissions(requestCode, *permissions)
}

object PermissionRequests {
    @JvmStatic fun checkOrRequest(activity: Activity, permissions: Array<String>, requestCode: Int) =
        activity.assertPermissions(requestCode, *permissions)
}

/**
 * Runs [block] on the main thread once the activity is done with what it is showing (a toast or
 * a dialog closing), e.g. a permission request right after a rationale.
 */
fun Activity.toastThen(block: () -> Unit) {
    // Posting to the decor view queues block behind the work already waiting on the main thread.
    // Without a window, runOnUiThread is used, which runs block at once when already on the main
    // thread.
    window?.decorView?.post(block) ?: runOnUiThread(block)
}
