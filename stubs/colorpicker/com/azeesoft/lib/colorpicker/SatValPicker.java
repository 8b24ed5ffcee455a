// Stands in for the azeesoft ColorPicker's SatValPicker (com.azeesoft.lib.colorpicker, not served): the saturation/value square's colour listener.
package com.azeesoft.lib.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SatValPicker extends View {
    public interface OnColorSelectedListener {
        void onColorSelected(int color, String hexValue);
    }

    public SatValPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
