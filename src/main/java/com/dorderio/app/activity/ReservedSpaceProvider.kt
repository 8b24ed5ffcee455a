/*
 * Computes how much bottom space to reserve on the upgrade screen. It starts from the navigation
 * bar height in the shared IntRef, which ApplyWindowInsetsListener fills in, and adds an amount
 * that depends on the screen mode.
 */
package com.dorderio.app.activity

import android.view.View
import app.util.ThemeUtils
import com.dorderio.app.utilities.usesAltLayout
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref

internal class ReservedSpaceProvider(
    private val navigationBarHeight: Ref.IntRef,
    private val owner: UpgradeActivity
) : () -> Int {
    override fun invoke(): Int {
        var space = navigationBarHeight.element

        // The first matching branch wins. The offer and startup-purchase modes use the taller of
        // llUpgrade's measured height (0 if it is missing) and a dimen. The default layout adds 64
        // dp, and the alt layout adds nothing.
        space += when {
            owner.showsOffer() -> maxOf(
                owner.findViewById<View>(R.id.llUpgrade)?.height ?: 0,
                ThemeUtils.getDimensionPixels(R.dimen.upgrade_offer_continue_height)
            )
            owner.isStartupPurchase() -> maxOf(
                owner.findViewById<View>(R.id.llUpgrade)?.height ?: 0,
                ThemeUtils.getDimensionPixels(R.dimen.upgrade_continue_height)
            )
            !usesAltLayout() -> ThemeUtils.dpToPxInt(64)
            else -> 0
        }

        return space
    }
}
