package com.dorderio.app.fragments.editor

/**
 * Kind of content a restricted template lets the user choose for an element; the ordinal is the
 * argument index of RestrictedPicker.
 */
enum class RestrictedContentType {
    /**
     * The ordinal is passed as an argument index, so the order of these constants must be kept.
     */
    text,
    image,
    background,
    logo,
    icon,
    video
}
