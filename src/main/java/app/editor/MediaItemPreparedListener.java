package app.editor;

import android.media.MediaPlayer;
import android.view.View;

import com.dorderio.app.fragments.editor.DeviceVideoPicker;
import com.dorderio.app.model.Media;

import kotlin.jvm.internal.Intrinsics;

public final class MediaItemPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DeviceVideoPicker.PlayingVideoViewHolder holder;
    public final Media item;
    public final int position;
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        DeviceVideoPicker.PlayingVideoViewHolder viewHolder = holder;
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        // Only start if the holder still shows the item that is meant to be playing
        if (position == viewHolder.getItemPosition() && Intrinsics.areEqual(item, viewHolder.this$0.playingItem)) {
            // The still preview is hidden once the video takes its place.
            viewHolder.preview.setVisibility(View.GONE);
            viewHolder.videoView.start();
            viewHolder.controller.show();
        } else {
            // A stale prepare is stopped so the holder is not left playing a video it no longer
            // shows.
            viewHolder.videoView.stopPlayback();
        }
    }

    public MediaItemPreparedListener(int i, DeviceVideoPicker.PlayingVideoViewHolder playingVideoViewHolder, Media media) {
        this.position = i;
        this.holder = playingVideoViewHolder;
        this.item = media;
    }
}
