package com.dorderio.app.fragments;

import android.view.View;

import com.dorderio.app.fragments.editor.Layers;
import com.dorderio.app.model.EditorElement;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

import app.model.Folder;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import app.resources.EnvironmentConfig;

import app.picker.Helpers;

import app.util.ThemeUtils;

/**
 * Focus listener shared by two uses, chosen by kind: 0 renames a project folder, any other value
 * closes layer name editing in the editor.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public FocusChangeListener(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean z) {
        try {
            Number validPosition;
            switch (this.kind) {
                case 0:
                    final ProjectFolders this$0 = (ProjectFolders) this.first;
                    final ProjectFolders.ViewHolder this$1 = (ProjectFolders.ViewHolder) this.second;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$1, "this$1");
                    // The folder row saves its new name itself once the field loses focus.
                    this$1.onNameFocusChanged(z);
                    return;
                default:
                    Layers.ViewHolder this$02 = (Layers.ViewHolder) this.first;
                    Layers this$12 = (Layers) this.second;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$02, "this$0");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$12, "this$1");
                    // On focus loss the row leaves edit mode and the keyboard is hidden before
                    // parent groups reload.
                    if (!z) {
                        this$02.setEditable(false);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "v");
                        ThemeUtils.hideViewKeyboard(view);
                        Number validPosition2 = this$02.getValidPosition();
                        if (validPosition2 != null) {
                            int intValue2 = validPosition2.intValue();
                            EditorElement editorElement = this$12.getItems().get(intValue2);
                            // A null element at that position skips the reload.
                            if (editorElement != null) {
                                int defaultIndex = Layers.DEFAULT_INDEX;
                                this$12.reloadParentGroups(editorElement, false);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
