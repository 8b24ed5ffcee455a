/*
 * Forwards a list-dialog tap to a callback with the dialog, the item at the tapped position and
 * that position.
 */
package dialog;

import android.content.DialogInterface;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ItemClickListener<T> implements DialogInterface.OnClickListener {
    public final Function3<? super DialogInterface, ? super T, ? super Integer, Unit> callback;
    public final List<T> items;

    public ItemClickListener(List items, Function3 callback) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into items; the list is read at click time, so later changes
        // to it show up here.
        this.callback.invoke(dialog, this.items.get(which), Integer.valueOf(which));
    }
}
