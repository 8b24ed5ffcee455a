/*
 * Click handler shared by two editor buttons and picked by mode: 0 toggles select-all or deselect
 * over the multi-selectable elements of the current layer, and any other value steps to the next
 * search match. The selection lives in the editor's searchResults, which the handler replaces
 * through setSearchResults. It then posts the new selection with the editor's element map as a
 * cmdSelectElements event.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.SimpleEditor;
import com.dorderio.app.model.EditorElement;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.LayerType;
import com.dorderio.certificates.R;
import com.dorderio.core.view.Button;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ViewIds;
import kotlin.collections.ArraysKt;

public final class EditorSelectionClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                SimpleEditor this$0 = this.editor;
                int i = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // layerIndex is used as an ordinal into LayerType, so it must lie within the
                // enum's range.
                LayerType layer = LayerType.values()[this$0.layerIndex];
                Iterable list = this$0.elements;
                // With no element list, the click does nothing.
                if (list != null) {
                    ArrayList allowedElements = new ArrayList();
                    for (Object obj : list) {
                        if (((EditorElement) obj).allowMultiSelect()) {
                            allowedElements.add(obj);
                        }
                    }
                    ArrayList layerElements;
                    // For the ALL layer, the layer list is the same object as allowedElements,
                    // which makes every allowed-versus-layer equality test below true.
                    if (layer == LayerType.ALL) {
                        layerElements = allowedElements;
                    } else {
                        layerElements = new ArrayList();
                        for (Object obj : allowedElements) {
                            if (ArraysKt.contains(layer.getElementTypes(), ((EditorElement) obj).getType())) {
                                layerElements.add(obj);
                            }
                        }
                    }
                    this$0.ignoreSelectionUpdate = true;
                    // Example: layer ALL, empty searchResults and allowed [a,b] fail this test, so
                    // the else branch selects [a,b] and labels the button Deselect. A second click
                    // finds allowed equal to searchResults, passes the test, clears the selection
                    // and labels the button Select all.
                    if (layer != LayerType.ALL && !Intrinsics.areEqual(layerElements, this$0.searchResults)
                            && !Intrinsics.areEqual(allowedElements, layerElements)
                            || Intrinsics.areEqual(allowedElements, this$0.searchResults)) {
                        Button button = (Button) this$0.findViewCached(ViewIds.bSelectAll);
                        if (button != null) {
                            button.setText(R.string.select_all);
                        }
                        // Select only the elements of the current layer type, otherwise clear the selection
                        if (layer != LayerType.ALL && !Intrinsics.areEqual(allowedElements, this$0.searchResults)
                                && (this$0.searchResults.isEmpty() ? !Intrinsics.areEqual(allowedElements, layerElements) : !layerElements.containsAll(this$0.searchResults))) {
                            allowedElements = layerElements;
                        } else {
                            allowedElements = new ArrayList();
                        }
                    } else {
                        Button button = (Button) this$0.findViewCached(ViewIds.bSelectAll);
                        if (button != null) {
                            button.setText(R.string.action_deselect);
                        }
                        // A filtered layer that holds only some of the elements is switched to
                        // ALL, so the layer shown matches the full selection just made.
                        if (layer != LayerType.ALL && !Intrinsics.areEqual(allowedElements, layerElements)) {
                            this$0.selectLayer(LayerType.ALL.ordinal());
                        }
                    }
                    this$0.setSearchResults(allowedElements);
                    // searchResults is read after setSearchResults, so the event carries whatever
                    // that call stored.
                    new Event("cmdSelectElements", null, this$0.hashCode(), null, this$0.searchResults, this$0.elementsById, null, null, null, Boolean.TRUE, null, 1482).post(0L);
                    return;
                }
                return;
            }
            default: {
                SimpleEditor this$0 = this.editor;
                int i = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Any mode other than 0 advances the search, using searchNext's defaults.
                SimpleEditor.searchNext$default(this$0, null, false, 3);
                return;
            }
        }
    }

    /**
     * mode is fixed at construction; 0 selects the toggle branch, and any other value selects
     * search-next.
     */
    public EditorSelectionClickListener(SimpleEditor simpleEditor, int i) {
        this.mode = i;
        this.editor = simpleEditor;
    }

    public final SimpleEditor editor;
    public final int mode;
}
