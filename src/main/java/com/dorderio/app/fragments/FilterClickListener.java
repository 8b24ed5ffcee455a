package com.dorderio.app.fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.dorderio.certificates.R;
import com.dorderio.core.view.ImageView;
import com.dorderio.core.view.TextView;

import app.search.AppUtils;

import com.dorderio.core.util.Logger2;

import app.resources.ViewIds;

import app.util.ThemeUtils;

/**
 * Click handler for one type filter chip: records the chosen filter on the screen, highlights its
 * frame, recolors icons and labels in light theme, and shows only the conversion cards the filter
 * lists.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final ConvertFiles convertFiles;
    public final ConvertFiles.TypeFilter filter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConvertFiles this$0 = this.convertFiles;
        ConvertFiles.TypeFilter filter = this.filter;
        int i = ConvertFiles.DEFAULT_POSITION;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(this$0, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filter, "$filter");
        this$0.setFilter(filter);
        int[] relevantViewIds = filter.getRelevantViewIds();
        // Views are looked up on each click and may be null when the layout lacks them, so every
        // loop skips null entries.
        FrameLayout[] frameLayoutArr = {(FrameLayout) this$0._$_findCachedViewById(ViewIds.flImage), (FrameLayout) this$0._$_findCachedViewById(ViewIds.flPdf), (FrameLayout) this$0._$_findCachedViewById(ViewIds.flDoc), (FrameLayout) this$0._$_findCachedViewById(ViewIds.flPpt), (FrameLayout) this$0._$_findCachedViewById(ViewIds.flAi)};
        for (int i3 = 0; i3 < 5; i3++) {
            FrameLayout it = frameLayoutArr[i3];
            if (it != null) {
                // Only the frame whose id matches the filter's frame id gets the gray background;
                // all others are cleared, so exactly one frame is highlighted at most.
                if (it.getId() == filter.getFrameId()) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                    Logger2.setBackgroundColor(R.color.gray2, it);
                } else {
                    it.setBackground(null);
                }
            }
        }
        // Icon and label tinting runs only in light theme; in dark theme the existing colors are
        // left as they are.
        if (!ThemeUtils.isDarkTheme(this$0)) {
            ImageView[] imageViewArr = {(ImageView) this$0._$_findCachedViewById(ViewIds.bImage), (ImageView) this$0._$_findCachedViewById(ViewIds.bPdf), (ImageView) this$0._$_findCachedViewById(ViewIds.bDoc), (ImageView) this$0._$_findCachedViewById(ViewIds.bPpt), (ImageView) this$0._$_findCachedViewById(ViewIds.bAi)};
            for (int i4 = 0; i4 < 5; i4++) {
                ImageView imageView = imageViewArr[i4];
                if (imageView != null) {
                    AppUtils.setImageTint(imageView, imageView.getId() == filter.getButtonId() ? ThemeUtils.getColor(R.color.gray7, imageView.getContext()) : ThemeUtils.getColorOnPrimary(imageView.getContext()));
                }
            }
            // Unlike the other arrays, these text views are not null-checked, so all three must
            // exist when the light theme branch runs.
            TextView[] textViewArr = {(TextView) this$0._$_findCachedViewById(ViewIds.tvDoc), (TextView) this$0._$_findCachedViewById(ViewIds.tvPpt), (TextView) this$0._$_findCachedViewById(ViewIds.tvAi)};
            for (int i5 = 0; i5 < 3; i5++) {
                TextView textView = textViewArr[i5];
                int id = textView.getId();
                Integer textViewId = filter.getTextViewId();
                // A filter with no text view id leaves every label in the on-primary color.
                if (textViewId == null || id != textViewId.intValue()) {
                    textView.setTextColor(ThemeUtils.getColorOnPrimary(textView.getContext()));
                } else {
                    Logger2.setTextColor(textView, R.color.gray7);
                }
            }
        }
        CardView[] cardViewArr = {(CardView) this$0._$_findCachedViewById(ViewIds.bImageToPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bSplitPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bMergePdf), (CardView) this$0._$_findCachedViewById(ViewIds.bShrinkPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bPdfToJpg), (CardView) this$0._$_findCachedViewById(ViewIds.bPdfToPng), (CardView) this$0._$_findCachedViewById(ViewIds.bPdfToDoc), (CardView) this$0._$_findCachedViewById(ViewIds.bDocToPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bDocxToPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bPptToPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bPptxToPdf), (CardView) this$0._$_findCachedViewById(ViewIds.bAiToPdf)};
        for (int i6 = 0; i6 < 12; i6++) {
            CardView cardView = cardViewArr[i6];
            if (cardView != null) {
                boolean z = false;
                // An empty relevant id array means no restriction: every card stays visible.
                if ((relevantViewIds.length == 0) || kotlin.collections.ArraysKt.contains(relevantViewIds, cardView.getId())) {
                    z = true;
                }
                // Hidden cards are GONE, so they also give up their layout space.
                cardView.setVisibility(z ? View.VISIBLE : View.GONE);
            }
        }
    }

    public FilterClickListener(ConvertFiles convertFiles, ConvertFiles.TypeFilter typeFilter) {
        this.convertFiles = convertFiles;
        this.filter = typeFilter;
    }
}
