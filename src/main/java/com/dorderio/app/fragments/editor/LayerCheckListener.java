/*
 * Reacts to a layer row's checkbox by updating the selection shared through the Layers list. It
 * reads the row's element and compares it with a copy of the selection taken before any change. It
 * then adds, replaces or removes entries in layers.selectedElements and sets layers.multiSelect.
 * Rows whose look may have changed are refreshed through Recycler.DefaultImpls.updateItem. Each
 * completed change ends with a cmdSelectElements event carrying the selection, the id map and the
 * multi-select flag.
 */
package com.dorderio.app.fragments.editor;

import android.widget.CompoundButton;

import com.dorderio.app.model.EditorElement;
import com.dorderio.app.model.Event;
import com.dorderio.certificates.R;
import com.dorderio.core.base.recycler.Recycler;


import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


public final class LayerCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Layers.ViewHolder viewHolder;
    public final Layers layers;

    public LayerCheckListener(Layers.ViewHolder viewHolder, Layers layers) {
        this.viewHolder = viewHolder;
        this.layers = layers;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        Layers.ViewHolder viewHolder = this.viewHolder;
        Layers layers = this.layers;
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        Intrinsics.checkNotNullParameter(layers, "this$1");
        // Nothing happens while suppressCheckListener is set, so setting the check state with that
        // flag raised changes the box without touching the selection.
        if (!viewHolder.suppressCheckListener) {
            Number position = viewHolder.validPosition();
            EditorElement editorElement = position != null ? layers.getElements().get(position.intValue()) : null;
            // Snapshot of the selection before this change: the branches below compare against it
            // while layers.selectedElements is edited, and the final loop refreshes the rows it
            // lists.
            List<EditorElement> previousSelection = CollectionsKt.toMutableList((Collection<EditorElement>) layers.selectedElements);
            // Nothing happens, not even the event, when the row has no valid position or no
            // element, or when the box is checked on an element whose allowMultiSelect() is false.
            if (!(position == null || editorElement == null || (checked && !editorElement.allowMultiSelect()))) {
                // A selection containing an element that can't be multi-selected is replaced instead of extended
                boolean replaceSelection = false;
                if (checked && !previousSelection.isEmpty()) {
                    Iterator<EditorElement> selectedIterator = previousSelection.iterator();
                    while (selectedIterator.hasNext()) {
                        if (!selectedIterator.next().allowMultiSelect()) {
                            replaceSelection = true;
                            break;
                        }
                    }
                }
                // For example, with a selection of one element whose allowMultiSelect() is false,
                // checking another element leaves only the new one selected and multiSelect false.
                if (replaceSelection) {
                    layers.multiSelect = false;
                    layers.selectedElements.clear();
                    layers.selectedElements.add(editorElement);
                    viewHolder.box.setBackgroundResource(R.drawable.selected_layer_background);
                } else if (checked && !previousSelection.contains(editorElement)) {
                    // multiSelect turns on only when something was already selected; a first pick
                    // leaves the flag as it was.
                    if (!previousSelection.isEmpty()) {
                        layers.multiSelect = true;
                    }
                    // Matching is by id, so a different instance with the same id is dropped
                    // before the new one is added and no id appears twice.
                    CollectionsKt.removeAll(layers.selectedElements, e -> Intrinsics.areEqual(e.getId(), editorElement.getId()));
                    layers.selectedElements.add(editorElement);
                    viewHolder.box.setBackgroundResource(R.drawable.selected_layer_background);
                } else if (!checked && previousSelection.size() == 1) {
                    // Unchecking while exactly one element is selected clears the selection;
                    // emptying the snapshot makes the final refresh loop skip those rows.
                    layers.selectOnly(null);
                    previousSelection.clear();
                } else {
                    // Remaining cases: a checked element already in the snapshot, or an uncheck
                    // with zero or several selected elements.
                    boolean alreadySelected = false;
                    if (!checked && !layers.selectedElements.isEmpty()) {
                        Iterator<EditorElement> selectedIterator = layers.selectedElements.iterator();
                        while (selectedIterator.hasNext()) {
                            if (Intrinsics.areEqual(selectedIterator.next().getId(), editorElement.getId())) {
                                alreadySelected = true;
                                break;
                            }
                        }
                    }
                    if (alreadySelected) {
                        CollectionsKt.removeAll(layers.selectedElements, e -> Intrinsics.areEqual(e.getId(), editorElement.getId()));
                    } else if (checked || !previousSelection.contains(layers.elementsById.get(editorElement.getParentId()))) {
                        return;
                    } else {
                        // A selected parent is swapped for its other children: unchecking one
                        // child of a selected group drops the parent and selects every sibling.
                        EditorElement parent = layers.elementsById.get(editorElement.getParentId());
                        if (parent != null) {
                            CollectionsKt.removeAll(layers.selectedElements, e -> Intrinsics.areEqual(e.getId(), parent.getId()));
                            ArrayList<EditorElement> selectedElements = layers.selectedElements;
                            Iterable<EditorElement> subElements = parent.getSubElements();
                            Collection siblings;
                            if (subElements != null) {
                                ArrayList<EditorElement> others = new ArrayList<>();
                                for (EditorElement subElement : subElements) {
                                    if (!Intrinsics.areEqual(subElement.getId(), editorElement.getId())) {
                                        others.add(subElement);
                                    }
                                }
                                siblings = others;
                            } else {
                                siblings = CollectionsKt.emptyList();
                            }
                            selectedElements.addAll(siblings);
                            // minus against the snapshot yields only the siblings that were not
                            // selected before; the parent's row is refreshed by the later loop.
                            for (EditorElement addedElement : CollectionsKt.minus(layers.selectedElements, previousSelection)) {
                                Recycler.DefaultImpls.updateItem(layers, addedElement);
                            }
                        } else {
                            // No parent was found by id, so the selection is cleared instead.
                            layers.selectOnly(null);
                            previousSelection.clear();
                        }
                    }
                }
                // Redraws every row that was selected before, so rows that lost or kept selection
                // show the current state.
                for (EditorElement previousElement : previousSelection) {
                    Recycler.DefaultImpls.updateItem(layers, previousElement);
                }
                // The event's number is the Layers hashCode, identifying the sender, and it
                // carries the live selectedElements list and elementsById map rather than copies
                // made here.
                new Event("cmdSelectElements", null, layers.hashCode(), null, layers.selectedElements, layers.elementsById, null, null, null, Boolean.valueOf(layers.multiSelect), null, 1482).post(0L);
            }
        }
    }
}
