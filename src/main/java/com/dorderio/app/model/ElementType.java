package com.dorderio.app.model;

/**
 * The order of the constants fixes their ordinals; changing it changes anything that relies on
 * ordinal values.
 */
public enum ElementType {
    unknown,
    multiSelect("", "multiselect"),
    text("text", "text", true, false),
    textInsideSticker("text", "text", true, false),
    sticker("vector", "sticker"),
    image("image"),
    logo("logo", "sticker"),
    icon("icon", "sticker"),
    background("", "background"),
    shape("shape"),
    video("video"),
    group("element", "group"),

    /**
     * Native sticker types keep an empty config name and are only matched by their editor name.
     */
    textSticker("text", "", true, true),
    imageSticker("imageSticker", "", false, true),
    elementSticker("elementSticker", "", false, true),
    svgSticker("svgSticker", "", false, true),

    template,
    page,

    videoPart;

    private final String inEditor;
    private final String inConfig;
    private final boolean isText;
    private final boolean isNativeSticker;

    /**
     * With no argument, both names are empty strings and both flags are false.
     */
    ElementType() {
        this("");
    }

    // The config name falls back to the editor name
    ElementType(String inEditor) {
        this(inEditor, inEditor);
    }

    ElementType(String inEditor, String inConfig) {
        this(inEditor, inConfig, false, false);
    }

    public final String getInConfig() {
        return inConfig;
    }

    /**
     * The key restrictions and permissions of this type are stored under in the editor config.
     */
    public final String getKey() {
        return inConfig.isEmpty() ? name() : inConfig;
    }

    public final String getInEditor() {
        return inEditor;
    }

    /**
     * The prefix of this type's permissions, e.g. "image" in "image_position"; empty for types
     * without permissions of their own.
     */
    public final String getPermissionName() {
        return inEditor;
    }

    /**
     * Native stickers live on the video timeline, with a display time and fades.
     */
    public final boolean isTimed() {
        return isNativeSticker;
    }

    public final boolean isNativeSticker() {
        return isNativeSticker;
    }

    public final boolean isText() {
        return isText;
    }

    /**
     * Image content, cropped rather than repositioned: editor images and the native drawable
     * stickers (whose vector shapes are keyed by their fill index).
     */
    public final boolean isImage() {
        return this == image || this == imageSticker || this == elementSticker || this == svgSticker;
    }

    ElementType(String inEditor, String inConfig, boolean isText, boolean isNativeSticker) {
        this.inEditor = inEditor;
        this.inConfig = inConfig;
        this.isText = isText;
        this.isNativeSticker = isNativeSticker;
    }
}
