/*
 * Holds the text and display settings for one tap target. Colours can be given as resource ids,
 * where -1 means unset, or as raw colour ints, and resolveColor prefers a set resource id over the
 * int. A non-null title is required at construction, while the description may be null.
 * invokeCallback runs the callback at once here; subclasses can override it to defer the call.
 */
package app.ui.tour;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;


public class TapTargetBase {
  public float outerCircleAlpha = 0.96f;
  public int targetRadius = 44;

  @ColorRes
  public int outerCircleColor = -1;

  @ColorRes
  public int targetCircleColor = -1;

  @ColorRes
  public int titleTextColor = -1;

  @ColorRes
  public int descriptionTextColor = -1;

  @ColorRes
  public int dimColor = -1;

  public Integer outerCircleColorInt = null;

  public Integer targetCircleColorInt = null;

  public Integer textColorInt = null;

  @DimenRes
  public int titleTextSizeRes = -1;

  @DimenRes
  public int descriptionTextSizeRes = -1;

  public int titleTextSize = 20;
  public int descriptionTextSize = 18;

  public boolean drawShadow = false;
  public boolean cancelable = true;
  public boolean tintTarget = true;
  public boolean transparentTarget = false;
  public float dimAlpha = 0.54f;

  public Rect bounds;
  public BitmapDrawable screenshot;

  public final CharSequence title;

  @Nullable public final CharSequence description;

  public TapTargetBase(String title, @Nullable CharSequence description) {
    if (title == null)
      throw new IllegalArgumentException("Cannot pass null title");

    this.title = title;
    this.description = description;
  }

  @Nullable public static Integer resolveColor(Context context,
      @Nullable Integer colorInt,
      @ColorRes int colorId) {
    // Example: colorId -1 with a colorInt returns that int unchanged; any other colorId is looked
    // up through ContextCompat and the int is ignored, and with neither set the result is null.
    if (colorId != -1)
      return ContextCompat.getColor(context, colorId);
    else
      return colorInt;
  }

  public void invokeCallback(Runnable callback) {
    callback.run();
  }

}
