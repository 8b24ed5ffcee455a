/*
 * Lists the kinds of template assets with their string ids and whether each is a utility kind, and
 * maps each non-utility kind to a section subtitle string resource.
 */
package com.dorderio.app.model

import com.dorderio.certificates.R

enum class TemplateAssetType(val id: String, val isUtilityType: Boolean) {
    TEXT("Text", false),
    IMAGE("Image", false),
    COLOR("Color", false),
    LOGO("Logo", false),
    SECTION("Section", true);

    companion object {
        private val HARDCODED_SECTION_SUBTITLES: Map<TemplateAssetType, Int> = mapOf(
            TEXT to R.string.add_your_information,
            IMAGE to R.string.add_your_images,
            COLOR to R.string.add_your_colors,
            LOGO to R.string.add_your_logos
        )

        @JvmStatic
        fun getHardcodedSectionSubtitles(): Map<TemplateAssetType, Int> {
            return HARDCODED_SECTION_SUBTITLES
        }

        /**
         * Matching is exact and case-sensitive; an unknown id gives null.
         */
        fun fromId(id: String): TemplateAssetType? {
            return values().find { it.id == id }
        }
    }
}
