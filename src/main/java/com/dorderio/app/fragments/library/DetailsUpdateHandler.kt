/*
 * Fills a fields holder's view slots once text assets load. With assets, it fetches the user's
 * details, keeps those with content that also have an asset, turns them into fields and binds them
 * to the slots in order. With null assets, it only hides progress and may show errors.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitField
import app.model.BrandKitAsset
import app.model.TextAsset

class DetailsUpdateHandler(
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>
) : (Map<String, TextAsset>?) -> Unit {
    override fun invoke(assets: Map<String, TextAsset>?) {
        if (assets != null) {
            // A detail counts as having content only if its first value is non-empty and, when a
            // query is set, submitCurrentQuery accepts it.
            holder.withUserDetails(showErrorOnlyIfVisible = true) { details ->
                var detailsWithContent = details.filterValues { it.firstOrNull()?.let { it.isNotEmpty() && (placeholders.query.isEmpty() || placeholders.submitCurrentQuery(it)) } ?: false }

                // Only keys present in both maps survive; for example, details {a, b} with assets
                // {b, c} give {b}.
                val fieldsWithContent = detailsWithContent.keys.intersect(assets.keys)

                // Walking BrandKitField.values() keeps enum order and ignores set order. Each
                // field is swapped for its fallback when it has one, and distinct() merges fields
                // that share a fallback.
                val fields = BrandKitField.values().filter { it.key in fieldsWithContent }.map { field ->
                    field.fallback ?: field
                }.distinct()

                // Fill the view slots in order, clearing any slot left without a field
                holder.views.entries.forEachIndexed { index, entry ->
                    val field = fields.getOrNull(index)
                    // With 2 fields and 3 slots, the third slot gets null and is bound empty.
                    entry.setValue(field)

                    holder.bindField(entry.key, field)
                }

                holder.progressShown = false
            }
        } else {
            holder.progressShown = false
            if (placeholders.showErrors)
                placeholders.setErrorsShown(true)
        }
    }

}
