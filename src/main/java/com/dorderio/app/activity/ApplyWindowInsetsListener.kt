/*
 * Applies window insets on the upgrade screen and keeps its layout in step with other listeners.
 * The bottom inset goes into the navigationBarHeight IntRef, which ReservedSpaceProvider reads
 * back through getReservedSpace. Because of that, the value is stored before the reserved space is
 * computed. Side insets are added to horizontal padding or margins, and the bottom inset goes to
 * bottom padding. headerHeight is shared with OnHeaderLaidOut. Whichever of the two runs first
 * fills it in, and both use it to size content below the header.
 */
package com.dorderio.app.activity

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import app.resources.ViewIds
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils
import com.dorderio.app.utilities.usesAltLayout
import com.dorderio.certificates.R
import kotlin.jvm.internal.Ref
import kotlin.math.max

internal class ApplyWindowInsetsListener(
    private val navigationBarHeight: Ref.IntRef,
    private val getReservedSpace: () -> Int,
    private val owner: UpgradeActivity,
    private val originalUpgradePaddingBottom: Int,
    private val headerHeight: Ref.IntRef,
    private val ivHeader: ImageView?,
    private val originalPaddingLeft: Int,
    private val originalPaddingRight: Int,
    private val originalPaddingBottom: Int
) : (View, WindowInsetsCompat) -> Unit {
    override fun invoke(view: View, insets: WindowInsetsCompat) {
        val left = insets.systemWindowInsetLeft
        val right = insets.systemWindowInsetRight
        // This is stored before getReservedSpace runs, because ReservedSpaceProvider starts its
        // sum from this value.
        navigationBarHeight.element = insets.systemWindowInsetBottom

        // For example, a 48 px navigation bar with no offer, no startup purchase and the default
        // layout gives 48 + 64 dp in pixels.
        val rsp = getReservedSpace()

        if (owner.showsTrialFlow()) {
            val llUpgrade = owner.findViewById<View>(R.id.llUpgrade)
            // Bottom padding is the navigation bar height plus the padding captured at setup; for
            // example, 48 + 16 = 64 px.
            llUpgrade?.setPadding(left, llUpgrade.paddingTop, right, navigationBarHeight.element + originalUpgradePaddingBottom)

            if (!usesAltLayout()) {
                llUpgrade?.setBackgroundColor(
                    Logger2.withAlpha(
                        ThemeUtils.getThemeColor(
                            owner,
                            android.R.attr.colorBackground,
                            ThemeUtils.getColor(R.color.backgroundLight, view)
                        ),
                        230
                    )
                )

                Logger2.setPaddingBottom(rsp, owner.findViewById<LinearLayout>(ViewIds.llContent))
            }
        }

        // Only direct children of llContent are checked, and the tag marks which ones receive the
        // side insets.
        owner.findViewById<LinearLayout>(ViewIds.llContent).run {
            children.filter { it.tag == ThemeUtils.getString(R.string.add_navigation_bar_padding) }.forEach { child ->
                val originalPadding = owner.originalSpacings.getOrPut(child.hashCode()) {
                    Rect(child.paddingLeft, child.paddingTop, child.paddingRight, child.paddingBottom)
                }

                child.setPadding(
                    originalPadding.left + left,
                    originalPadding.top,
                    originalPadding.right + right,
                    originalPadding.bottom
                )
            }

            // Children whose layout params are not MarginLayoutParams are skipped without change.
            children.filter { it.tag == ThemeUtils.getString(R.string.add_navigation_bar_margin) }.forEach { child ->
                (child.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                    val originalMargin = owner.originalSpacings.getOrPut(child.hashCode()) {
                        Rect(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin)
                    }

                    lp.setMargins(
                        originalMargin.left + left,
                        originalMargin.top,
                        originalMargin.right + right,
                        originalMargin.bottom
                    )
                }
            }
        }

        owner.findViewById<RelativeLayout>(ViewIds.rlSeePricing)?.setPadding(left, 0, right, navigationBarHeight.element)

        if (!usesAltLayout()) {
            owner.findViewById<ConstraintLayout>(ViewIds.clUpgradeOptions)?.setPadding(left, 0, right, navigationBarHeight.element)

            // Zero means OnHeaderLaidOut has not yet recorded the header. In that case the
            // header's bottom edge is measured here, if ivHeader exists.
            if (headerHeight.element == 0) ivHeader?.run { headerHeight.element = top + height }

            // If the activity has no scroll view, the content root stands in for it.
            val sv = owner.scrollView ?: owner.findViewById(android.R.id.content)

            // For example, a 1800 px scroll view with a 400 px header and 216 px reserved gives a
            // minimum height of 1184 px.
            view.minimumHeight = sv.height - headerHeight.element - rsp
        }

        // On the alt layout, bottom padding becomes the larger of the original and rsp; otherwise
        // it stays at the original value. For example, original 20 and rsp 216 give 216 on the alt
        // layout and 20 otherwise.
        view.setPadding(
            left + originalPaddingLeft,
            view.paddingTop,
            right + originalPaddingRight,
            max(originalPaddingBottom, if (usesAltLayout()) rsp else 0)
        )
    }
}
