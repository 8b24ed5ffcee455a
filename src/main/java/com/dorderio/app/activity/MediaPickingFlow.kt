package com.dorderio.app.activity

/**
 * Why media is being picked: the picker activities and pages read it to choose their tabs, title
 * and what happens with the picked item. It travels by name under "argMediaPickingFlow".
 */
enum class MediaPickingFlow {
    /**
     * Entries travel by name, so renaming one breaks any intent extra built with the old name.
     */
    ADD_IMAGE,
    REMOVE_BACKGROUND,
    CONVERT_IMAGE,
    IMAGE_OPTIONS,
    IMAGE_FOR_VIDEO,
    VIDEO,
    AUDIO,

    // Editor
    EDITOR_IMAGE,
    EDITOR_BACKGROUND,
    EDITOR_IMAGE_FOR_VIDEO,
    EDITOR_VIDEO,
    EDITOR_AUDIO,

    // Brand kit library
    LIBRARY_IMAGE,
    LIBRARY_BACKGROUND,
    LIBRARY_LOGO,
    LIBRARY_ICON,
    LIBRARY_IMAGE_FOR_VIDEO,
    LIBRARY_VIDEO,

    // Template automation (TemplatePlaceholderFiller)
    TEMPLATE_PLACEHOLDER_IMAGE,
    TEMPLATE_PLACEHOLDER_LOGO;

    /**
     * Only the three plain video flows count. IMAGE_FOR_VIDEO and the other _FOR_VIDEO flows do
     * not.
     */
    val isVideo: Boolean
        get() = this == VIDEO || this == EDITOR_VIDEO || this == LIBRARY_VIDEO

    val isAudio: Boolean
        get() = this == AUDIO || this == EDITOR_AUDIO

    // A video project may lose its last audio track, but not its last video or image part
    val allowsEmptyProject: Boolean
        get() = isAudio

    fun isTemplateAutomation(): Boolean = this == TEMPLATE_PLACEHOLDER_IMAGE || this == TEMPLATE_PLACEHOLDER_LOGO
}
