// Stands in for the azeesoft ColorPicker's OpacityPicker (com.azeesoft.lib.colorpicker, not served): a seek bar for the alpha, 0..255.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class OpacityPicker extends SeekBar {
    private int op = 255;

    public OpacityPicker(Context context) {
        this(context, null);
    }

    public OpacityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(255);
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = Math.max(0, Math.min(255, op));
        if (getProgress() != this.op) setProgress(this.op);
    }
}
