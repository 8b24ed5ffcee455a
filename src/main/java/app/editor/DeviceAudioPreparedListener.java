/*
 * Starts device audio once the MediaPlayer has finished preparing, but only while the picker
 * fragment is still alive, then enables and shows the picker's media controller. If the picker is
 * no longer alive, the picker's own player is stopped and reset, and any failure is logged rather
 * than thrown.
 */
package app.editor;

import android.media.MediaPlayer;
import android.widget.MediaController;

import com.dorderio.app.fragments.editor.DeviceAudioPicker;

import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;
import app.search.FragmentUtils;

public final class DeviceAudioPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DeviceAudioPicker picker;
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        DeviceAudioPicker audioPicker = picker;
        final int i = DeviceAudioPicker.debugFlag;
        Intrinsics.checkNotNullParameter(audioPicker, "this$0");
        if (FragmentUtils.isAlive(audioPicker)) {
            mediaPlayer.start();
            MediaController mediaController = audioPicker.audioController;
            if (mediaController != null) {
                // The controller field is null-checked on each read, so a picker without a
                // controller still plays audio.
                mediaController.setEnabled(true);
            }
            MediaController mediaController2 = audioPicker.audioController;
            if (mediaController2 != null) {
                mediaController2.show();
            }
        } else {
            // The picker is gone, so release the prepared playback instead of starting it
            try {
                // This acts on the picker's mediaPlayer field rather than the callback argument,
                // and stop can throw in a state that does not allow it, which the catch absorbs.
                audioPicker.mediaPlayer.stop();
                audioPicker.mediaPlayer.reset();
            } catch (Throwable th) {
                // Logged at level 3, below the level 6 used for player errors.
                Logger2.logException(th, 3);
            }
        }
    }

    public DeviceAudioPreparedListener(DeviceAudioPicker deviceAudioPicker) {
        this.picker = deviceAudioPicker;
    }
}
