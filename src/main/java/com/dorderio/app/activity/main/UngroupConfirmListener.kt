/*
 * Ungroups after confirmation. It tells the web view to explode the group and deselect everything,
 * posts the item's action with the first element as sender, reloads that element's layer, and asks
 * for the layers again one second later.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.core.base.runDelayed

import webview.call
import app.model.ElementActionItem

internal class UngroupConfirmListener(private val activity: DesignEditorActivity, private val item: ElementActionItem, private val elements: List<EditorElement>, private val callerId: Int) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.webView?.call("explode")
        activity.webView?.call("deselect_all")

        Event(
            "cmdElementActionSelected",
            requestCode = callerId,
            data = item.action,
            sender = elements.first()
        ).post(0L)

        activity.reloadLayer(elements.first().id)

        runDelayed(1000L, HandleElementActionRequestLayers)
    }
}
