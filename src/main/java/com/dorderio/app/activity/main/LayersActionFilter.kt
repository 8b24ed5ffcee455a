/*
 * Matches action items of type Layers, which ShowLayersCallback passes to removeAll.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementActionType
import app.model.ElementActionItem

internal object LayersActionFilter : (ElementActionItem) -> Boolean {
    override operator fun invoke(item: ElementActionItem) = item.action == ElementActionType.Layers
}
