/*
 * Runs a setup step where the user picks brand kit colours for six fixed keys, from primary to
 * white. bindPlaceholder shows each key's hex text and a tinted swatch, and falls back to pure
 * black or white for those two keys. onAssetBound opens the colour picker with request code 9103,
 * and the result comes back to onActivityResult. That method makes sure the brand kit content and
 * colour lists are loaded, then hands off to applyColorIfLoaded. applyColorIfLoaded either adds a
 * new colour asset or sends a PATCH for the existing one, and shows the progress view while work
 * is pending.
 */
package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.model.BrandKitAsset
import app.model.BrandKitColor
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.colors
import com.dorderio.app.model.content
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.tintDrawable
import app.resources.EnvironmentConfig
import com.dorderio.app.model.bkcolors
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.core.util.setVisibilityAnimated
import org.jetbrains.anko.startActivityForResult
import com.dorderio.certificates.R
import support.getViewSurfaceColor

/**
 * Each pair links a brand kit key to a view id, and the pairs are handed to the base class.
 */
class SetupPlaceholdersColors : PlaceholderAssetSetup<BrandKitAsset>(
    "colour_primary" to R.id.bPrimary,
    "colour_secondary" to R.id.bSecondary,
    "colour_tertiary" to R.id.bTertiary,
    "colour_quaternary" to R.id.bQuaternary,
    "colour_black" to R.id.bBlack,
    "colour_white" to R.id.bWhite
) {
    override fun getDialogScreen(): DialogScreen = DialogScreen.SETUP_PLACEHOLDERS_COLORS

    init {
        microApp
    }

    /**
     * Assets here must be BrandKitColor, because any other type makes the cast throw.
     */
    override fun getAssetValue(asset: BrandKitAsset): String? =
        (asset as BrandKitColor).hexColor

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9103 && resultCode == Activity.RESULT_OK) {
            // The key is read once, so both load callbacks below apply the colour to the same key.
            val key = editedKey
            // A missing extra becomes 0, which applyColorIfLoaded treats as the no-colour choice.
            val color = data?.getIntExtra("item", 0) ?: 0

            var error = false

            // These locals are shared by both load callbacks. Each callback sets its flag and
            // calls applyColorIfLoaded, which does nothing until both flags are true, so the
            // change is applied by whichever load finishes last. A failure in either load sets
            // error for that call.
            var contentLoaded = brandKitContext.content != null
            var colorsLoaded = brandKitContext.colors != null

            if (contentLoaded && colorsLoaded)
                applyColorIfLoaded(contentLoaded, colorsLoaded, error, this, key, color)
            else
                progressView?.setVisibilityAnimated(View.VISIBLE)

            if (!contentLoaded) brandKitContext.loadAssets(BrandKitAssetType.CONTENT, activity) {
                if (!it)
                    error = true

                contentLoaded = true
                applyColorIfLoaded(contentLoaded, colorsLoaded, error, this, key, color)
            }

            if (!colorsLoaded) brandKitContext.loadAssets(BrandKitAssetType.COLOR, activity) {
                if (!it)
                    error = true

                colorsLoaded = true
                applyColorIfLoaded(contentLoaded, colorsLoaded, error, this, key, color)
            }
        }
    }

    override fun onAssetBound(holder: ViewGroup, key: String, item: BrandKitAsset?) {
        // Request code 9103 is matched in onActivityResult. The picker starts from the current
        // colour, or from black or white for those keys, or from null for any other unset key.
        startActivityForResult<ColorPickerActivity>(9103,
            "argDisableNoColorOption" to true,
            "argBrandKitContext" to brandKitContext.ordinal,
            "item" to (
                    (item as BrandKitColor?)?.color ?:
                    when (key) {
                        "colour_black" -> Color.BLACK
                        "colour_white" -> Color.WHITE
                        else -> null
                    }
            )
        )
    }

    /**
     * Child 1 is expected to be the hex label and child 2 the swatch image; the safe casts skip
     * any other view type.
     */
    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        vItem.getChildAt(1).run {
            (this as? TextView)?.text = (item as BrandKitColor?)?.hexColor ?: when (key) {
                "colour_black" -> "#000000"
                "colour_white" -> "#FFFFFF"
                else -> null
            }
        }

        vItem.getChildAt(2).run {
            (this as? ImageView)?.run {
                val colorInt = (item as BrandKitColor?)?.color ?: (when (key) {
                    "colour_black" -> Color.BLACK
                    "colour_white" -> Color.WHITE
                    else -> null
                })

                // The swatch is tinted over the view's surface colour; with no colour, the stroked
                // empty circle is shown instead.
                if (colorInt != null)
                    drawable?.tintDrawable(colorInt, getViewSurfaceColor(this))
                else
                    setImageResource(R.drawable.solid_circle_stroked)
            }
        }
    }

    companion object {
        private fun applyColorIfLoaded(
            contentLoaded: Boolean,
            colorsLoaded: Boolean,
            error: Boolean,
            colors: SetupPlaceholdersColors,
            key: String?,
            colorInt: Int
        ) {
            // If either list is missing, a load is still pending, so nothing happens yet.
            if (!contentLoaded || !colorsLoaded)
                return
            else if (error) {
                colors.progressView?.setVisibilityAnimated(View.GONE)
                colors.showErrorToast()
                return
            }

            // The key's latest content entry gives an assetId, which is matched against the loaded
            // colours. A null key, no content or no match leaves brandKitColor null and takes the
            // new-colour path.
            val brandKitColor = key?.let { colors.brandKitContext.findLatestContent(it) }?.let { content ->
                colors.brandKitContext.bkcolors!!.firstOrNull {
                    it.id == content.assetId
                }
            }

            // The endpoint is only used in the PATCH branch, where brandKitColor is non-null, so
            // the id suffix is present there.
            val endpoint = "${BrandKitAssetType.COLOR.buildEndpoint(colors.brandKitContext.isCompany)}/${brandKitColor?.id}"

            if (brandKitColor == null) {
                // New color (the key previously had no color selected)
                if (colorInt != 0) {
                    val newColor = BrandKitColor()
                    newColor.setColorCode(colorInt)
                    colors.addNewAsset(newColor, key)
                } else {
                    // The "no color" option was also selected
                    colors.progressView?.setVisibilityAnimated(View.GONE)
                }
            } else {
                // Existing color
                if (colorInt != 0) {
                    // The edit goes into newColor, and brandKitColor receives the code only after
                    // the server returns data.
                    val newColor = brandKitColor.clone()
                    newColor.setColorCode(colorInt)
                    colors.progressView?.setVisibilityAnimated(View.VISIBLE)

                    // Sends the edited colour as a JSON body. A non-null result.data counts as
                    // success, and anything else shows the error toast.
                    FirestarterK<Any?>(
                        colors.activity,
                        endpoint,
                        newColor.toJson().toJsonBody(),
                        env = EnvironmentConfig.getApiUrl(),
                        method = MethodType.PATCH,
                        completion = { result ->
                            colors.progressView?.setVisibilityAnimated(View.GONE)
                            if (result.data != null) {
                                brandKitColor.setColorCode(newColor.colorCode)
                                colors.updateOrAddAsset(brandKitColor, key)
                            } else
                                colors.showErrorToast()
                        }
                    )
                } else {
                    // The "no color" option was selected
                    colors.progressView?.setVisibilityAnimated(View.GONE)
                }
            }
        }
    }
}
