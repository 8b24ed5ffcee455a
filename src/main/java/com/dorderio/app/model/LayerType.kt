/*
 * Defines the tabs of the layers panel, each with test keys for its tab and list, a title string,
 * whether search is offered, and the element types it shows.
 */
package com.dorderio.app.model

import androidx.annotation.StringRes
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.layers
import com.dorderio.certificates.R

enum class LayerType(
    val tabTestKey: TestKey,
    val listTestKey: TestKey,
    @StringRes val title: Int,
    val supportsSearch: Boolean,
    vararg val elementTypes: ElementType
) {
    /**
     * ALL passes no element types, so its elementTypes array is empty.
     */
    ALL(
        layers.button.all, layers.layerList.all, R.string.all, true
    ),
    TEXT(
        layers.button.text, layers.layerList.text, R.string.text, true,
        ElementType.text,
        ElementType.textInsideSticker
    ),
    /**
     * background is listed here and again under OTHER, so background elements appear in both tabs.
     */
    IMAGES(
        layers.button.images, layers.layerList.images, R.string.images, false,
        ElementType.image,
        ElementType.background
    ),
    OTHER(
        layers.button.other, layers.layerList.other, R.string.other, false,
        ElementType.video,
        ElementType.sticker,
        ElementType.logo,
        ElementType.icon,
        ElementType.shape,
        ElementType.background
    )
}
