/*
 * Handles a MediaPlayer error during device audio playback by logging both error codes and
 * stopping the picker's current item.
 */
package app.editor;

import android.media.MediaPlayer;

import com.dorderio.app.fragments.editor.DeviceAudioPicker;
import com.dorderio.app.fragments.editor.DevicePlayableMediaPicker;

import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

public final class DeviceAudioErrorListener implements MediaPlayer.OnErrorListener {
    public final DeviceAudioPicker picker;
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DevicePlayableMediaPicker mediaPicker = picker;
        final int i = DeviceAudioPicker.debugFlag;
        Intrinsics.checkNotNullParameter(mediaPicker, "this$0");
        // For example, what 1 and extra 0 produce "Media player error: 1, 0" at level 6.
        Logger2.log(6, "Media player error: " + what + ", " + extra);
        mediaPicker.stopPlayingItem(true);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    public DeviceAudioErrorListener(DeviceAudioPicker deviceAudioPicker) {
        this.picker = deviceAudioPicker;
    }
}
