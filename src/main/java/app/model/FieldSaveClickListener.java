/*
 * Click handler that holds the state of a brand-kit field editing dialog and, on click, hands all
 * of it to BrandKitField.saveFieldValues. The constructor only stores references. Every field is
 * final, so each click saves from the same inputs, dialog and callback the listener was built
 * with.
 */
package app.model;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.model.BrandKitField;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FieldSaveClickListener implements View.OnClickListener {
    public final List input;
    public final View progress;
    public final Activity context;
    public final AlertDialog dialog;
    public final List currentValues;
    public final List fields;
    public final Function0 andDo;

    @Override
    public final void onClick(View v) {
        List input = this.input;
        View progress = this.progress;
        Activity context = this.context;
        AlertDialog dialog = this.dialog;
        List currentValues = this.currentValues;
        List fields = this.fields;
        Function0 andDo = this.andDo;
        BrandKitField.Companion companion = BrandKitField.Companion;
        // Every captured value except dialog is checked for null, which throws
        // NullPointerException before any save. The dialog may be null.
        Intrinsics.checkNotNullParameter(input, "$input");
        Intrinsics.checkNotNullParameter(progress, "$progress");
        Intrinsics.checkNotNullParameter(context, "$context");
        Intrinsics.checkNotNullParameter(currentValues, "$currentValues");
        Intrinsics.checkNotNullParameter(fields, "$fields");
        Intrinsics.checkNotNullParameter(andDo, "$andDo");
        BrandKitField.saveFieldValues(input, progress, context, dialog, currentValues, fields, andDo);
    }

    /**
     * Takes an ArrayList and a FragmentActivity but stores them only as List and Activity.
     */
    public FieldSaveClickListener(ArrayList input, View progress, FragmentActivity context, AlertDialog dialog, List currentValues, List fields, Function0 andDo) {
        this.input = input;
        this.progress = progress;
        this.context = context;
        this.dialog = dialog;
        this.currentValues = currentValues;
        this.fields = fields;
        this.andDo = andDo;
    }
}
