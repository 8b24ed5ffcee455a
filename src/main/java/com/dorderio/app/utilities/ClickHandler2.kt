package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.ExportFlow
import com.dorderio.core.util.setVisibilityAnimated
import kotlin.jvm.internal.Ref
import app.billing2.ExportRawPdfFragment

/**
 * kind picks how owner is cast: 0 means an ExportRawPdfFragment, and any other value means a
 * LicensePayment.
 */
class ClickHandler2(val owner: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                owner as ExportRawPdfFragment
                owner.exportPdf(ExportFlow.DOWNLOAD)
            }
            else -> {
                owner as LicensePayment

                if (owner.isOfflineMode()) {
                    val paymentMethod = owner.paymentMethod
                    // Only cart items that cost credits need the asset and credit checks below.
                    val ids = owner.cartItems.filter { it.requiredCredits > 0 }

                    // If nothing costs credits, payment goes ahead at once.
                    if (ids.isEmpty()) {
                        owner.pay(paymentMethod, ids, 2)
                    } else {
                        owner.notifyPaymentProgress(true)
                        owner.updateState()

                        // These flags start false and are shared with both callbacks, which set
                        // them as their results arrive.
                        val hasJpegBrandAssets = Ref.BooleanRef()
                        val hasPngBrandAssets = Ref.BooleanRef()
                        val canUseBulkCreate = Ref.BooleanRef()

                        // Both flags are still false here, so this branch does not run on this
                        // call. Both lookups start, and each callback reads the other's flag.
                        if (hasJpegBrandAssets.element && hasPngBrandAssets.element) {
                            owner.pay(paymentMethod, ids, 2)
                        } else {
                            owner.rootView?.let { setVisibilityAnimated(View.VISIBLE, it) }

                            if (!hasPngBrandAssets.element)
                                BrandKitContext.USER_ASSETS.load(owner.toolbarActivity, UserAssetsCallback(paymentMethod, owner, ids, canUseBulkCreate, hasPngBrandAssets, hasJpegBrandAssets), true)

                            if (!hasJpegBrandAssets.element) {
                                owner.toolbarActivity?.fetchCredits(
                                    UpsellCallback(
                                        paymentMethod, owner, ids, canUseBulkCreate, hasJpegBrandAssets, hasPngBrandAssets
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
