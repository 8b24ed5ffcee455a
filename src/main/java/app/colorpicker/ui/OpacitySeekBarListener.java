/*
 * Pushes a seek bar's progress into an OpacityPicker on every change, from the user or from code;
 * touch start and stop do nothing.
 */
package app.colorpicker.ui;

import android.widget.SeekBar;

import com.azeesoft.lib.colorpicker.OpacityPicker;

public final class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final OpacityPicker picker;

    public OpacitySeekBarListener(OpacityPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is handed over as is, so the bar's range sets the range of opacity values the
        // picker receives.
        this.picker.setOp(progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
