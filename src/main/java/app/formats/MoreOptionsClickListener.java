/*
 * On click, dismisses the ImageViewer dialog first and then posts a "cmdMediaSelected" Event
 * carrying the StockMedia, cast to Media, with the IMAGE_OPTIONS picking flow, passing 0L to post.
 * Only the viewer is null-checked; the media is passed on as given, including null.
 */
package app.formats;

import android.view.View;

import com.dorderio.app.activity.MediaPickingFlow;
import com.dorderio.app.fragments.create.ImageViewer;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Media;
import com.dorderio.app.model.StockMedia;
import com.dorderio.core.fragment.DialogScreenFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MoreOptionsClickListener implements View.OnClickListener {
  public final ImageViewer viewer;
  public final StockMedia media;

  @Override
  public final void onClick(View v) {
    DialogScreenFragment _viewer = this.viewer;
    StockMedia _media = this.media;
    Intrinsics.checkNotNullParameter(_viewer, "this$0");
    _viewer.dismiss();
    Event eventObj = new Event("cmdMediaSelected", null, 0, null, null, null, null, (Media)_media, MediaPickingFlow.IMAGE_OPTIONS, null, null, 1662);

    eventObj.post(0L);
  }

  public MoreOptionsClickListener(ImageViewer viewer, StockMedia media) {
    this.viewer = viewer;
    this.media = media;
  }
}
