/*
 * Sets how many grid columns each adapter position spans. A position that maps to an existing item
 * of the TEXT or SECTION view type gets the recycler's full span count, and any other position
 * gets the SpanSizeProvider base result. Once the base class's recyclerRef no longer yields a
 * recycler, every position gets 1.
 */
package app.formats;

import com.dorderio.app.model.TemplateAssetType;
import com.dorderio.core.base.recycler.Recycler;

import app.recycler.SpanSizeProvider;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class RecyclerSpanSizeLookup extends SpanSizeProvider {
  @Override
  public final int getSpanSize(int i) {
    int spanSize = 0;
    Recycler<?> recycler = (Recycler)super.recyclerRef.get();

    if(recycler == null) {
      return 1;
    }
    // Adapter positions are converted to item indexes before lookup; an index past the end of the
    // list makes getOrNull return null, and the base span is used.
    int i_ = recycler.toItemPosition(i);
    // Items the recycler already reports as full-span skip the view-type check and also take the
    // base span.
    if(CollectionsKt.getOrNull(recycler.getItems(), i_) != null &&  !recycler.isFullSpanAt(i_))  {
      int itemViewType = recycler.getItemViewType(i_);
      boolean isFullSpan;
      if (itemViewType != TemplateAssetType.TEXT.ordinal() && itemViewType != TemplateAssetType.SECTION.ordinal()) {
        isFullSpan = false;
      }
      else {
        isFullSpan = true;
      }
      if(isFullSpan) {
        return recycler.getSpanCount();
      }
      spanSize = super.getSpanSize(i);
    }
    else {
      spanSize = super.getSpanSize(i);
    }

    return spanSize;
  }

  public RecyclerSpanSizeLookup(Recycler<?> recycler) {
    super(recycler);
    Intrinsics.checkNotNullParameter(recycler, "recycler");
  }
}
