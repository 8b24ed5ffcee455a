/*
 * Long-press handler that shows a tooltip on the pressed view, with text that depends on the
 * drawer item and screen that are current in the main activity.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.DrawerItem;
import com.dorderio.app.Screen;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.util.ToasterKt;

public final class CreateLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public CreateLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View it) {
        MainActivity mainActivity = this.activity;
        int i;
        // The schedule drawer item wins over any screen check. Otherwise, an IMPORT_PDF screen
        // picks select_a_file when file selection is in use and plus_pdf when it is not, and a
        // null or any other screen falls back to create_new.
        if (mainActivity.getSelectedDrawerItem() == DrawerItem.SCHEDULE) {
            i = R.string.schedule_post;
        } else {
            ScreenFragment currentScreen = mainActivity.getCurrentScreen();
            i = (currentScreen != null ? currentScreen.getScreen() : null) == Screen.IMPORT_PDF
                    ? UsageKt.usesFileSelection() ? R.string.select_a_file : R.string.plus_pdf
                    : R.string.create_new;
        }
        // Returns whatever showTooltipRes reports, which Android treats as whether the long click
        // was consumed.
        return ToasterKt.showTooltipRes(i, it);
    }
}
