/*
 * Declares the dialog-building operations the UI needs: title, message and icon, a custom view, a
 * clickable item list, and positive, negative and neutral buttons, with show returning the built
 * AlertDialog. Button labels are given as a string resource id or, for some buttons, as plain
 * text.
 */
package app.ui.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlin.Unit;

import java.util.List;

@SuppressLint("SupportAnnotationUsage")
public interface AlertBuilder<D extends DialogInterface> {
    /**
     * Callbacks are Kotlin functions, so a Java lambda passed here must return Unit.INSTANCE; it
     * receives a DialogInterface as its argument.
     */
    void setPositiveButton(@StringRes int textResource, Function1<? super DialogInterface, Unit> onClicked);

    void setMessage(CharSequence text);

    void setPositiveButton(String text, Function1<? super DialogInterface, Unit> onClicked);

    <T> void setItems(List<? extends T> items,
            Function3<? super DialogInterface, ? super T, ? super Integer, Unit> onClick);

    void setNegativeButton(@StringRes int textResource, Function1<? super DialogInterface, Unit> onClicked);

    void setIcon(int iconResourceId);

    void setTitle(int titleResource);

    void dismiss();

    void setNeutralButton(@StringRes int textResource, Function1<? super DialogInterface, Unit> onClicked);

    void setNeutralButton(String text, Function1<? super DialogInterface, Unit> onClicked);

    void setCustomView(View view);

    void setTitle(CharSequence title);

    AlertDialog show();
}
