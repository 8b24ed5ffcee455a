/*
 * Base for screens that open a file handed in by another app. It shows a loading dialog, checks
 * that the intent carries data or a stream, asks for storage access and then calls the subclass's
 * openFile. Closing the dialog finishes the activity.
 */
package com.dorderio.app

import android.Manifest
import android.content.Intent
import android.os.Bundle
import app.billing2.Defaults
import app.search.ClipboardHost
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.PermissionUtils
import com.dorderio.core.util.showToast
import com.dorderio.core.util.toast
import com.dorderio.core.util.showToastRes

abstract class FileHandlerActivity : ToolbarActivity(), ClipboardHost {

    companion object {
        const val FLAG_NONE = 0
    }

    override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar

    var permissionRequestCount = 0

    abstract fun openFile()

    abstract val storagePermission: String

    fun requestFileAccess() {
        // The intent needs either data or an EXTRA_STREAM extra; with neither there is nothing to
        // open.
        if (intent.data == null && !intent.hasExtra(Intent.EXTRA_STREAM)) {
            toast(R.string.the_selected_file_seems_to_be_missing)
            finish()
            return
        }

        // Counts request rounds. The permission result retries only while this is below 3, so at
        // most three requests are made; after the third the count is 3 and no retry follows.
        permissionRequestCount++
        if (PermissionUtils.requestPermissions(this,
                arrayOf(storagePermission, Manifest.permission.WRITE_EXTERNAL_STORAGE), 5002
            )
        )
            // openFile runs straight away only when requestPermissions returns true.
            openFile()
    }

    open fun getPermissionRationale(): Int = R.string.s_need_access_to_your_downloads_folder_to_save_your_file

    /**
     * Final, so subclasses cannot change this start-up order; they supply openFile and
     * storagePermission instead.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showOrUpdateProgress(R.string.loading)

        dialog?.setOnDismissListener {
            finish()
        }

        run {
            requestFileAccess()
        }
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            5002 -> {
                if (PermissionUtils.anyDenied(grantResults)) {
                    toast(ThemeUtils.formatString(getPermissionRationale(), Defaults.appName))

                    finish()
                } else if (grantResults.isNotEmpty() && permissionRequestCount < 3) {
                    run {
                        requestFileAccess()
                    }
                }
            }
        }
    }
}
