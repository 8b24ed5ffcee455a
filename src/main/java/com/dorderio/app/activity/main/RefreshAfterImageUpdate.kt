/*
 * UI-thread step after the resized image is ready: it hides the picker, updates the toolbar and
 * adds the default elements.
 */
package com.dorderio.app.activity.main

object RefreshAfterImageUpdate : Function1<DesignEditorActivity, Unit> by { activity ->
    activity.pickerVisible = false

    activity.updateToolbarButtons()
    activity.addAll(EditorActivity.getElementsDefault(3, activity, null, false))
}
