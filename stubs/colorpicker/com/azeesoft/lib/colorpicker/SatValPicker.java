// Stands in for the azeesoft ColorPicker's SatValPicker (com.azeesoft.lib.colorpicker, not served): the saturation/value square's colour listener.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

/**
 * The square of one hue: saturation grows to the right and value grows upwards. A tap or drag picks
 * the colour under the finger and reports it with its hex code.
 */
public class SatValPicker extends View {
    public interface OnColorSelectedListener {
        void onColorSelected(int color, String hexValue);
    }

    private float hue = 0f;
    private float saturation = 1f;
    private float value = 1f;
    private boolean canUpdateHexVal = true;
    private OnColorSelectedListener listener;
    private ViewGroup compatScrollView;
    private final Paint saturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /** The scroll view around the picker, kept from scrolling while the square is dragged. */
    public void setColorPickerCompatScrollView(ViewGroup scrollView) {
        this.compatScrollView = scrollView;
    }

    /** Whether the next report carries the hex code; a colour set in code sends null once instead. */
    public void setCanUpdateHexVal(boolean canUpdateHexVal) {
        this.canUpdateHexVal = canUpdateHexVal;
    }

    /** Moves the marker to [saturation] and [value] (0..1), reporting the colour when [notify] is set. */
    public void setSaturationAndValue(float saturation, float value, boolean notify) {
        this.saturation = clamp(saturation);
        this.value = clamp(value);
        invalidate();
        if (notify) notifyColor();
    }

    /** Redraws the square for [hue] (0..360) and reports the colour now under the marker. */
    public void c(float hue) {
        this.hue = Math.max(0f, Math.min(360f, hue));
        invalidate();
        notifyColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return;
        int pureHue = Color.HSVToColor(new float[]{hue, 1f, 1f});
        saturationPaint.setShader(new LinearGradient(0, 0, width, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP));
        valuePaint.setShader(new LinearGradient(0, 0, 0, height, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, saturationPaint);
        canvas.drawRect(0, 0, width, height, valuePaint);
        float radius = Math.min(width, height) / 24f;
        canvas.drawCircle(saturation * width, (1f - value) * height, radius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (compatScrollView != null) compatScrollView.requestDisallowInterceptTouchEvent(true);
                saturation = clamp(event.getX() / width);
                value = clamp(1f - event.getY() / height);
                canUpdateHexVal = true;
                invalidate();
                notifyColor();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (compatScrollView != null) compatScrollView.requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyColor() {
        int color = Color.HSVToColor(new float[]{hue, saturation, value});
        String hex = canUpdateHexVal ? String.format(Locale.US, "%06X", 0xFFFFFF & color) : null;
        // A colour set in code skips the hex code only once.
        canUpdateHexVal = true;
        if (listener != null) listener.onColorSelected(color, hex);
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
