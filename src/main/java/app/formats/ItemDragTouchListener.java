/*
 * Starts a RecyclerView drag for a FormatOrder row on the first press of the view it is attached
 * to. It performs a click, lets the holder handle a long click on the row view, then has the
 * FormatOrder's ItemTouchHelper drag that holder. Every touch event is consumed, so the view never
 * handles the gesture itself.
 */
package app.formats;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.dorderio.app.fragments.create.FormatOrder;
import com.dorderio.core.base.recycler.RecyclerViewHolder;

import kotlin.jvm.internal.Intrinsics;

public final class ItemDragTouchListener implements View.OnTouchListener {
  public final FormatOrder.FormatViewHolder holder;
  public final View itemView;
  public final FormatOrder formatOrder;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    RecyclerViewHolder _holder = this.holder;
    View _itemView = this.itemView;
    FormatOrder _formatOrder = this.formatOrder;
    Intrinsics.checkNotNullParameter(_holder, "this$0");
    Intrinsics.checkNotNullParameter(_itemView, "$itemView");
    Intrinsics.checkNotNullParameter(_formatOrder, "this$1");
    // Move, up and cancel events do nothing here but are still consumed.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Because the touch is consumed, performClick is called here so the view still reports a
      // click, as Android expects of touch listeners.
      v.performClick();
      _holder.onLongClick(_itemView);

      ItemTouchHelper itemTouchHelper = _formatOrder.itemTouchHelper;
      if(itemTouchHelper == null) {
        // itemTouchHelper is a Kotlin late-initialised property of FormatOrder, so a press before
        // it is assigned throws at this point instead of starting a drag.
        Intrinsics.throwUninitializedPropertyAccessException("itemTouchHelper");
        throw null;
      }
      itemTouchHelper.startDrag(_holder);
    }

    return true;
  }

  public ItemDragTouchListener(FormatOrder.FormatViewHolder holder, View itemView, FormatOrder formatOrder) {
    this.holder = holder;
    this.itemView = itemView;
    this.formatOrder = formatOrder;
  }
}
