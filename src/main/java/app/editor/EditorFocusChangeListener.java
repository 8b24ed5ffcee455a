/*
 * Dispatches focus changes to one of several targets chosen by mode. Mode 0 saves a
 * PullOutTextEditor's text when its field loses focus while the editor is resumed. Mode 1 moves a
 * SimpleEditor to a page whose layer type supports search when the search field gains focus. Modes
 * 2, 3 and any higher value forward the view and focus flag to static handlers on Stripe
 * card-entry views. The target is held as Object and cast per mode, so the mode must match the
 * target's type or the cast throws.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.PullOutTextEditor;
import com.dorderio.app.fragments.editor.SimpleEditor;
import com.dorderio.app.model.LayerType;
import com.stripe.android.view.CardInputWidget;
import com.stripe.android.view.ExpiryDateEditText;
import com.stripe.android.view.StripeEditText;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;

public final class EditorFocusChangeListener implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    public EditorFocusChangeListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (mode) {
            case 0:
                PullOutTextEditor textEditor = (PullOutTextEditor) target;
                final int i = PullOutTextEditor.requestCode;
                Intrinsics.checkNotNullParameter(textEditor, "this$0");
                // Saving happens only on focus loss while resumed, so focus changes outside the
                // resumed state leave the text unsaved.
                if (!hasFocus && textEditor.resumed) {
                    textEditor.saveText();
                    return;
                }
                return;
            case 1:
                SimpleEditor simpleEditor = (SimpleEditor) target;
                final int i2 = SimpleEditor.defaultIndex;
                Intrinsics.checkNotNullParameter(simpleEditor, "this$0");
                // selectedPage is used as a LayerType ordinal, so it must lie between 0 and the
                // number of layer types minus one.
                if (hasFocus && !LayerType.values()[simpleEditor.selectedPage].getSupportsSearch()) {
                    // Switch to the last layer type that supports search
                    LayerType[] layerTypes = LayerType.values();
                    // The scan runs from the highest ordinal down; with four types where only
                    // ordinals 0 and 2 support search, it checks 3, then 2, and selects page 2.
                    int index = layerTypes.length - 1;
                    if (index >= 0) {
                        while (true) {
                            int nextIndex = index - 1;
                            LayerType layerType = layerTypes[index];
                            if (layerType.getSupportsSearch()) {
                                simpleEditor.selectPage(layerType.ordinal());
                                return;
                            }
                            if (nextIndex < 0) {
                                break;
                            }
                            index = nextIndex;
                        }
                    }
                    // Reached only when no layer type supports search at all.
                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                }
                return;
            case 2:
                CardInputWidget.b((CardInputWidget) target, view, hasFocus);
                return;
            case 3:
                ExpiryDateEditText.c((ExpiryDateEditText) target, view, hasFocus);
                return;
            default:
                StripeEditText.b((StripeEditText) target, view, hasFocus);
                return;
        }

    }
}
