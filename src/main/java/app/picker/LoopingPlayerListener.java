package app.picker;

import android.media.MediaPlayer;

/**
 * Makes the prepared player loop its playback.
 */
public final class LoopingPlayerListener implements MediaPlayer.OnPreparedListener {

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    // This is applied on every prepare, so each preparation of the player ends up looping.
    mediaPlayer.setLooping(true);
  }
}
