/*
 * Applies the dash pattern picked in a spinner to every selected editor element. The chosen
 * pattern becomes a stroke dasharray fragment that is sent to the editor web view for each
 * element, and each element's layer is reloaded afterwards.
 */
package app.listeners3;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.dorderio.app.activity.main.DesignEditorActivity;
import com.dorderio.app.model.EditorElement;
import app.picker.Helpers;
import app.search.FragmentUtils;
import webview.EditorBridgeKt;

import java.util.List;

public final class DashArrayItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * Indexed by spinner position, so it needs at least as many entries as the spinner has items.
     */
    public final List<String> dashArrays;
    public final List<EditorElement> selectedElements;
    public final DesignEditorActivity activity;

    public DashArrayItemSelectedListener(List<String> dashArrays, List<EditorElement> selectedElements, DesignEditorActivity activity) {
        this.dashArrays = dashArrays;
        this.selectedElements = selectedElements;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Position 0 changes no element.
        if (pos > 0) {
            // The second entry removes the dash pattern, later ones are quoted
            String strokeDashArray = pos == 1 ? "null" : Helpers.appendStringChar(new StringBuilder().append('\''), this.dashArrays.get(pos), '\'');
            Iterable elements = this.selectedElements;
            DesignEditorActivity editorActivity = this.activity;
            for (EditorElement element : (Iterable<EditorElement>) elements) {
                // The web view is read again for each element; when it is null the update is
                // skipped, but the layer is still reloaded.
                WebView webView = editorActivity.webView;
                if (webView != null) {
                    EditorBridgeKt.updateElement(webView, element.getId(), "{'stroke': {'dasharray': " + strokeDashArray + " } }");
                }
                DesignEditorActivity.Companion.reloadLayer(element.getId());
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
