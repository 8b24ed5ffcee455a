package net

import android.net.Uri
import java.io.File

/**
 * The string as a Uri: one with a scheme as it is, a bare file path as a file Uri.
 */
val String.mayBeUri: Uri
    get() = Uri.parse(this).takeIf { it.scheme != null } ?: Uri.fromFile(File(this))
