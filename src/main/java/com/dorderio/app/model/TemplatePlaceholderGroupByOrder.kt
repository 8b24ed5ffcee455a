/*
 * Key selector returning a placeholder group's order, e.g. for sorting.
 */
package com.dorderio.app.model

internal object TemplatePlaceholderGroupByOrder : (TemplatePlaceholderGroup) -> Any? {
    override fun invoke(it: TemplatePlaceholderGroup) = it.order
}
