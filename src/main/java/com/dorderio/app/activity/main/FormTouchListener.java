/*
 * Handles touches in three ways, chosen by kind, with target and extra supplying the objects each
 * case needs. Kinds 0 and 1 wait for the finger to lift, then show a selection dialog listing
 * paper sizes or states. Each of these passes the same list it built the labels from to its
 * selection callback. Any other kind makes a layer row select its element and start a drag on
 * press. After acting, each case calls performClick on the view.
 */
package com.dorderio.app.activity.main;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.dorderio.app.fragments.editor.Layers;
import com.dorderio.app.model.EditorElement;
import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.google.android.material.textfield.TextInputLayout;

import app.model.FormatOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AlertBuilder;

import app.resources.ViewIds;

import app.util.ThemeUtils;
import kotlin.collections.CollectionsKt;

public final class FormTouchListener implements View.OnTouchListener {
    public final Object extra;
    public final int kind;
    public final Object target;

    public FormTouchListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                FormatCreatorView formatCreator = (FormatCreatorView) this.target;
                // Labels are built in this list's order and the same list goes to
                // StandardSizeSelectedCallback, so label i stands for element i.
                List allStandardCustomSizes = (List) this.extra;
                Intrinsics.checkNotNullParameter(formatCreator, "this$0");
                Intrinsics.checkNotNullParameter(allStandardCustomSizes, "$allStandardCustomSizes");
                // Stays null when the format creator has no activity, and that null is still
                // passed to showAlertDialog.
                AlertBuilder<AlertDialog> alertBuilder = null;
                // The picker opens once the finger lifts, not on press or move.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                Activity activity = formatCreator.getActivity6();
                if (activity != null) {
                    String title = ThemeUtils.getString(R.string.select_common_paper_size);
                    // collectionSizeOrDefault uses the list's size as the initial capacity, and
                    // falls back to 10 only for a non-collection Iterable.
                    ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(allStandardCustomSizes, 10));
                    Iterator sizes = allStandardCustomSizes.iterator();
                    while (sizes.hasNext()) {
                        FormatOption formatOption = (FormatOption) sizes.next();
                        // Each label joins the option name with width × height and the unit; an
                        // option A4 sized 210 by 297 in mm gives A4 with "210 × 297 mm" in the
                        // bracketed format.
                        labels.add(ThemeUtils.formatString(R.string.s1_s2_in_brackets, formatOption.getName(),
                                ThemeUtils.formatDecimal(formatOption.size.getWidth()) + " \u00d7 " + ThemeUtils.formatDecimal(formatOption.size.getHeight()) + " " + formatOption.unit));
                    }
                    alertBuilder = AppCompatDialogsKt.alertCompatSelector(activity, title, labels, new StandardSizeSelectedCallback(allStandardCustomSizes, formatCreator));
                }
                AppCompatDialogsKt.showAlertDialog(alertBuilder);
                // performClick is called because this listener consumes the event by returning
                // true, so regular click handling and accessibility still see a click.
                view.performClick();
                return true;
            case 1:
                OrderPrintAddressActivity orderPrintAddressActivity = (OrderPrintAddressActivity) this.target;
                EditText editText = (EditText) this.extra;
                Intrinsics.checkNotNullParameter(orderPrintAddressActivity, "this$0");
                Intrinsics.checkNotNullParameter(editText, "$this_setState");
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // The entries are copied into a list so that a dialog position maps to a fixed
                // entry order for StateSelectionListener.
                List stateEntries = CollectionsKt.toList(orderPrintAddressActivity.getStateNames().entrySet());
                TextInputLayout textInputLayout = (TextInputLayout) orderPrintAddressActivity.findCachedView(ViewIds.tilStateTaxId);
                Intrinsics.checkNotNullExpressionValue(textInputLayout, "tilStateTaxId");
                // Title choice: a visible tax-id field gives registration_state; otherwise a
                // country code of "US" gives state and any other country gives the generic region
                // label.
                boolean taxIdVisible = (textInputLayout.getVisibility() == View.VISIBLE ? 1 : 0) != 0;
                int titleRes = R.string.registration_state;
                if (!taxIdVisible) {
                    titleRes = Intrinsics.areEqual(orderPrintAddressActivity.getOrder().getCountryCode(), Locale.US.getCountry())
                            ? R.string.state : R.string.address_label_region_generic;
                }
                String title = ThemeUtils.getString(titleRes);
                ArrayList stateLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(stateEntries, 10));
                Iterator entryIterator = stateEntries.iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) entryIterator.next();
                    String key = (String) entry.getKey();
                    // Each label puts the name before its code in brackets; an entry CA mapped to
                    // California gives California with CA.
                    stateLabels.add(ThemeUtils.formatString(R.string.s1_s2_in_brackets, (String) entry.getValue(), key));
                }
                AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompatSelector(orderPrintAddressActivity, title, stateLabels, new StateSelectionListener(stateEntries, editText, orderPrintAddressActivity)));
                view.performClick();
                return true;
            default:
                Layers.ViewHolder viewHolder = (Layers.ViewHolder) this.target;
                Layers layers = (Layers) this.extra;
                Intrinsics.checkNotNullParameter(viewHolder, "this$0");
                Intrinsics.checkNotNullParameter(layers, "this$1");
                // The row selects and starts a drag right on press.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Null when the holder has no position; nothing is selected then, yet the
                    // event is still consumed.
                    Number position = viewHolder.getPositionOrNull();
                    if (position != null) {
                        int index = position.intValue();
                        view.performClick();
                        // The position indexes elements directly, so the adapter's rows must line
                        // up with the elements list.
                        EditorElement editorElement = layers.getElements().get(index);
                        int layersFlags = Layers.DEFAULT_FLAGS;
                        layers.selectElement(editorElement);
                        // Drops focus from the name field if it is being edited, before the drag
                        // starts.
                        if (viewHolder.getEtName().isEnabled() && viewHolder.getEtName().isFocused()) {
                            viewHolder.getEtName().clearFocus();
                        }
                        ItemTouchHelper itemTouchHelper = layers.getItemTouchHelper();
                        if (itemTouchHelper != null) {
                            itemTouchHelper.startDrag(viewHolder);
                        }
                    }
                }
                // Returns true for every action, so this row also consumes move and up events.
                return true;
        }
    }
}
