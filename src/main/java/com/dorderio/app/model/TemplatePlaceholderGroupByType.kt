/*
 * Key selector giving a group's type ordinal, ranking by declaration order.
 */
package com.dorderio.app.model

internal object TemplatePlaceholderGroupByType : (TemplatePlaceholderGroup) -> Any? {
    override fun invoke(it: TemplatePlaceholderGroup) = it.type.ordinal
}
