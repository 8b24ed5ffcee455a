/*
 * Handles the server's answer to removing a brand kit font. A 204 reply marks the family
 * unavailable for the activity's brand kit context, drops the font from the list passed in, stores
 * that list and posts an update event. Any other code turns the switch back on and shows an error
 * snackbar. The list is cleared afterwards in every case.
 */
package com.dorderio.app.activity

import android.widget.CompoundButton
import app.networkcheck.ApiResponse
import app.search.AppUtils.isOnline
import app.util.ThemeUtils.getColor
import resources.getString
import app.util.ThemeUtils.getString
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import com.dorderio.app.model.setFonts
import app.model.WebFont
import com.dorderio.certificates.R
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast

internal class FontRemovedCallback(
    private val item: WebFont,
    private val activity: GoogleFontsActivity,
    private val fonts: MutableList<BrandKitFont>,
    private val font: BrandKitFont,
    private val holder: GoogleFontsActivity.ViewHolder,
    private val button: CompoundButton
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        if (response.responseCode == 204) {
            item.setAvailableFor(activity.brandKitContext, false)
            fonts -= font
            // The stored list is a new ArrayList, so it is a separate object from the fonts list
            // that was just edited.
            activity.brandKitContext.setFonts(ArrayList(fonts))
            Event("cmdBrandKitItemsUpdated", BrandKitAssetType.FONT).post(0L)
            activity.toast(com.stripe.android.R.string.done)
        } else {
            // Set first so that turning the switch back on makes onEnabledChanged return early
            // instead of starting an add.
            holder.binding = true
            button.isChecked = true

            // The second line of the message depends on isOnline: "try again soon" when the device
            // is online, "check your connection" when it is not.
            activity.showSnackbar(
                "${getString(R.string.could_not_access_your_brand_kit)}\n${
                    getString(
                        if (isOnline(activity))
                            R.string.please_try_again_soon
                        else
                            R.string.please_check_your_connection
                    )
                }",
                -2,
                getColor(R.color.error, activity),
                getString(android.R.string.ok)
            )
        }

        activity.clearItems()
    }
}
