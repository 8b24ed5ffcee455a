/*
 * Background task that builds a full EditorElement from one layer's JSON and puts it in place of
 * the placeholder element in the shared layers list. It then goes on into that element's inner
 * layers through prepareInnerLayers. The waiting array, layers list and callback are shared by
 * every task in one preparation run. On success only prepareInnerLayers is called from here; if
 * any Throwable escapes, the task logs it and calls checkForCompletion itself.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.core.util.Logger2
import app.model.DesignPage
import org.json.JSONObject

internal class LayerDetailsTask(
    private val logPrefix: String,
    private val id: String,
    private val json: String,
    private val restrictions: JSONObject?,
    private val page: DesignPage,
    private val element: EditorElement,
    private val layers: MutableList<EditorElement>,
    private val inSelection: Boolean,
    private val recursionLevel: Int,
    private val waiting: Array<Int?>,
    private val callback: (MutableList<EditorElement>) -> Unit,
) : (AsyncContext<DesignEditorActivity>) -> Unit {
    override fun invoke(it: AsyncContext<DesignEditorActivity>) {
        val e = try {
            // The activity is read from a weak reference, so it may be null here if the activity
            // is gone.
            val prepared = EditorElement(JSONObject(json), restrictions, page, it.weakRef.get(), false)

            prepared.parentId = element.parentId
            prepared.parent = element
            val isTopLevelElement = prepared.parentId == null
            // Child elements, those with a parentId, lose the layer-order-all, group and crop
            // actions, while top-level elements keep every action. The iterator's remove allows
            // the list to change during the loop.
            if (!isTopLevelElement) {
                val it = prepared.applicableActions.iterator()
                while (it.hasNext()) {
                    val act = it.next().action
                    if (act == ElementActionType.LayerOrderAll || act == ElementActionType.Group || act == ElementActionType.Crop) {
                        it.remove()
                    }
                }
            }

            // indexOf finds the placeholder by equality; if it is no longer in the list, indexOf
            // gives -1, the assignment throws, and the catch below handles it.
            layers[layers.indexOf(element)] = prepared
            Logger2.log("$logPrefix prepareLayers layer $id now has details")

            prepareInnerLayers(
                recursionLevel, prepared, logPrefix, id, layers, callback,
                it, restrictions, inSelection, waiting
            )

            null
        } catch (t: Throwable) {
            Logger2.logThrowable(t, 6)

            t
        }

        if (e != null)
            checkForCompletion(waiting, logPrefix, recursionLevel, layers, inSelection, callback)
    }
}
