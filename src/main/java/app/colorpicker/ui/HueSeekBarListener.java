/*
 * Pushes a seek bar's progress into a HuePicker as its hue on every change, whether the user or
 * code moved the bar; touch start and stop do nothing.
 */
package app.colorpicker.ui;

import android.widget.SeekBar;

import com.azeesoft.lib.colorpicker.HuePicker;

public final class HueSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final HuePicker picker;

    public HueSeekBarListener(HuePicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed through unscaled, so the bar's maximum sets the largest hue the
        // picker receives.
        this.picker.setHue(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
