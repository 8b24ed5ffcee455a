package com.dorderio.dynamic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RenderSize
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.picasso
import com.squareup.picasso.RequestCreator
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream

/**
 * Renders pages of a local PDF into cached PNG files with the platform PdfRenderer, and hands
 * them to Picasso. The PDF feature module of the store build did this work; here it is built in.
 */
object RenderHelper {
    /**
     * Output width in pixels for each size; the height follows each page's aspect ratio.
     */
    private fun widthFor(size: RenderSize) = when (size) {
        RenderSize.TINY -> 120
        RenderSize.SMALL -> 344
        RenderSize.MEDIUM -> 877
        RenderSize.LARGE -> 1600
    }

    fun pageFile(context: Context, pdf: File, index: Int, size: RenderSize): File {
        val dir = File(context.cacheDir, "pdf_pages").apply { mkdirs() }
        // The name includes the path hash and the modification time, so an edited file gets new
        // PNGs instead of stale ones.
        return File(dir, "${pdf.path.hashCode()}_${pdf.lastModified()}_${index}_${size.name}.png")
    }

    /** The page count and the size in points of each page; null when the file cannot be read. */
    fun readPages(pdf: File): List<Pair<Int, Int>>? = try {
        // mediaBox is in points and is truncated to Int: 595.28 x 841.89 gives 595 to 841.
        com.tom_roush.pdfbox.pdmodel.PDDocument.load(pdf).use { document ->
            document.pages.map { page -> page.mediaBox.width.toInt() to page.mediaBox.height.toInt() }
        }
    } catch (t: Throwable) {
        null
    }

    /** Renders one page on the calling thread; null when the file cannot be read. */
    fun renderToFile(context: Context, pdf: File, index: Int, size: RenderSize): File? {
        val out = pageFile(context, pdf, index, size)
        if (out.exists())
            return out

        return try {
            ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                PdfRenderer(fd).use { renderer ->
                    if (index !in 0 until renderer.pageCount)
                        // Returning from inside use still closes the renderer and the descriptor;
                        // no file is written.
                        return null

                    renderer.openPage(index).use { page ->
                        val width = widthFor(size)
                        // A 595 x 842 pt page at MEDIUM gives 877 * 842 / 595 = 1241 px high. Both
                        // bounds keep values at least 1: no division by zero, and createBitmap
                        // rejects 0.
                        val height = (width.toFloat() * page.height / page.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                        bitmap.recycle()
                    }
                }
            }
            out
        } catch (t: Throwable) {
            // A partial PNG would otherwise be served by the exists() check from then on.
            out.delete()
            null
        }
    }

    /**
     * Renders page [pageIndex] of the project's file in the background, then loads it into
     * [imageView]; [modification] adjusts the request first and learns whether the page was
     * rendered anew.
     */
    fun renderPage(
        context: Context,
        project: Project,
        imageView: ImageView,
        size: RenderSize,
        pageIndex: Int = 0,
        modification: (RequestCreator, Boolean) -> Unit
    ) {
        val pdf = File(project.path)

        context.doAsyncDefault {
            // Checked before rendering, so the flag tells whether this call created the PNG.
            val existed = pageFile(context, pdf, pageIndex, size).exists()
            val page = renderToFile(context, pdf, pageIndex, size)

            uiThread {
                // Picasso makes no request for a null path and only sets the placeholder, so the
                // view drops its earlier image.
                val creator = if (page != null) picasso.load(page) else picasso.load(null as String?)
                // The request can only be changed before into() starts it.
                modification(creator, !existed)
                creator.into(imageView)
            }
        }
    }
}
