/*
 * Describes each export format: its download format string, three quality settings, image/video
 * flags, project-share support, and a MIME type looked up by enum name.
 */
package com.dorderio.app.network

import com.dorderio.core.util.enumName
import app.billing2.Defaults

enum class Format(
        val downloadFormat: String,
        val highQuality: String,
        val goodQuality: String,
        val defaultQuality: String,
        val image: Boolean = false,
        val video: Boolean = false,
        val supportsProjectShare: Boolean = true
) {
    JPG("jpeg", "100", "95", "85", image = true),
    PNG("png", "100", "100", "100", image = true),
    PDF("pdf", "print", "web", "web"),
    /**
     * DOC downloads as a PDF but, unlike PDF, does not support project share.
     */
    DOC("pdf", "print", "web", "web", supportsProjectShare = false),
    MP4("mp4", "3", "2", "1", video = true)
    ;

    // Looked up by the format's enum name
    val mimeType: String get() = Defaults.mimeTypes.getValue(enumName)
}
