/*
 * Runs with the laid-out header image and records its bottom edge in the shared headerHeight.
 * Unless an offer is shown and a scroll view exists, it passes the height to the scroll view and
 * sets llOverview's minimum height to fill the rest, minus the reserved space.
 */
package com.dorderio.app.activity

import android.widget.ImageView
import android.widget.LinearLayout
import app.resources.ViewIds
import com.dorderio.core.util.Logger2
import kotlin.jvm.internal.Ref

internal class OnHeaderLaidOut(
    private val headerHeight: Ref.IntRef,
    private val owner: UpgradeActivity,
    private val getReservedSpace: () -> Int
) : (ImageView) -> Unit {
    override fun invoke(view: ImageView) {
        headerHeight.element = view.top + view.height

        if (!owner.showsOffer()) {
            owner.scrollView?.let { sv ->
                Logger2.applyHeaderHeight(headerHeight.element, sv)

                val rsp = getReservedSpace()

                owner.findViewById<LinearLayout>(ViewIds.llOverview).run {
                    minimumHeight = sv.height - headerHeight.element - rsp
                }
            }
        }
    }
}
