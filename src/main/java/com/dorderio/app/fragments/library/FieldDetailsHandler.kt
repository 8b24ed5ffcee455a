/*
 * Handles user details for one field. If the content is non-empty and the brand kit is unlocked,
 * it posts an event at once: either a bare text change or a new text element with default styling.
 * A locked kit opens the field editor instead. Otherwise, a selectable field reloads details and
 * offers them in a selector dialog, and the picked entry posts the same events.
 */
package com.dorderio.app.fragments.library

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.Event
import com.dorderio.app.model.TextSettings
import com.dorderio.app.utilities.colorCode
import com.dorderio.core.util.alertCompatSelectorFragment
import com.dorderio.core.util.showAlertDialog
import app.model.BrandKitAsset
import app.model.FontFamily
import app.model.FontVariant
import app.model.TextAsset

class FieldDetailsHandler(
    val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    val field: BrandKitField,
    val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder,
    val view: View
) : (Map<String, List<String>>) -> Unit {

    override fun invoke(details: Map<String, List<String>>) {
        // Set before branching, so it changes even on paths that post nothing.
        placeholders.currentFieldKey = field.key

        val content = field.getValue(details)

        // Lock is checked alongside content, so a locked kit always reaches the editor branch.
        // Null or empty content on an unlocked kit falls through to the selectable branch.
        if (!content.isNullOrEmpty() && !placeholders.brandKitContext.isLocked) {
            // In this mode only the content string is posted and no TextAsset is built.
            if (placeholders.textChangeOnly) {
                Event(
                    "cmdTextChanged", description = content, flag = true
                ).post(0L)
            } else {
                // The pair's first value names the font family and its second becomes
                // FontVariant's third argument; 22f goes to TextSettings.
                val defaultTextColor = Color.BLACK
                val defaultTypeface = "Nunito" to 12
                val defaultFontSizeInPx = 22f

                Event(
                    "cmdBrandKitElementSelected",
                    id = field.key,
                    payload = TextAsset().apply {
                        defaultContent = content
                        settings = TextSettings(
                            FontVariant(FontFamily(defaultTypeface.first), "Regular", defaultTypeface.second),
                            defaultFontSizeInPx
                        )
                        colorCode = defaultTextColor
                    },
                    analyticsContext = placeholders.brandKitContext
                ).post(0L)
            }
        } else if (placeholders.brandKitContext.isLocked) {
            // Reached with any content, even null or empty; a missing activity ends the call
            // silently.
            field.edit(placeholders.activity ?: return, content, FieldEditCallback(holder, view as ViewGroup, field))
        } else if (field.isSelectable) {
            // Passes false, unlike DetailsUpdateHandler, so errors from this fetch are shown even
            // if none were visible.
            holder.withUserDetails(showErrorOnlyIfVisible = false) { userDetails ->
                val contents = mutableListOf<String>()

                // Alternatives are added in declared order, skipping null or empty ones.
                field.alternatives.forEach { it.getValue(userDetails)?.let { content ->
                    if (content.isNotEmpty()) contents += content
                } }

                // The field's own value goes in front, so value V with alternatives A and B gives
                // [V, A, B].
                field.getValue(userDetails)?.let { contents.add(0, it) }

                // The selector's index points into contents as built above.
                alertCompatSelectorFragment(placeholders, field.title, contents) { index ->
                    contents[index].let { content ->
                        if (placeholders.textChangeOnly) {
                            Event(
                                "cmdTextChanged", description = content, flag = true
                            ).post(0L)
                        } else {
                            // Same defaults as the direct branch; changing only one makes the two
                            // paths style text differently.
                            val defaultTextColor = Color.BLACK
                            val defaultTypeface = "Nunito" to 12
                            val defaultFontSizeInPx = 22f

                            Event(
                                "cmdBrandKitElementSelected",
                                id = field.key,
                                payload = TextAsset().apply {
                                    defaultContent = content
                                    settings = TextSettings(
                                        FontVariant(FontFamily(defaultTypeface.first), "Regular", defaultTypeface.second),
                                        defaultFontSizeInPx
                                    )
                                    colorCode = defaultTextColor
                                },
                                analyticsContext = placeholders.brandKitContext
                            ).post(0L)
                        }
                    }
                }.showAlertDialog()
            }
        }
    }

}
