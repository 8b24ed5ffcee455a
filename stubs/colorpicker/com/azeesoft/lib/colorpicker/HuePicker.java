// Stands in for the azeesoft ColorPicker's HuePicker (com.azeesoft.lib.colorpicker, not served): a seek bar over the hue circle, 0..360.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HuePicker extends SeekBar {
    private int hue;

    public HuePicker(Context context) {
        this(context, null);
    }

    public HuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(360);
    }

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = Math.max(0, Math.min(360, hue));
        if (getProgress() != this.hue) setProgress(this.hue);
    }

    /** Paints the hue spectrum into a bitmap of the picker's size off the main thread and makes it the background. */
    public class HueGradientTask extends AsyncTask<Float, Void, Bitmap> {
        private final int width;
        private final int height;

        public HueGradientTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Bitmap doInBackground(Float... params) {
            if (width <= 0 || height <= 0) return null;
            int[] colors = new int[7];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP));
            new Canvas(bitmap).drawRect(0, 0, width, height, paint);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }
}
