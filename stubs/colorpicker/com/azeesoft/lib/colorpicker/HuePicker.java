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
import android.view.ViewGroup;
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

    /** Told of every hue change (0..360), whether dragged by the user or set in code. */
    public interface OnHuePickedListener {
        void onHuePicked(int hue, boolean fromUser);
    }

    private Runnable bitmapGenerationFailedListener;
    private ViewGroup compatScrollView;

    /** Follows the slider with [listener]; while it is dragged, the enclosing scroll view holds still. */
    public void initValuePicker(final OnHuePickedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hue = progress;
                if (listener != null) listener.onHuePicked(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (compatScrollView != null) compatScrollView.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (compatScrollView != null) compatScrollView.requestDisallowInterceptTouchEvent(false);
            }
        });
    }

    /** Run when the hue strip could not be drawn yet (the picker had no size), so it can be tried again. */
    public void setBitmapGenerationFailedListener(Runnable listener) {
        this.bitmapGenerationFailedListener = listener;
    }

    /** The scroll view around the picker, kept from scrolling while the slider is dragged. */
    public void setColorPickerCompatScrollView(ViewGroup scrollView) {
        this.compatScrollView = scrollView;
    }

    /** The task that paints the hue strip at [width] x [height]; execute it to draw the background. */
    public HueGradientTask b(int width, int height) {
        return new HueGradientTask(width, height);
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
            else if (bitmapGenerationFailedListener != null) bitmapGenerationFailedListener.run();
        }
    }
}
