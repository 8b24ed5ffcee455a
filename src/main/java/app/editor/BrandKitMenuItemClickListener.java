/*
 * Applies a brand kit color chosen from a popup menu whose item ids are indexes into the palette's
 * color list. The chosen color is added to recent colors when the target slot's type is
 * recordable, then broadcast as a cmdColorSelected event.
 */
package app.editor;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.dorderio.app.fragments.editor.PullOutColorPicker;
import com.dorderio.app.model.BrandKitPalette;
import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.UtilsKt;

import kotlin.jvm.internal.Intrinsics;

public final class BrandKitMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        BrandKitPalette this_drawAvailableColors = this.palette;
        PullOutColorPicker.AvailableColor item = this.colorPicker;
        int i = PullOutColorPicker.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(item, "$item");
        int itemId = menuItem.getItemId();
        boolean z = false;
        // Negative ids are not palette entries, so the click is reported as unhandled and no event
        // is posted; id 2 picks the third color in the palette.
        if (itemId >= 0) {
            int color = this_drawAvailableColors.getColors().get(itemId).color;
            // Recent colors are recorded before the event is posted, so listeners of
            // cmdColorSelected can already see the color in that list.
            if (item.getType().isRecordable()) {
                UtilsKt.addRecentColor(color);
            }
            new Event("cmdColorSelected", color).post(0L);
            z = true;
        }
        return z;
    }

    public BrandKitMenuItemClickListener(BrandKitPalette brandKitPalette, PullOutColorPicker.AvailableColor availableColor) {
        this.palette = brandKitPalette;
        this.colorPicker = availableColor;
    }

    public final BrandKitPalette palette;
    public final PullOutColorPicker.AvailableColor colorPicker;
}
