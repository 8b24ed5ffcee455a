package storage

import app.util.ThemeUtils
import java.io.File

/** Where files picked or downloaded for an upload are copied before they are sent. */
val CACHE_DIRECTORY: File
    get() = File(ThemeUtils.cacheDir, "upload_cache").apply { mkdirs() }
