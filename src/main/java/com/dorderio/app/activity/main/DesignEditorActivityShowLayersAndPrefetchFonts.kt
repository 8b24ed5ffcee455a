/*
 * Ignores its Boolean argument: it shows or hides both layers buttons by the editor's layers
 * support, then fetches Google Fonts only when none are loaded yet.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.editor.isEditorFeatureSupported
import com.dorderio.certificates.R
import com.dorderio.core.view.ImageView

class DesignEditorActivityShowLayersAndPrefetchFonts(
    val activity: DesignEditorActivity
) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        // Both layers buttons, landscape and portrait, follow the editor's feature support; a
        // missing view is skipped.
        isEditorFeatureSupported("layers").let { hasLayers ->
            activity.findViewById<ImageView>(R.id.bLayersL)?.setVisibility(if (hasLayers) View.VISIBLE else View.GONE)
            activity.findViewById<ImageView>(R.id.bLayersP)?.setVisibility(if (hasLayers) View.VISIBLE else View.GONE)
        }

        // The empty check stops another fetch each time this runs once fonts are loaded.
        activity.apply {
            // Prefetch Google Fonts
            if (Fonts.googleFonts.isEmpty())
                Fonts.fetchGoogle(activity, null)
        }
    }
}
