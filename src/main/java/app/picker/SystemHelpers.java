/*
 * Thin static wrappers over Android color, shortcut, video and bitmap calls.
 */
package app.picker;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.media.AudioManager;
import android.widget.VideoView;

public final class SystemHelpers {
  public static float getGreen(Color color) {
    // Component indices follow the color model; for RGB colors index 1 is green and index 3 is
    // alpha, the last component.
    return color.getComponent(1);
  }

  public static float getAlpha(Color color) {
    return color.getComponent(3);
  }

  public static Intent createPinResultIntent(ShortcutManager manager, ShortcutInfo shortcutInfo) {
   return manager.createShortcutResultIntent(shortcutInfo);
  }

  public static boolean requestShortcutPin(ShortcutManager manager, ShortcutInfo shortcutInfo, IntentSender intentSender) {
   return manager.requestPinShortcut(shortcutInfo, intentSender);
  }

  public static void clearAudioFocusRequest(VideoView view) {
   // AUDIOFOCUS_NONE makes the VideoView request no audio focus when playback starts.
   view.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
  }

  public static Bitmap createBitmap(int width, int height, Bitmap.Config config, boolean alphaChannel, ColorSpace colorSpace) {
      // With null display metrics, no density is taken from a display.
      return Bitmap.createBitmap(null, width, height, config, alphaChannel, colorSpace);
  }

}
