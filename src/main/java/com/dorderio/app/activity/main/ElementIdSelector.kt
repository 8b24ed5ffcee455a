/*
 * Singleton selector that maps an editor element to its nullable id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

internal object ElementIdSelector: (EditorElement) -> String? {
    override fun invoke(it: EditorElement) = it.id
}
