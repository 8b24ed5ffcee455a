/*
 * A toggle group that restores each button's own corner shape instead of the group's joined shape,
 * and moves button text and icon colors from the current accent back to the default accent.
 * addView records a button's four corner sizes in cornerSizesByIndex, and updateChildShapes
 * reapplies them after super.onMeasure and after a child is removed, so they are the last shapes
 * applied in that pass. The color change runs once per added button, before the superclass adds
 * it.
 */
package com.dorderio.app.widget

import android.content.res.ColorStateList
import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.alpha
import androidx.core.view.isGone
import com.dorderio.core.util.isSameRgb
import com.dorderio.core.view.Button
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.shape.CornerSize
import app.util.ThemeUtils

/**
 * Keeps the corner shapes that each button had when it was added, instead of the group's merged corners.
 */
class MaterialButtonToggleGroupWithoutCorners : MaterialButtonToggleGroup {
    class CornerSizes(
        val topLeft: CornerSize,
        val topRight: CornerSize,
        val bottomRight: CornerSize,
        val bottomLeft: CornerSize
    )

    /**
     * Keyed by the index given to addView; children that are not MaterialButtons add no entry.
     */
    private val cornerSizesByIndex = SparseArray<CornerSizes>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Gone and non-button children are skipped, and a button with no entry keeps whatever shape it
     * has.
     */
    private fun updateChildShapes() {
        for (i in 0 until childCount) {
            val childView = getChildAt(i)

            if (childView.isGone || childView !is MaterialButton)
                continue

            cornerSizesByIndex[i]?.let { corners ->
                childView.shapeAppearanceModel = childView.shapeAppearanceModel.toBuilder()
                    .setTopLeftCornerSize(corners.topLeft)
                    .setTopRightCornerSize(corners.topRight)
                    .setBottomRightCornerSize(corners.bottomRight)
                    .setBottomLeftCornerSize(corners.bottomLeft)
                    .build()
            }
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        (child as? MaterialButton)?.shapeAppearanceModel?.let {
            // Appending (index -1) uses the number of stored entries as the key, so three buttons
            // appended in turn land under 0, 1 and 2; an explicit index overwrites any entry
            // already under that key.
            cornerSizesByIndex.put(
                if (index > -1) index else cornerSizesByIndex.size(), CornerSizes(
                    it.topLeftCornerSize,
                    it.topRightCornerSize,
                    it.bottomRightCornerSize,
                    it.bottomLeftCornerSize,
                )
            )
        }

        // Colors are remapped only when the current accent differs from the default one and the
        // button's checked color matches the current accent in RGB.
        val defaultAccentColor = ThemeUtils.getDefaultAccentColor(child?.context)
        val accentColor = ThemeUtils.getAccentColor(child?.context)

        if (defaultAccentColor != accentColor && child is MaterialButton) {
            val textColors = child.textColors

            if (textColors.defaultColor.let { defaultColor ->
                    isSameRgb(
                        textColors.getColorForState(Button.stateCheckableCheckedEnabled, defaultColor),
                        accentColor
                    )
                }
            ) {
                // Rebuilds the text colors over Button.checkableStateSets, so the four colors must
                // stay in the order of those state sets; only the checked-enabled color changes,
                // to the default accent with the old color's alpha, so a checked color at alpha
                // 0x99 stays at 0x99.
                child.setTextColor(
                    ColorStateList(
                        Button.checkableStateSets,
                        intArrayOf(
                            ColorUtils.setAlphaComponent(
                                defaultAccentColor, textColors.getColorForState(
                                    Button.stateCheckableCheckedEnabled,
                                    textColors.defaultColor
                                ).alpha
                            ),
                            textColors.getColorForState(Button.stateCheckableEnabled, textColors.defaultColor),
                            textColors.getColorForState(
                                ENABLED_STATE_SET,
                                textColors.defaultColor
                            ),
                            textColors.defaultColor
                        )
                    )
                )
            }

            val iconTint = child.iconTint

            if (iconTint.defaultColor.let { defaultColor ->
                    isSameRgb(iconTint.getColorForState(Button.stateChecked, defaultColor), accentColor)
                }
            ) {
                // Same for the icon: the checked tint becomes the default accent at its old alpha,
                // and the default tint covers every other state.
                child.iconTint =
                    ColorStateList(
                        Button.checkedStateSets,
                        intArrayOf(
                            ColorUtils.setAlphaComponent(
                                defaultAccentColor,
                                iconTint.getColorForState(Button.stateChecked, iconTint.defaultColor).alpha
                            ),
                            iconTint.defaultColor
                        )
                    )
            }
        }

        // Corners and colors are read before the superclass adds the button, so they reflect the
        // button as it arrived.
        super.addView(child, index, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateChildShapes()
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        // Drops the stored corners at the child's index only when it is found, then reapplies
        // shapes; entries under higher keys keep their keys.
        val index = indexOfChild(child)

        if (index > -1)
            cornerSizesByIndex.remove(index)

        updateChildShapes()
    }
}
