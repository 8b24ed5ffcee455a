/*
 * Handles a MediaPlayer error for one video item in a list by logging both codes and passing the
 * item's position and media to its view holder.
 */
package app.editor;

import android.media.MediaPlayer;

import com.dorderio.app.fragments.editor.DeviceVideoPicker;
import com.dorderio.app.model.Media;

import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

public final class MediaItemErrorListener implements MediaPlayer.OnErrorListener {
    public final DeviceVideoPicker.PlayingVideoViewHolder holder;
    public final Media item;
    public final int position;
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DeviceVideoPicker.PlayingVideoViewHolder viewHolder = holder;
        Intrinsics.checkNotNullParameter(viewHolder, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Logger2.log(6, "Media player error: " + what + ", " + extra);
        // The position and item were captured at construction, so they describe the item this
        // listener was created for, not whatever the holder shows now.
        viewHolder.onPlaybackError(position, item);
        // Returning true marks the error as handled, so the completion callback is not called.
        return true;
    }

    public MediaItemErrorListener(int i, DeviceVideoPicker.PlayingVideoViewHolder playingVideoViewHolder, Media media) {
        this.holder = playingVideoViewHolder;
        this.position = i;
        this.item = media;
    }
}
