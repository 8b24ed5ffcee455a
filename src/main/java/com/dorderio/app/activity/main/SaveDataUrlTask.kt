/*
 * Runs in an Anko background block to decode a base64 data URL into a file and report progress
 * back on the UI thread. The target folder depends on the share target. The resolved file name is
 * written into the shared Ref before any callback reads it.
 */
package com.dorderio.app.activity.main

import android.os.Environment
import com.dorderio.app.model.Project
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.App
import app.billing2.Defaults
import extensions.decodeBase64
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

fun AnkoAsyncContext<DesignEditorActivity>.SaveDataUrlTask(
    dataUrl: String,
    nameWithExtension: Ref.ObjectRef<String>,
    nonEmptyName: String,
    shareToPackage: String?,
    notificationId: Int,
    project: Project,
    editor: DesignEditorActivity,
    export: DesignEditorActivity.PendingDownload,
    format: Format
) {
    try {
        // For data:image/png;base64,... this yields image/png. Without a semicolon, the whole URL
        // is searched for the data: prefix.
        val mimeType = dataUrl.substringBefore(';', dataUrl).substringAfter("data:")
        var name = nonEmptyName

        // Derive a missing extension from the data URL's mime type
        if (!name.contains('.')) {
            // This is a reverse lookup from mime type to extension. With no match, the name stays
            // without an extension.
            val ext = Defaults.mimeTypeMap.entries.firstOrNull { it.value == mimeType }?.key
            if (ext != null) name += ".$ext"
        }

        nameWithExtension.element = name

        val sharing = shareToPackage != null
        // Sharing to another app writes a temp_ copy into an app folder and deletes any old copy
        // first. Otherwise the file goes to public Downloads.
        val isViewFile = sharing && shareToPackage != App.THIS.packageName
        var namePrefix = if (isViewFile) "temp_" else ""
        val storageDir = if (isViewFile) {
            val dirName = if (mimeType.startsWith("video")) "shared_videos" else "shared_images"
            File(ThemeUtils.rootDir, dirName).also {
                it.mkdirs()

                File(it, namePrefix + nameWithExtension.element).let {
                    if (it.exists()) it.delete()
                }
            }
        } else ThemeUtils.getPublicDirectory(weakRef.get() ?: return, Environment.DIRECTORY_DOWNLOADS)

        var file = File(storageDir, namePrefix + nameWithExtension.element)
        var nameNoExt = file.nameWithoutExtension
        val extension = file.extension
        var i = 1

        // Append a counter until the file name is free
        while (file.exists())
            // If a.png exists, this tries a_1.png, then a_2.png. An empty extension adds no dot.
            file = File(storageDir, "$nameNoExt" + "_${i++}" + if (extension.isEmpty()) "" else ".$extension")

        uiThread(DownloadStartedNotification(notificationId, nameWithExtension))

        // Without the ;base64, marker, the whole URL is decoded.
        val base64 = dataUrl.substringAfter(";base64,", dataUrl)

        FileOutputStream(file).use { fos ->
            ByteArrayInputStream(base64.decodeBase64).use {
                it.copyTo(fos, 8 * 1024)
            }
        }

        uiThread(DownloadFinishedAction(notificationId, namePrefix, file, sharing, nameWithExtension, shareToPackage, mimeType, extension, project, editor))
    } catch (e: Throwable) {
        // Any decode or write error lands here, and the failure action then runs on the UI thread.
        Logger2.logException(e, 6)
        uiThread(DownloadFailedAction(notificationId, nameWithExtension, project, export, editor, format))
    }
}
