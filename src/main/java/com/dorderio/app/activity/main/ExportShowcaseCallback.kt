/*
 * On a click, tries the order print showcase next and shows the animation showcase only if that
 * call returns false.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.TapTargetAction

internal class ExportShowcaseCallback(val activity: EditorActivity) : (TapTargetAction) -> Unit {
    override fun invoke(exportShowcaseAction: TapTargetAction) {
        if (exportShowcaseAction == TapTargetAction.CLICK && !activity.showOrderPrintShowcase())
            activity.showAnimationShowcase()
    }
}
