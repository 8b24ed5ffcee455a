/*
 * When a video finishes playing, hands its VideoView back to the upgrade activity's
 * updateVideoPlayback with false. VideoPreparedListener makes the same call once a video is ready.
 */
package app.listeners2;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.dorderio.app.activity.UpgradeActivity;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final UpgradeActivity activity;
    public final VideoView videoView;

    public VideoCompletionListener(UpgradeActivity upgradeActivity, VideoView videoView) {
        this.activity = upgradeActivity;
        this.videoView = videoView;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        UpgradeActivity upgradeActivity = this.activity;
        VideoView videoView = this.videoView;
        // No loading or prepared flags are changed on completion; only the playback update runs.
        upgradeActivity.updateVideoPlayback(videoView, false);
    }
}
