/*
 * Once the video at a given index is ready, records it as prepared and no longer loading in the
 * activity's two maps. It then fades the view in with a duration of 400 and asks the activity to
 * update playback with false, the same call VideoCompletionListener makes.
 */
package app.listeners2;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.core.base.UiKt;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final UpgradeActivity activity;
    public final int index;
    public final VideoView videoView;

    public VideoPreparedListener(UpgradeActivity upgradeActivity, int index, VideoView videoView) {
        this.activity = upgradeActivity;
        this.index = index;
        this.videoView = videoView;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        UpgradeActivity upgradeActivity = this.activity;
        int index = this.index;
        VideoView videoView = this.videoView;
        // Both flags are written before updateVideoPlayback runs, so any check it makes on these
        // maps already sees this video as prepared.
        upgradeActivity.getVideoPrepared().put(index, true);
        upgradeActivity.videoLoading.put(index, false);
        UiKt.fadeIn(videoView, 400, null, null);
        upgradeActivity.updateVideoPlayback(videoView, false);
    }
}
