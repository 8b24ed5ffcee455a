package app.editor;

import android.media.MediaPlayer;

import com.dorderio.app.fragments.editor.DeviceVideoPickerFragment;
import com.dorderio.app.model.Media;

import app.runtime.Intrinsics;
import app.runtime.Logger2;

public final class MediaItemErrorListener implements MediaPlayer.OnErrorListener {
    public final DeviceVideoPickerFragment.PlayingVideoViewHolder holder;
    public final Media item;
    public final int position;
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DeviceVideoPickerFragment.PlayingVideoViewHolder viewHolder = holder;
        Intrinsics.f(viewHolder, "this$0");
        Intrinsics.f(item, "$item");
        // Both error codes are logged before the holder handles the failure for this position and
        // item.
        Logger2.log(6, "Media player error: " + what + ", " + extra);
        viewHolder.onPlaybackError(position, item);
        // Returning true tells MediaPlayer the error was handled, so no completion callback
        // follows.
        return true;
    }

    public MediaItemErrorListener(int i, DeviceVideoPickerFragment.PlayingVideoViewHolder playingVideoViewHolder, Media media) {
        this.holder = playingVideoViewHolder;
        this.position = i;
        this.item = media;
    }
}
