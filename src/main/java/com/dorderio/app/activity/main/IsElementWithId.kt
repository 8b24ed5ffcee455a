/*
 * Predicate that matches an editor element whose id equals the given id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement

class IsElementWithId(private val id: String) : (EditorElement) -> Boolean {
    override fun invoke(it: EditorElement) = it.id == id
}
