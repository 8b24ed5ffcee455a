/*
 * Handles clicks on option buttons for one of three fragments chosen by mode. Mode 0 opens an
 * ElementPicker's search options. Mode 1 opens the font-sources dialog from a FontPicker and
 * passes along its brand kit context. Any other mode forwards the click to a PullOutPrintImages
 * screen's skip button. The fragment is cast per mode, so mode and fragment type must agree.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.fragments.create.SearchOptions;
import com.dorderio.app.fragments.editor.ElementPicker;
import com.dorderio.app.fragments.editor.FontPicker;
import com.dorderio.app.fragments.editor.PullOutPrintImages;
import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.view.Button;

import app.resources.ViewIds;
import com.dorderio.core.util.FragmentArgs;
import kotlin.jvm.internal.Intrinsics;
import app.search.FragmentUtils;
import kotlin.Pair;

public final class OptionClickListener implements View.OnClickListener {
    public final int mode;
    public final ScreenFragment fragment;

    public OptionClickListener(int mode, ScreenFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ElementPicker elementPicker = (ElementPicker) fragment;
                Intrinsics.checkNotNullParameter(elementPicker, "this$0");
                ((SearchOptions) elementPicker).showOptions();
                return;
            case 1:
                final int i2 = FontPicker.AddFontViewHolder.viewType;
                FontPicker fontPicker = (FontPicker) fragment;
                Intrinsics.checkNotNullParameter(fontPicker, "this$0");
                // The dialog is shown through the hosting toolbar activity, so without one the
                // click is dropped.
                ToolbarActivity toolbarActivity = FragmentUtils.getToolbarActivity(fontPicker);
                if (toolbarActivity != null) {
                    DialogScreenFragment fontSources = DialogScreen.FONT_SOURCES.create();
                    Pair[] pairArr = new Pair[1];
                    BrandKitContext brandKitContext = fontPicker.brandKitContext;
                    // The context is sent as its ordinal, with 0 when none is set, so a null
                    // context and the first context both arrive as 0.
                    Integer contextOrdinal = brandKitContext != null ? brandKitContext.ordinal() : 0;
                    pairArr[0] = new Pair<>("argBrandKitContext", contextOrdinal);
                    FragmentArgs.withArgs(fontSources, pairArr);
                    int i3 = ToolbarActivity.actionBarHeight;
                    toolbarActivity.showDialogFragment(fontSources, false);
                    return;
                }
                return;
            default:
                final int i4 = PullOutPrintImages.requestCode;
                PullOutPrintImages printImages = (PullOutPrintImages) fragment;
                Intrinsics.checkNotNullParameter(printImages, "this$0");
                Button bSkip = (Button) printImages.getCachedView(ViewIds.bSkip);
                if (bSkip != null) {
                    // callOnClick runs the skip button's own listener, so this option does exactly
                    // what pressing skip does; a missing button makes the click a no-op.
                    bSkip.callOnClick();
                    return;
                }
                return;
        }

    }
}
