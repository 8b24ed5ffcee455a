/*
 * On a playback error, marks the video at this index as no longer loading in the activity's
 * videoLoading map. It returns true, which tells MediaPlayer the error was handled, so the
 * completion listener is not called.
 */
package app.listeners2;

import android.media.MediaPlayer;

import com.dorderio.app.activity.UpgradeActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final UpgradeActivity activity;
    public final int index;

    public VideoErrorListener(UpgradeActivity upgradeActivity, int index) {
        this.activity = upgradeActivity;
        this.index = index;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        UpgradeActivity upgradeActivity = this.activity;
        int index = this.index;
        // Only the loading flag is written here; the prepared map is left untouched, unlike in
        // VideoPreparedListener.
        upgradeActivity.videoLoading.put(index, false);
        return true;
    }
}
