/*
 * Handles two click actions inside picker lists, chosen by mode. Mode 0 clears an ElementPicker's
 * search: it empties the stored query and the field, hides the keyboard, tells the toolbar
 * activity the keyboard is hidden, deletes the saved last search for this screen, and refreshes
 * the list. Any other mode asks a VideoParts screen to pick media for the part type shown by the
 * clicked holder. Both the target and the holder are cast per mode.
 */
package app.editor;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.dorderio.app.Screen;
import com.dorderio.app.fragments.editor.ElementPicker;
import com.dorderio.app.fragments.editor.VideoParts;
import com.dorderio.app.model.VideoPart;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.fragment.RecyclerScreenFragment;
import com.dorderio.core.fragment.ScreenFragment;

import kotlin.jvm.internal.Intrinsics;
import app.search.FragmentUtils;
import app.util.Prefs;
import app.util.ThemeUtils;

public final class PickerClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * Cast to ElementPicker in mode 0 and to VideoParts otherwise, alongside the matching holder
     * type.
     */
    public final PaginatedScrollLockFragment target;

    public final RecyclerScreenFragment.BaseRecyclerHolder holder;
    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ElementPicker elementPicker = (ElementPicker) target;
                Intrinsics.checkNotNullParameter(elementPicker, "this$0");
                ElementPicker.CategorySpinnerAndSearchViewHolder categorySpinnerAndSearchViewHolder = (ElementPicker.CategorySpinnerAndSearchViewHolder) holder;
                Intrinsics.checkNotNullParameter(categorySpinnerAndSearchViewHolder, "this$1");
                // The picker's stored query is cleared together with the field text, so both agree
                // before the refresh below.
                elementPicker.searchQuery = "";
                EditText searchField = categorySpinnerAndSearchViewHolder.searchField;
                if (searchField != null) {
                    // Each step re-reads searchField and skips it when null, so a holder without a
                    // field still gets the query cleared and the list refreshed.
                    searchField.setText((CharSequence) null);
                }
                EditText searchField2 = categorySpinnerAndSearchViewHolder.searchField;
                if (searchField2 != null) {
                    ThemeUtils.hideViewKeyboard(searchField2);
                }
                EditText searchField3 = categorySpinnerAndSearchViewHolder.searchField;
                if (searchField3 != null) {
                    searchField3.clearFocus();
                }
                ToolbarActivity toolbarActivity = FragmentUtils.getToolbarActivity(elementPicker);
                if (toolbarActivity != null) {
                    UtilsKt.onKeyboardHidden(toolbarActivity, false, 3);
                }
                SharedPreferences prefs = UsageKt.getUserPrefs();
                StringBuilder sb = new StringBuilder();
                // The key is prefsKeyLastSearchFor_, then the screen name, an underscore and the
                // parent screen's name; with no parent the text "null" is appended, as in
                // prefsKeyLastSearchFor_A_null for a screen named A.
                sb.append("prefsKeyLastSearchFor_");
                sb.append(elementPicker.getScreen().name());
                sb.append('_');
                String parentScreenName = null;
                ScreenFragment parentScreen = elementPicker.getParentScreen();
                if (parentScreen != null) {
                    Screen screen = parentScreen.getScreen();
                    if (screen != null) {
                        parentScreenName = screen.name();
                    }
                }
                sb.append(parentScreenName);
                // Removes only the saved search for this screen and parent pair.
                Prefs.remove(prefs, sb.toString());
                Recycler.DefaultImpls.refresh(elementPicker);
                return;
            default:
                VideoParts videoParts = (VideoParts) target;
                VideoParts.TypeViewHolder vh = (VideoParts.TypeViewHolder) holder;
                int viewType = VideoParts.TypeViewHolder.viewType;
                Intrinsics.checkNotNullParameter(videoParts, "this$0");
                Intrinsics.checkNotNullParameter(vh, "this$1");
                VideoPart.Type type = vh.currentType;
                int DEFAULT_INDEX = VideoParts.defaultFlag;
                // Passes -1 together with the part type the clicked holder currently shows.
                videoParts.pickMedia(-1, type);
                return;
        }


    }

    public PickerClickListener(PaginatedScrollLockFragment target, RecyclerScreenFragment.BaseRecyclerHolder holder, int mode) {
        this.mode = mode;
        this.target = target;
        this.holder = holder;
    }
}
