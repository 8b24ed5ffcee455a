/*
 * Runs in an Anko background context to decode a thumbnail string into a bitmap and write it as a
 * PNG to thumbFile. It then hands the result to the UI thread. ThumbnailSavedCallback is posted
 * whenever nothing throws, and ThumbnailFailedCallback whenever something does.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.model.EditorElement
import java.io.File
import java.io.FileOutputStream
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.uiThread

class DecodeThumbnailTask(
        private val thumbnail: String,
        private val thumbFile: File,
        private val item: EditorElement,
        private val position: Int
) : (AsyncContext<Layers.ViewHolder>) -> Unit {
    override fun invoke(thread: AsyncContext<Layers.ViewHolder>) {
        val error = try {
            // Everything up to and including the first comma is dropped. For "prefix,AAAA" this
            // keeps "AAAA". With no comma, indexOf returns -1, so the whole string is kept.
            val base64 = thumbnail.substring(thumbnail.indexOf(',') + 1).also { Logger2.v("base64 substring: $it") }
            // decodeByteArray returns null when the bytes are not a decodable image, and that
            // skips the file write.
            val bitmap = Base64.decode(base64, Base64.DEFAULT).run { BitmapFactory.decodeByteArray(this, 0, size) }

            if (bitmap != null) {
                FileOutputStream(thumbFile).use { fos ->
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        item.thumbUrl = "<data>"
                    }
                }
            }

            // This is posted even when bitmap is null, and the callback then falls back to the
            // placeholder.
            thread.uiThread(ThumbnailSavedCallback(position, bitmap, thumbFile, item) )

            false
        } catch (t: Throwable) {
            Logger2.logError(t, 3)

            true
        }

        if (error)
            thread.uiThread(ThumbnailFailedCallback(position, thumbnail, item) )
    }
}
