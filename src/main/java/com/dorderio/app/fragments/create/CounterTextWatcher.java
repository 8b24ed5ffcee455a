package com.dorderio.app.fragments.create;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

import app.util.ThemeUtils;

/**
 * Watches the text field of one template placeholder. onTextChanged shows the length against
 * maxLength in the counter and colours the stroke and counter background as invalid, empty or
 * valid, checked in that order. afterTextChanged writes the text back into the filler. It does so
 * only while the holder is still bound to the position captured at creation, which keeps a
 * recycled holder from overwriting another item's text.
 */
public final class CounterTextWatcher implements TextWatcher {
    public final TemplatePlaceholderFiller.TextPlaceholderViewHolder holder;
    public final int maxLength;
    public final int invalidColor;
    public final TemplatePlaceholderFiller filler;
    public final int emptyColor;
    public final int validColor;
    /**
     * Adapter position captured when the watcher was created; it is compared with the holder's
     * current recycler position.
     */
    public final int position;

    public CounterTextWatcher(TemplatePlaceholderFiller.TextPlaceholderViewHolder textPlaceholderViewHolder, int maxLength, int invalidColor, TemplatePlaceholderFiller templatePlaceholderFiller, int emptyColor, int validColor, int position) {
        this.holder = textPlaceholderViewHolder;
        this.maxLength = maxLength;
        this.invalidColor = invalidColor;
        this.filler = templatePlaceholderFiller;
        this.emptyColor = emptyColor;
        this.validColor = validColor;
        this.position = position;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // A holder rebound to a different item reports another position, so the text is not
        // written to this item's slot.
        if (this.position == this.holder.getRecyclerPosition()) {
            this.filler.setItemText(this.position, s.toString());
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Intrinsics.checkNotNullParameter(s, "s");
        TextView textView = this.holder.counter;
        Object[] formatArgs = {Integer.valueOf(s.length()), Integer.valueOf(this.maxLength)};
        // The counter text is built from the current length and maxLength, for example 12 and 40,
        // and then has every space removed.
        String text = ThemeUtils.formatString(R.string.d1_of_d2, formatArgs);
        OkHttpClient httpClient = UtilsKt.getHttpClient();
        textView.setText(StringsKt.replace(text, " ", "", false));
        // Length counts the characters of s, so with maxLength 40, 41 characters are invalid while
        // exactly 40 still pass.
        if (s.length() > this.maxLength) {
            this.holder.setStrokeColor(this.invalidColor);
            this.holder.counter.setBackgroundResource(R.drawable.background_text_counter_invalid);
            return;
        }
        // The empty color applies only when the filler shows empty states; otherwise text within the
        // limit is valid, even after an earlier invalid mark.
        if (this.filler.showEmpty) {
            CharSequence currentText = this.holder.editText.getText();
            if (currentText == null || currentText.length() == 0) {
                this.holder.setStrokeColor(this.emptyColor);
                this.holder.counter.setBackgroundResource(R.drawable.background_text_counter_empty);
                return;
            }
        }
        this.holder.setStrokeColor(this.validColor);
        this.holder.counter.setBackgroundResource(R.drawable.background_text_counter_valid);
    }
}
