/*
 * Reacts to MaterialButtonToggleGroup selections by mode. Mode 0 maps the checked button's
 * position in the group to the matching entry of the cached user formats and stores that entry's
 * name as a FormatSelection's unit. Mode 1 and any higher mode enable a setup page's next step
 * only while at least one button in the group is checked. The fragment is cast per mode, so mode
 * and fragment type must agree.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.FormatSelection;
import com.dorderio.app.fragments.tour.SetupScreenPdfTools;
import com.dorderio.app.fragments.tour.SetupScreenUserType;
import com.dorderio.app.model.Cache;
import com.dorderio.core.fragment.ScreenFragment;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Place;
import kotlin.jvm.internal.Intrinsics;
import app.setup.SetupPage;
import kotlin.collections.CollectionsKt;

public final class ToggleGroupCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int mode;
    public final ScreenFragment fragment;

    public ToggleGroupCheckedListener(int mode, ScreenFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        switch (mode) {
            case 0:
                FormatSelection formatSelection = (FormatSelection) fragment;
                Intrinsics.checkNotNullParameter(formatSelection, "this$0");
                // Only a button becoming checked updates the unit; unchecks are ignored, so the
                // last chosen unit stays.
                if (isChecked) {
                    CopyOnWriteArrayList userFormatsCache = Cache.userFormats;
                    Intrinsics.checkNotNullExpressionValue(materialButtonToggleGroup, "group");
                    View checkedView = materialButtonToggleGroup.findViewById(checkedId);
                    Intrinsics.checkExpressionValueIsNotNull(checkedView, "findViewById(id)");
                    // The checked button's position in the group matches its entry in the cache
                    Place place = (Place) CollectionsKt.getOrNull(userFormatsCache, materialButtonToggleGroup.indexOfChild(checkedView));
                    formatSelection.unit = place != null ? place.name : null;
                }
                return;
            case 1:
                SetupScreenPdfTools pdfTools = (SetupScreenPdfTools) fragment;
                int i4 = SetupScreenPdfTools.defaultIndex;
                Intrinsics.checkNotNullParameter(pdfTools, "this$0");
                // The whole checked set is read rather than the changed button, so unchecking the
                // last button disables next and checking any button enables it.
                Collection<Integer> checkedButtonIds = materialButtonToggleGroup.getCheckedButtonIds();
                Intrinsics.checkNotNullExpressionValue(checkedButtonIds, "group.checkedButtonIds");
                SetupPage.Helpers.setNextEnabled(pdfTools, !checkedButtonIds.isEmpty());
                return;
            default:
                SetupScreenUserType userType = (SetupScreenUserType) fragment;
                final int i5 = SetupScreenUserType.defaultIndex;
                Intrinsics.checkNotNullParameter(userType, "this$0");
                Collection<Integer> checkedButtonIds2 = materialButtonToggleGroup.getCheckedButtonIds();
                Intrinsics.checkNotNullExpressionValue(checkedButtonIds2, "group.checkedButtonIds");
                // The same rule applies to the user-type setup page.
                SetupPage.Helpers.setNextEnabled(userType, !checkedButtonIds2.isEmpty());
                return;
        }

    }
}
