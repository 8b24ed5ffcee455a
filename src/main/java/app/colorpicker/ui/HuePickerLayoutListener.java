package app.colorpicker.ui;

import android.view.ViewTreeObserver;

import com.azeesoft.lib.colorpicker.HuePicker;

/**
 * Listener that passes the picker's measured size on once layout has happened; it holds a single
 * picker for its lifetime.
 */
public final class HuePickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HuePicker picker;

    // Runs once, after the picker has been measured, so its real size can be handed on.
    @Override
    public final void onGlobalLayout() {
        // Unregister first so later layout passes do not start the work again.
        this.picker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        HuePicker huePicker = this.picker;
        // Measured sizes are only meaningful after layout, which is why this waits for the global
        // layout callback.
        huePicker.new HueGradientTask(huePicker.getMeasuredWidth(), huePicker.getMeasuredHeight()).execute(new Float[0]);
    }

    public HuePickerLayoutListener(HuePicker picker) {
        this.picker = picker;
    }
}
