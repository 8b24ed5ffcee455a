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
 * Handles a click on one ConvertFiles filter button. It stores the chosen TypeFilter on the
 * screen, then restyles the filter bar and leaves visible only the conversion cards that match.
 * The frame whose id equals the filter's frame id gets a gray2 background, and every other frame
 * loses its background. In a light theme only, the selected icon and label turn gray7 and the rest
 * take colorOnPrimary. Each card is shown or set GONE from the filter's relevant view ids.
 */
public final class FilterClickListener implements View.OnClickListener {
    /**
     * The screen whose cached views are looked up and restyled; it also receives the selected
     * filter.
     */
    public final ConvertFiles convertFiles;
    /**
     * The filter this button applies; it supplies the frame, button and optional label ids and the
     * card ids to show.
     */
    public final ConvertFiles.TypeFilter filter;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConvertFiles convertFiles = this.convertFiles;
        ConvertFiles.TypeFilter filter = this.filter;
        int defaultPosition = ConvertFiles.DEFAULT_POSITION;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(convertFiles, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filter, "$filter");
        // The filter is stored on the screen before any view changes.
        convertFiles.setFilter(filter);
        int[] relevantViewIds = filter.getRelevantViewIds();
        // The five frames are fetched from the screen's view cache, and any lookup that yields
        // null is skipped by the loop.
        FrameLayout[] frames = {(FrameLayout) convertFiles._$_findCachedViewById(ViewIds.flImage), (FrameLayout) convertFiles._$_findCachedViewById(ViewIds.flPdf), (FrameLayout) convertFiles._$_findCachedViewById(ViewIds.flDoc), (FrameLayout) convertFiles._$_findCachedViewById(ViewIds.flPpt), (FrameLayout) convertFiles._$_findCachedViewById(ViewIds.flAi)};
        for (int i = 0; i < 5; i++) {
            FrameLayout it = frames[i];
            if (it != null) {
                // Only the frame matching the filter gets the highlight, and every other frame's
                // background is cleared, so the frame selected earlier loses its mark.
                if (it.getId() == filter.getFrameId()) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
                    Logger2.setBackgroundColor(R.color.gray2, it);
                } else {
                    it.setBackground(null);
                }
            }
        }
        // Icon and label colours change only outside a dark theme, so in a dark theme they keep
        // whatever colour they already had.
        if (!ThemeUtils.isDarkTheme(convertFiles)) {
            ImageView[] icons = {(ImageView) convertFiles._$_findCachedViewById(ViewIds.bImage), (ImageView) convertFiles._$_findCachedViewById(ViewIds.bPdf), (ImageView) convertFiles._$_findCachedViewById(ViewIds.bDoc), (ImageView) convertFiles._$_findCachedViewById(ViewIds.bPpt), (ImageView) convertFiles._$_findCachedViewById(ViewIds.bAi)};
            for (int i = 0; i < 5; i++) {
                ImageView imageView = icons[i];
                if (imageView != null) {
                    // The icon whose id equals the filter's button id is tinted gray7, and the
                    // other four take colorOnPrimary.
                    AppUtils.setImageTint(imageView, imageView.getId() == filter.getButtonId() ? ThemeUtils.getColor(R.color.gray7, imageView.getContext()) : ThemeUtils.getColorOnPrimary(imageView.getContext()));
                }
            }
            TextView[] labels = {(TextView) convertFiles._$_findCachedViewById(ViewIds.tvDoc), (TextView) convertFiles._$_findCachedViewById(ViewIds.tvPpt), (TextView) convertFiles._$_findCachedViewById(ViewIds.tvAi)};
            for (int i = 0; i < 3; i++) {
                TextView textView = labels[i];
                int id = textView.getId();
                // getTextViewId may be null for a filter with no label, and then all three labels
                // reset to colorOnPrimary.
                Integer textViewId = filter.getTextViewId();
                if (textViewId == null || id != textViewId.intValue()) {
                    textView.setTextColor(ThemeUtils.getColorOnPrimary(textView.getContext()));
                } else {
                    Logger2.setTextColor(textView, R.color.gray7);
                }
            }
        }
        CardView[] cards = {(CardView) convertFiles._$_findCachedViewById(ViewIds.bImageToPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bSplitPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bMergePdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bShrinkPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bPdfToJpg), (CardView) convertFiles._$_findCachedViewById(ViewIds.bPdfToPng), (CardView) convertFiles._$_findCachedViewById(ViewIds.bPdfToDoc), (CardView) convertFiles._$_findCachedViewById(ViewIds.bDocToPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bDocxToPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bPptToPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bPptxToPdf), (CardView) convertFiles._$_findCachedViewById(ViewIds.bAiToPdf)};
        for (int i = 0; i < 12; i++) {
            CardView cardView = cards[i];
            if (cardView != null) {
                boolean visible = false;
                // An empty id array shows all twelve cards. For example, an array holding only
                // bSplitPdf and bMergePdf shows those two cards and sets the other ten to GONE.
                if ((relevantViewIds.length == 0) || kotlin.collections.ArraysKt.contains(relevantViewIds, cardView.getId())) {
                    visible = true;
                }
                // Hidden cards are GONE, so they also give up their layout space.
                cardView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public FilterClickListener(ConvertFiles convertFiles, ConvertFiles.TypeFilter typeFilter) {
        this.convertFiles = convertFiles;
        this.filter = typeFilter;
    }
}
