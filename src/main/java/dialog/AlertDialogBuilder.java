/*
 * Adapts the AppCompat AlertDialog.Builder to the AlertBuilder interface. Each setter forwards to
 * the wrapped builder and wraps Kotlin callbacks in small DialogInterface.OnClickListener classes.
 * show builds, displays and keeps the dialog, so dismiss only has an effect after show. Setters
 * called after show change the builder but not the dialog already on screen.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.util.AlertBuilder;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class AlertDialogBuilder implements AlertBuilder<AlertDialog> {
    public final AlertDialog.Builder builder;
    /**
     * Set by show and null until then; a later show replaces it.
     */
    private AlertDialog dialog;

    public AlertDialogBuilder(Context ctx) {
        this.builder = new AlertDialog.Builder(ctx);
    }

    @Override
    public final <T> void setItems(List<? extends T> items, Function3<? super DialogInterface, ? super T, ? super Integer, Unit> callback) {
        // Labels come from String.valueOf of each item, so the item's toString decides the text,
        // and a null item shows as "null". The listener maps the tapped row index back to the
        // original item.
        int size = items.size();
        String[] labels = new String[size];
        for (int i = 0; i < size; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        this.builder.setItems(labels, new ItemClickListener<>(items, callback));
    }

    @Override
    public final void setPositiveButtonRes(int resId, Function1<? super DialogInterface, Unit> onClicked) {
        // Each button listener hands only the dialog to its callback and drops the button id.
        this.builder.setPositiveButton(resId, new PositiveResClickListener(onClicked));
    }

    @Override
    public final void setMessage(CharSequence value) {
        this.builder.setMessage(value);
    }

    @Override
    public final void setPositiveButtonText(String text, Function1<? super DialogInterface, Unit> onClicked) {
        this.builder.setPositiveButton(text, new PositiveClickListener(onClicked));
    }

    @Override
    public final void setNegativeButtonRes(int resId, Function1<? super DialogInterface, Unit> onClicked) {
        this.builder.setNegativeButton(resId, new NegativeClickListener(onClicked));
    }

    @Override
    public final void setIconRes(int resId) {
        this.builder.setIcon(resId);
    }

    @Override
    public final void setTitleRes(int resId) {
        this.builder.setTitle(resId);
    }

    @Override
    public final void dismiss() {
        // No-op before show; after several shows, only the latest dialog is dismissed.
        if (this.dialog != null) this.dialog.dismiss();
    }

    @Override
    public final void setNeutralButtonRes(int resId, Function1<? super DialogInterface, Unit> onClicked) {
        this.builder.setNeutralButton(resId, new NeutralResClickListener(onClicked));
    }

    @Override
    public final void setNeutralButtonText(String text, Function1<? super DialogInterface, Unit> onClicked) {
        this.builder.setNeutralButton(text, new NeutralClickListener(onClicked));
    }

    @Override
    public final void setCustomView(View value) {
        this.builder.setView(value);
    }

    @Override
    public final void setTitle(CharSequence value) {
        this.builder.setTitle(value);
    }

    @Override
    public final AlertDialog show() {
        AlertDialog alertDialog = this.builder.show();
        this.dialog = alertDialog;
        return alertDialog;
    }
}
