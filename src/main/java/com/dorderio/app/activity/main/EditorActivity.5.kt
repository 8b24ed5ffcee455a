package com.dorderio.app.activity.main

import android.animation.Animator
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.TextSettings
import com.dorderio.core.activity.RecyclerActivity
import app.model.ElementActionItem
import app.listeners3.OrdinalComparator
import app.listeners3.OrdinalSortComparator

abstract class EditorActivity : RecyclerActivity() {

    var elements2 = mutableListOf<EditorElement>()

    var currentPage = 0

    var elementActionsPending = false

    var animator: Animator? = null

    /**
     * Returns the actions offered for [editorElements]. Several elements are first merged into one
     * multi-select element whose properties and actions combine those of the selection.
     */
    @Suppress("SuspiciousIndentAfterControlFlowStatement")
    fun getApplicableActionsForElements(editorElements: List<EditorElement>, fromPicker: Boolean): List<ElementActionItem> =
        when {
            editorElements.isEmpty() -> ArrayList()
            // A group or a sticker with texts gets Layers prepended when there is no tools
            // fragment. The prepend goes into a copy, so the element's own list is left untouched.
            editorElements.size == 1 -> editorElements.single().let { element ->
                (if (getToolsFragment() == null && (element.type == ElementType.group || element.stickerTexts?.isNotEmpty() == true)) element.applicableActions.toMutableList().apply { add(0, ElementActionItem(this@EditorActivity, ElementActionType.Layers, element, 0)) } else element.applicableActions).also { updateExistingPickers(element, fromPicker, it) }
            }
            else -> {
                // A pair counts as a text sticker only when the second element's sticker texts
                // contain the first, so the order of the selection matters.
                val isTextSticker = editorElements.run { size == 2 && last().stickerTexts?.contains(first()) == true }

                EditorElement("multiSelect", ElementType.multiSelect).apply {
                    subElements = editorElements
                    // The size is at least 2 here, so minOrNull and maxOrNull always find a value
                    // and the !! cannot throw.
                    opacity = editorElements.map(EditorElement::opacity).minOrNull()!!
                    // If any rotation is negative the smallest is taken, otherwise the largest.
                    // For example, rotations 30 and -10 give -10, and 30 and 10 give 30.
                    rotation = editorElements.map(EditorElement::rotation).run { if (any { it < 0 }) minOrNull() else maxOrNull() }!!.toFloat()
                    imageLocked = editorElements.any { it.imageLocked }
                    flippedHorizontally = editorElements.any { it.flippedHorizontally }
                    flippedVertically = editorElements.any { it.flippedVertically }
                    strokeWidth = editorElements.mapNotNull { it.strokeWidth }.maxOrNull() ?: 0f

                    val firstElement = editorElements.first()

                    // A colour is carried over only when every element shares it. Otherwise it
                    // stays at the multi-select default.
                    if (editorElements.all { it.strokeColor == firstElement.strokeColor })
                        strokeColor = firstElement.strokeColor

                    if (editorElements.all { it.fillColor == firstElement.fillColor })
                        fillColor = firstElement.fillColor

                    // Shapes follow the element with the most vector shapes. A fill is kept only
                    // when every element that has a shape at that index agrees.
                    vectorShapes = editorElements.maxByOrNull { it.vectorShapes?.size ?: 0 }?.vectorShapes?.mapIndexed { index, vectorShape ->
                        EditorElement(vectorShape.id, vectorShape.type).apply {
                            if (editorElements.mapNotNull { it.vectorShapes?.getOrNull(index)?.fillColor }.all { it == vectorShape.fillColor })
                                fillColor = vectorShape.fillColor
                        }
                    }

                    vectorStrokes = editorElements.maxByOrNull { it.vectorStrokes?.size ?: 0 }?.vectorStrokes?.mapIndexed { index, vectorStroke ->
                        EditorElement(vectorStroke.id, vectorStroke.type).apply {
                            if (editorElements.mapNotNull { it.vectorStrokes?.getOrNull(index)?.strokeColor }.all { it == vectorStroke.strokeColor })
                                strokeColor = vectorStroke.strokeColor
                        }
                    }

                    // A synthetic font wins over the first element that merely has text settings.
                    // The clone keeps the edits below off the source element.
                    textSettings = (editorElements.firstOrNull { it.textSettings?.font?.synthetic == true } ?: editorElements.firstOrNull { it.textSettings != null })?.textSettings?.clone()
                    textSettings?.bold = editorElements.any { it.textSettings?.bold == true }
                    textSettings?.italic = editorElements.any { it.textSettings?.italic == true }
                    textSettings?.underlined = editorElements.any { it.textSettings?.underlined == true }
                    textSettings?.uppercase = editorElements.any { it.textSettings?.uppercase == true }

                    // Mixed alignments become unknown.
                    if (editorElements.any { it.textSettings?.let { settings -> settings.alignment != textSettings?.alignment } == true })
                        textSettings?.alignment = TextSettings.Alignment.unknown

                    val settings = editorElements.mapNotNull { it.textSettings }

                    // The minimum is taken over the elements that have text settings. That list
                    // cannot be empty while textSettings is non-null, but it can be empty when no
                    // element has text settings. The !! is evaluated even when the null-safe
                    // assignment is skipped.
                    textSettings?.wordSpacing = settings.minOfOrNull { it.wordSpacing }!!
                    textSettings?.paragraphSpacing = settings.minOfOrNull { it.paragraphSpacing }!!
                    textSettings?.lineHeight = settings.minOfOrNull { it.lineHeight }!!
                    textSettings?.letterSpacing = settings.minOfOrNull { it.letterSpacing }!!
                    textSettings?.outlineWidth = settings.minOfOrNull { it.outlineWidth }!!

                    autoPlay = editorElements.any { it.autoPlay }
                    moveToNext = editorElements.any { it.moveToNext }
                    videoControls = editorElements.any { it.videoControls }
                    fullscreen = editorElements.any { it.fullscreen }
                    loop = editorElements.any { it.loop }
                    mute = editorElements.any { it.mute }

                    // Each new action is added at once, so later elements don't repeat it
                    editorElements.forEach { element ->
                        element.applicableActions.mapNotNullTo(applicableActions) { action ->
                            if (!isTextSticker && (action.action in setOf(ElementActionType.EditText, ElementActionType.LayerOrderAll, ElementActionType.Filters, ElementActionType.UseAsBackground, ElementActionType.Crop, ElementActionType.RemoveBackground, ElementActionType.ReplaceImage, ElementActionType.ReplaceElement,
                                    ElementActionType.ConvertToImageBox, ElementActionType.Ungroup, ElementActionType.ReplaceVideo, ElementActionType.ViewVideo, ElementActionType.AddLink, ElementActionType.RemoveLink) ||
                                elements2.size < editorElements.size && action.action in setOf(ElementActionType.Group, ElementActionType.Delete, ElementActionType.Duplicate, ElementActionType.Unlock, ElementActionType.Lock, ElementActionType.Alignment))
                            )
                                null
                            else if (applicableActions.any { it.action == action.action && it.index == action.index }) {
                                null
                            } else {
                                // For a text sticker each action targets the element that supplied
                                // it. Otherwise every action targets the merged multi-select
                                // element.
                                val actionElement = if (isTextSticker) element else this
                                ElementActionItem(this@EditorActivity, action.action, actionElement, action.index).apply {
                                    action.parts.mapTo(parts) {
                                        ElementActionItem(this@EditorActivity, it.action, actionElement, it.index)
                                    }
                                }
                            }
                        }
                    }

                    // When the combined text style action is present, it replaces the separate
                    // weight actions.
                    if (applicableActions.any { it.action == ElementActionType.TextStyleAll })
                        applicableActions.removeAll { it.action == ElementActionType.TextStyleRegular || it.action == ElementActionType.TextStyleLight || it.action == ElementActionType.TextStyleBold || it.action == ElementActionType.TextStyleBlack }

                    // Arrange parts are dropped when there are no page elements at all, or when
                    // any page element lacks position permission.
                    if (elements2.isNotEmpty()) {
                        if (elements2.any { !it.permitted("element_position") })
                            applicableActions.removeAll { it.parts.any { it.action == ElementActionType.Arrange } }
                    } else
                        applicableActions.removeAll { it.parts.any { it.action == ElementActionType.Arrange } }

                    if (isTextSticker) {
                        applicableActions.removeAll { it.action == ElementActionType.Animation }
                        // Sorting is skipped for fewer than two actions. The two branches use
                        // different comparators.
                        if (applicableActions.size > 1)
                            applicableActions.sortWith(OrdinalComparator())
                    } else {
                        // The selection counts as full only when it holds as many elements as the
                        // page list.
                        val isFullSelection = elements2.size == editorElements.size
                        val isInSelectionMode = getToolsFragment() != null

                        // An existing Group action is removed, together with Layer and Ungroup,
                        // when any page element lacks grouping permission. A full selection with
                        // no Group action gets one added.
                        if (applicableActions.any { it.action == ElementActionType.Group }) {
                            if (elements2.isNotEmpty() && elements2.any { !it.permitted("element_grouping") })
                                applicableActions.removeAll { it.action == ElementActionType.Group || it.action == ElementActionType.Layer || it.action == ElementActionType.Ungroup }
                        } else if (isFullSelection) {
                            applicableActions += ElementActionItem(this@EditorActivity, ElementActionType.Group, this, 0)
                        }

                        // Layers is offered only for a full selection outside selection mode.
                        if (isFullSelection && !isInSelectionMode)
                            applicableActions += ElementActionItem(this@EditorActivity, ElementActionType.Layers, this, 0)

                        if (applicableActions.size > 1)
                            applicableActions.sortWith(OrdinalSortComparator())

                        // Group moves right behind Layers, or to the front
                        if (isFullSelection) {
                            // The Group item is taken out and reinserted after sorting, so that it
                            // sits right after Layers or at index 0. LayerOrderAll, Layer and
                            // Ungroup are dropped at the same time.
                            applicableActions.firstOrNull { it.action == ElementActionType.Group }?.let { group ->
                                applicableActions.removeAll { it.action == ElementActionType.LayerOrderAll || it.action == ElementActionType.Group || it.action == ElementActionType.Layer || it.action == ElementActionType.Ungroup }
                                applicableActions.add(if (!isInSelectionMode) applicableActions.indexOfFirst { it.action == ElementActionType.Layers }.takeIf { it >= 0 }?.plus(1) ?: 0 else 0, group)
                            }
                        }
                    }
                }.apply {
                    // Pickers are updated with the first element for a text sticker, and with the
                    // merged element otherwise.
                    updateExistingPickers(
                        if (isTextSticker) editorElements.first() else this,
                        fromPicker,
                        applicableActions
                    )
                }.applicableActions
            }
        }

}
