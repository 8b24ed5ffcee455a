/*
 * Turns a content or document Uri from the platform pickers into a readable file system path plus
 * optional MediaStore metadata (id, size, orientation, date taken), and builds chooser intents.
 * resolveMediaFile first unwraps URIs nested inside photo provider links, then picks a MediaStore
 * table from the document type, then dispatches on the Uri authority. Each branch either builds a
 * File directly or calls the local queryMediaColumns, which mutates the enclosing path,
 * fallbackPath and metadata variables. A readable candidate replaces path, while an existing but
 * unreadable one goes to fallbackPath. The provider itself rejects every data operation, so only
 * the companion helpers do work.
 */
package com.dorderio.core.util

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.BaseColumns
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.annotation.StringRes
import androidx.core.net.toUri
import com.dorderio.core.util.Logger2
import app.util.string
import java.io.File
import java.net.URLDecoder

abstract class MediaProvider : ContentProvider() {
    /**
     * All four data operations are final and throw, so subclasses cannot serve rows; they still
     * have to implement onCreate and getType, which ContentProvider leaves abstract.
     */
    final override fun insert(uri: Uri, contentValues: ContentValues?): Uri? = throw UnsupportedOperationException()
    final override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = throw UnsupportedOperationException()
    final override fun update(uri: Uri, v: ContentValues?, sel: String?, selArgs: Array<out String>?): Int = throw UnsupportedOperationException()
    final override fun delete(uri: Uri, sel: String?, selArgs: Array<out String>?): Int = throw UnsupportedOperationException()

