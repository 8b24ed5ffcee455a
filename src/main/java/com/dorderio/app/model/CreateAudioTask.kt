/*
 * Builds an audio VideoPart from a URI, downloading it first when it is an HTTP URL, and passes
 * the result or error to the callback. It always ends by calling the callback exactly once, then
 * returns. The part's duration comes from file info read from the local file, so an unreadable
 * file counts as failure.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.utilities.httpClient
import com.dorderio.core.util.VideoProvider
import okhttp3.Request
import org.jetbrains.anko.AnkoAsyncContext
import app.search.AppUtils
import util.ScheduledImport
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

class CreateAudioTask(
    private val uri: String,
    private val callback: (AnkoAsyncContext<Context>, VideoPart?, Throwable?) -> Unit
) : (AnkoAsyncContext<Context>) -> Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<Context>) {
        // Non-HTTP URIs are taken as local paths and used without any download.
        val path = if (!AppUtils.isHttpUrl(uri))
            uri // should be a local path
        else {
            val call = httpClient.newCall(Request.Builder().url(uri).build())
            val file: File
            val stream: InputStream
            try {
                // Both the directory and file names come from pieces of the URL, with file and
                // path separator characters replaced by underscores so each piece stays a single
                // path component.
                val dir = File(
                    ScheduledImport.downloadDir,
                    uri.substringAfterLast('/', uri)
                        .replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                )
                dir.mkdirs()
                file = File(
                    dir,
                    uri.substringBeforeLast('/', uri)
                        .replace(File.separatorChar, '_').replace(File.pathSeparatorChar, '_')
                )
                // A response with no body throws here and is handled by the catch below like any
                // other request failure.
                val body = call.execute().body!!
                stream = body.source().inputStream()
            } catch (t: Throwable) {
                // A cancelled call is reported with a null error, so the caller sees a failure
                // without an exception to show.
                callback(asyncContext, null, if (call.isCanceled()) null else t)
                return
            }

            try {
                // use closes the output and the network stream even if copying throws partway
                // through.
                stream.use { input ->
                    FileOutputStream(file).use {
                        input.copyTo(it)
                    }
                }
            } catch (t: Throwable) {
                callback(asyncContext, null, if (call.isCanceled()) null else t)
                return
            }

            file.path
        }

        try {
            // A file the provider cannot describe becomes a FileNotFoundException, reported
            // through the callback like any other error.
            val info = VideoProvider.getFileInfo(File(path)) ?: throw FileNotFoundException(path)
            callback(asyncContext, VideoPart(VideoPart.Type.AUDIO).also {
                it.path = path
                it.durationMs = info.duration
            }, null)
        } catch (t: Throwable) {
            callback(asyncContext, null, t)
        }
    }
}
