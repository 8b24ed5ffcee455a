/*
 * Picasso transformation that crops a bitmap to a centred square and draws it as an anti-aliased
 * circle on a new transparent bitmap. key() returns the string given at construction, which
 * Picasso uses to tell transformed results apart.
 */
package app.search;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;
import kotlin.jvm.internal.Intrinsics;

public class CircleTransformation implements Transformation {
   public final String keyValue;

   @Override
   public Bitmap transform(Bitmap source) {
      Intrinsics.checkNotNullParameter(source, "source");
      int size = Math.min(source.getWidth(), source.getHeight());
      // The offsets centre the crop. For a 300x200 source, size is 200 and the crop starts at x
      // 50, y 0.
      Bitmap bitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
      // createBitmap can return the source itself when the crop covers all of it. Recycling in
      // that case would free pixels still drawn below.
      if (!Intrinsics.areEqual(bitmap, source)) {
         source.recycle();
      }

      // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
      Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      Paint paint = new Paint();
      paint.setShader((Shader)(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)));
      paint.setAntiAlias(true);
      float r = (float)size / 2.0F;
      canvas.drawCircle(r, r, r, paint);
      // Once drawn into output, the square copy is no longer needed. When it is the source itself,
      // this is the only place the source is recycled.
      bitmap.recycle();
      Intrinsics.checkNotNullExpressionValue(output, "bitmap");
      return output;
   }

   @Override
   public final String key() {
      return this.keyValue;
   }

   public CircleTransformation(String keyValue) {
      Intrinsics.checkNotNullParameter(keyValue, "key");
      this.keyValue = keyValue;
   }
}