    /**
     * Named companion, so callers reach these helpers as MediaProvider.resolveMediaFile without an
     * instance.
     */
    companion object MediaPathResolver {

        // Numeric fields stay 0 when the lookup could not read them, so 0 means unknown rather
        // than a real value.
        class MediaFileInfo(
            val path: String,
            /** If the preferred path is not readable, this is the best alternate path. */
            val fallbackPath: String?,
            val mediaId: Int,
            val dateTaken: Long,
            val orientation: Int,
            val width: Int,
            val height: Int
        )

        // Returns the best path found plus the error, if any, from the last query step that
        // failed; a non-null error can still come with a resolved path. noColumps limits the query
        // to the DATA column, and exportMetadata also reads orientation for non-video items.
        fun resolveMediaFile(
            uri: Uri,
            context: Context,
            exportMetadata: Boolean = false,
            noColumps: Boolean = false
        ): Pair<MediaFileInfo, Throwable?> {
            /**
             * Starts as the raw Uri path, or empty when the Uri has none; if nothing resolves,
             * this unchanged value is returned.
             */
            var path = uri.path ?: ""
            var fallbackPath: String? = null
            var error: Throwable? = null
            var contentUri = uri
            var mediaId = 0
            var orientation = 0
            var width = 0
            var height = 0
            var dateTaken = 0L
            var isVideo = false

            uri.authority?.equals("com.google.android.apps.photos.contentprovider")?.let { isFromGooglePhotos ->
                if (isFromGooglePhotos) {
                    // E.g. "/0/1/content%3A%2F%2Fcom.camerasideas.instashot.mirror.fileprovider%2Fmy_images%2Fthumbs%2Fselfie_flip%2F1628012139408.jpg/ORIGINAL/NONE/image%2Fjpeg/754993988"
                    uri.toString().replaceBefore("${File.separator}content", "").removePrefix(File.separator).substringBefore(File.separator).let {
                        contentUri = URLDecoder.decode(it, "utf-8").toUri()
                    }
                }
            }

            /**
             * Chosen from the possibly unwrapped contentUri. The image, video and audio cases
             * select a single row whose _id equals the document id. Any other type queries the
             * original uri with no selection.
             */
            val mediaUri: Uri
            val selection: String?
            val args: Array<String>?

            when (contentUri.documentType) {
                "image" -> {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    args = arrayOf(contentUri.documentId)
                    selection = "_id=?"
                }
                "video" -> {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    args = arrayOf(contentUri.documentId)
                    // Marks video so the projection leaves out the image-only ORIENTATION column.
                    isVideo = true
                    selection = "_id=?"
                }
                "audio" -> {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    args = arrayOf(contentUri.documentId)
                    selection = "_id=?"
                }
                else -> {
                    mediaUri = uri
                    selection = null
                    args = null
                }
            }

            /**
             * Local function that shares and overwrites the enclosing variables. Returns null when
             * the first query block runs without throwing; otherwise it returns the thrown error,
             * or the error from the display-name lookup if that also throws.
             */
            fun queryMediaColumns(
                mediaUri: Uri,
                externalMediaFolder: File? = null
            ): Throwable? {
                val queryError = try {
                    // Example: path "/external_files/DCIM/a.jpg" maps to File(externalStorageDir,
                    // "DCIM/a.jpg"); when that file exists, no query is made at all.
                    val externalFilesPrefix = File.separator + "external_files" + File.separator
                    val providedFile = if (path.startsWith(externalFilesPrefix))
                        File(Environment.getExternalStorageDirectory(), path.removePrefix(externalFilesPrefix))
                    else
                        null

                    if (providedFile != null && providedFile.exists()) {
                        if (providedFile.canRead())
                            path = providedFile.path
                        else
                            fallbackPath = providedFile.path
                    } else {
                        // noColumps is checked first, so it wins over exportMetadata.
                        val projection = when {
                            noColumps -> arrayOf(MediaStore.Files.FileColumns.DATA)
                            exportMetadata && !isVideo -> arrayOf(
                                MediaStore.Files.FileColumns.DATA,
                                BaseColumns._ID,
                                MediaStore.MediaColumns.WIDTH,
                                MediaStore.MediaColumns.HEIGHT,
                                MediaStore.Images.ImageColumns.ORIENTATION,
                                MediaStore.MediaColumns.DATE_TAKEN
                            )
                            else -> arrayOf(
                                MediaStore.Files.FileColumns.DATA,
                                BaseColumns._ID,
                                MediaStore.MediaColumns.WIDTH,
                                MediaStore.MediaColumns.HEIGHT,
                                MediaStore.MediaColumns.DATE_TAKEN
                            )
                        }

                        // Only the first row is read, and no sort order is given.
                        val cursor = context.contentResolver.query(mediaUri, projection, selection, args, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            try {
                                // A null DATA value, or a path to a file that does not exist,
                                // leaves path unchanged.
                                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))?.let { resolvedPath ->
                                    File(resolvedPath).let { f ->
                                        if (f.exists()) {
                                            if (f.canRead())
                                                path = resolvedPath
                                            else
                                                fallbackPath = resolvedPath
                                        }
                                    }
                                }

                                // Column errors below are caught and only logged, so fields read
                                // before the failure keep their values, later ones stay 0, and the
                                // function still reports success.
                                if (!noColumps) {
                                    mediaId = cursor.getInt(cursor.getColumnIndexOrThrow(BaseColumns._ID))

                                    if (!noColumps && exportMetadata && !isVideo)
                                        orientation =
                                            cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))

                                    if (!noColumps) {
                                        width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH))
                                        height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT))

                                        // Orientation is non-zero only when it was queried.
                                        // Example: 4000×3000 stored with orientation 90 is
                                        // reported as width 3000, height 4000.
                                        if (orientation == 90 || orientation == 270) {
                                            val temp = width
                                            width = height
                                            height = temp
                                        }

                                        dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN))
                                    }
                                }
                            } catch (e: Throwable) {
                                Logger2.logThrowable(e, 6)
                            }
                        }
                        // Closes the cursor even when it had no rows.
                        cursor?.close()
                    }
                    // Success makes the elvis return null at once, so the path recovery below runs
                    // only after an exception in the block above.
                    null
                } catch (e: Throwable) {
                    Logger2.log(3, Logger2.stackTraceString(e))
                    e
                } ?: return null

                // The query failed, so try the part of the path from the external storage directory on
                val resolvedPath = path.replaceBefore(Environment.getExternalStorageDirectory().toString(), "")
                // Example: if the external storage directory is /storage/emulated/0, then
                // "/x/storage/emulated/0/Download/a.pdf" becomes
                // "/storage/emulated/0/Download/a.pdf". If the directory string is absent, the
                // path is kept whole.
                val f = File(resolvedPath)

                if (f.exists()) {
                    if (f.canRead())
                        path = resolvedPath
                    else
                        fallbackPath = resolvedPath
                } else if (externalMediaFolder != null) {
                    // This last attempt asks the original uri, not mediaUri, for its display name
                    // and looks for a file of that name in externalMediaFolder.
                    try {
                        with(context.contentResolver.query(uri, arrayOf(
                                MediaStore.MediaColumns.DISPLAY_NAME
                        ), null, null, null)) {
                            if (this != null && moveToNext() && !File(resolvedPath).exists()) {
                                try {
                                    val name = getString(getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))

                                    val correctedFile = File(externalMediaFolder, name)
                                    // The trailing separator makes the prefix test exact. For
                                    // example, a folder "/s/Download" does not accept
                                    // "/s/Download2/x", and a name like "../x" that resolves
                                    // outside the folder is ignored.
                                    val folderPath = externalMediaFolder.canonicalPath.removeSuffix(File.separator) + File.separator
                                    if (correctedFile.canonicalPath.startsWith(folderPath)) correctedFile.path.let { correctedPath ->
                                        File(correctedPath).let { f2 ->
                                            if (f2.exists()) {
                                                if (f2.canRead())
                                                    path = correctedPath
                                                else
                                                    fallbackPath = correctedPath
                                            }
                                        }
                                    }
                                } catch (e: Throwable) {
                                    Logger2.logThrowable(e, 6)
                                }
                            }

                            this?.close()
                        }
                    } catch (e: Throwable) {
                        Logger2.log(3, Logger2.stackTraceString(e))
                        // A failing display-name query replaces the first error as the return
                        // value.
                        return e
                    }
                }

                // The first query's error is returned even when the recovery above found a path.
                return queryError
            }

            /**
             * Dispatch uses the original uri, not the unwrapped contentUri.
             */
            if (DocumentsContract.isDocumentUri(context, uri)) {
                when (uri.authority) {
                    "com.android.externalstorage.documents" -> {
                        // The document id is appended as a path under the external storage
                        // directory. An unreadable existing file goes to fallbackPath, and a
                        // missing file leaves path as it was.
                        val externalFile = File(Environment.getExternalStorageDirectory(), uri.documentId)

                        if (externalFile.exists() && externalFile.canRead())
                            path = externalFile.path
                        else if (externalFile.exists())
                            fallbackPath = externalFile.path
                    }
                    "com.android.providers.downloads.documents" -> {
                        // Documents under e.g. "/document/raw:/storage/emulated/0/Tutorial.jpg"
                        if (path.startsWith("${File.separatorChar}document${File.separatorChar}raw${File.pathSeparatorChar}${File.separatorChar}")) {
                            // Example: "/document/raw:/storage/emulated/0/Tutorial.jpg" loses
                            // "/document/raw:" and becomes "/storage/emulated/0/Tutorial.jpg".
                            val externalPath = path.removePrefix("${File.separatorChar}document${File.separatorChar}raw${File.pathSeparatorChar}")
                            val f = File(externalPath)

                            if (f.exists() && f.canRead())
                                path = externalPath
                            else if (f.exists())
                                fallbackPath = externalPath
                        } else if (path.startsWith("${File.separatorChar}document${File.separatorChar}raw" + Uri.encode(File.pathSeparator + File.separator))) {
                            val externalPath = Uri.decode(
                                path.removePrefix("${File.separatorChar}document${File.separatorChar}raw" + Uri.encode(File.pathSeparator))
                            )
                            val f = File(externalPath)

                            if (f.exists() && f.canRead())
                                path = externalPath
                            else if (f.exists())
                                fallbackPath = externalPath
                        } else {
                            // Otherwise the document id must be numeric, because toLong throws out
                            // of resolveMediaFile; the id is appended to the public downloads Uri,
                            // and the Download folder is used for the display-name fallback.
                            val downloadsUri = "content:${File.separatorChar}${File.separatorChar}downloads${File.separatorChar}public_downloads"
                                .toUri()
                            val documentUri = ContentUris.withAppendedId(
                                downloadsUri,
                                uri.documentId.toLong()
                            )
                            error = queryMediaColumns(
                                documentUri,
                                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                            )
                        }
                    }
                    "com.android.providers.media.documents" -> {
                        // Tries the downloads table first. If path is still the raw Uri path, it
                        // queries mediaUri with the Documents folder, and that second result
                        // overwrites error.
                        if (uri.documentType == "document") {
                            val downloadsUri = "content:${File.separatorChar}${File.separatorChar}downloads${File.separatorChar}public_downloads"
                                .toUri()
                            val documentUri = ContentUris.withAppendedId(
                                downloadsUri,
                                uri.documentId.toLong()
                            )
                            error = queryMediaColumns(
                                documentUri,
                                File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
                            )
                            if (path == uri.path) // The cursor didn't resolve a path at all
                                error = queryMediaColumns(
                                    mediaUri,
                                    File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS)
                                )
                        } else
                            error = queryMediaColumns(mediaUri)
                    }
                    else -> error = queryMediaColumns(mediaUri)
                }
            } else
                error = queryMediaColumns(mediaUri)

            /**
             * error holds the result of the last queryMediaColumns call, or null for branches that
             * built a File directly.
             */
            return Pair(
                MediaFileInfo(
                    path, fallbackPath,
                    mediaId, dateTaken,
                    orientation, width, height,
                ), error
            )
        }

        /** [intent] itself when one app handles it, else a chooser titled [titleId]. */
        @JvmStatic
        fun chooserIntent(intent: Intent, context: Context, @StringRes titleId: Int): Intent = intent.createChooserIntent(context, titleId)

        // Exactly one matching activity returns the intent unchanged. Zero or several matches both
        // produce a chooser.
        fun Intent.createChooserIntent(context: Context, @StringRes titleId: Int): Intent {
            return if (context.packageManager.queryIntentActivities(this, 0).size == 1)
                this
            else
                Intent.createChooser(this, string(titleId))
        }

    }
}
