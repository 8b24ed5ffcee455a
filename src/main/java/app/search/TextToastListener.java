/*
 * Long-click listener that shows a fixed message as a tooltip anchored at the stored view.
 * showTooltip's result decides whether the click counts as handled.
 */
package app.search;

import android.view.View;

import com.dorderio.core.util.ToasterKt;

public final class TextToastListener implements View.OnLongClickListener {
    public final View view;
    public final CharSequence message;

    @Override
    public final boolean onLongClick(View v) {
        return ToasterKt.showTooltip(view, message);
    }

    public TextToastListener(View view, CharSequence message) {
        this.view = view;
        this.message = message;
    }
}
