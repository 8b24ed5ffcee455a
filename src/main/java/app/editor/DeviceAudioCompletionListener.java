/*
 * Rewinds device audio to the start when playback finishes and hands the picker back to its media
 * controller, so the clip can be played again.
 */
package app.editor;

import android.media.MediaPlayer;
import android.widget.MediaController;

import com.dorderio.app.fragments.editor.DeviceAudioPicker;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceAudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final DeviceAudioPicker picker;
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        DeviceAudioPicker audioPicker = picker;
        final int i = DeviceAudioPicker.debugFlag;
        Intrinsics.checkNotNullParameter(audioPicker, "this$0");
        mediaPlayer.seekTo(0);
        MediaController mediaController = audioPicker.audioController;
        if (mediaController != null) {
            // The picker itself is passed as the controller's player, so it must implement
            // MediaController.MediaPlayerControl; a null controller is skipped.
            mediaController.setMediaPlayer(audioPicker);
        }
    }

    public DeviceAudioCompletionListener(DeviceAudioPicker deviceAudioPicker) {
        this.picker = deviceAudioPicker;
    }
}
