package com.dorderio.core.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

/**
 * @return `false` if any of the [permissions] is not granted yet, in which case they are requested
 */
fun Activity.assertPermissions(requestCode: Int, vararg permissions: String): Boolean {
    val needToRequest = permissions.any { hasPermission(it) }

    if (needToRequest)
        requestPermissions(requestCode, *permissions)

    // Returns true only when no request was started.
    return !needToRequest
}

/**
 * @return `false` if any of the [permissions] is not granted yet, in which case they are requested
 */
fun Fragment.assertPermissions(requestCode: Int, vararg permissions: String): Boolean {
    val needToRequest = permissions.any { fragmentHasPermission(it) }

    if (needToRequest && activity != null) {
        val request = { requestPermissions(permissions, requestCode) }
        if (activity != null) activity?.toastThen(request)
        else request()
    }

    // Returns false even when no activity exists and nothing was requested.
    return !needToRequest
}

/**
 * True when at least one entry differs from PERMISSION_GRANTED, e.g. [GRANTED, DENIED] gives true
 * and [GRANTED] gives false.
 */
fun IntArray.anyGranted() = any { it != PackageManager.PERMISSION_GRANTED }

fun Context.hasPermission(permission: String) =
        Build.VERSION.SDK_INT >= 23 && intArrayOf(checkSelfPermission(permission)).anyGranted()

fun Fragment.fragmentHasPermission(permission: String) =
    activity?.hasPermission(permission) != false

fun Activity.requestPermissions(requestCode: Int, vararg permissions: String) {
    // The system request runs only after toastThen invokes the block.
    toastThen {
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }
}
