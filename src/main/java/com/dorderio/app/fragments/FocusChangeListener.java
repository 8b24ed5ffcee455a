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
 * Serves as one focus listener for two kinds of rows, chosen by kind. With 0, first and second are
 * a ProjectFolders and its ViewHolder, and the focus state is forwarded to the holder. With any
 * other value, they are a Layers.ViewHolder and its Layers. On focus loss the layer row stops
 * being editable, the keyboard hides, and a valid position reloads that element's parent groups.
 * Anything thrown is passed on unchanged through rethrow.
 */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Chooses the branch. The objects stored in first and second must match the cast types of that
     * branch, or the cast throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public FocusChangeListener(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            Number validPosition;
            switch (this.kind) {
                case 0:
                    final ProjectFolders folders = (ProjectFolders) this.first;
                    final ProjectFolders.ViewHolder folderHolder = (ProjectFolders.ViewHolder) this.second;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folders, "this$0");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folderHolder, "this$1");
                    // The folder row saves its new name itself once the field loses focus.
                    folderHolder.onNameFocusChanged(hasFocus);
                    return;
                default:
                    Layers.ViewHolder layerHolder = (Layers.ViewHolder) this.first;
                    Layers layers = (Layers) this.second;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layerHolder, "this$0");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(layers, "this$1");
                    // Gaining focus does nothing for a layer row; only losing focus ends the edit.
                    if (!hasFocus) {
                        layerHolder.setEditable(false);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(view, "v");
                        ThemeUtils.hideViewKeyboard(view);
                        // getValidPosition may return null, and then nothing is reloaded.
                        Number position = layerHolder.getValidPosition();
                        if (position != null) {
                            int index = position.intValue();
                            // The item at that index may be null, and then it is skipped without a
                            // reload.
                            EditorElement editorElement = layers.getItems().get(index);
                            if (editorElement != null) {
                                int defaultIndex = Layers.DEFAULT_INDEX;
                                layers.reloadParentGroups(editorElement, false);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
            }
        } catch (Throwable throwable) {
            // The throw keyword only satisfies the compiler, because rethrow never returns and
            // throws the original throwable itself.
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions such as JSONException without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
