package com.dorderio.app.model

enum class TemplatePlaceholdersGroupType(val id: String?, private val permittedAssetTypes: Set<TemplateAssetType>) {
    TEXT("Text", setOf(TemplateAssetType.TEXT)),
    MEDIA("Image", setOf(TemplateAssetType.IMAGE, TemplateAssetType.LOGO)),
    STYLE("Style", setOf(TemplateAssetType.TEXT, TemplateAssetType.IMAGE, TemplateAssetType.LOGO, TemplateAssetType.COLOR)), // Fonts, images, logos and colors
    CUSTOM(null, setOf(TemplateAssetType.TEXT, TemplateAssetType.IMAGE, TemplateAssetType.LOGO, TemplateAssetType.COLOR)); // The catch-all type to use if no id-based match is found

    companion object {
        /**
         * Never returns null: any id with no match, including one that matches no constant, maps
         * to CUSTOM.
         */
        fun fromId(id: String): TemplatePlaceholdersGroupType {
            return values().find { it.id == id } ?: CUSTOM
        }
    }
}
