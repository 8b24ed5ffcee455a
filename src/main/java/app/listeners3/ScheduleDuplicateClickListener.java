/*
 * Click handler for the schedule post screen. Kind 0 clears the caption field. Any other kind
 * turns the screen into an editable copy of the shown post: it sets the mode flags, swaps the
 * duplicate button for submit, drops the item extra and the scheduled post, and re-enables the
 * text fields. It then hides the status views, retitles and refreshes the screen, and loads the
 * scheduled times screen into the container. Finally it detaches the duplicate button's listeners.
 */
package app.listeners3;

import android.view.View;
import android.widget.LinearLayout;

import com.dorderio.app.Screen;
import com.dorderio.app.activity.main.SchedulePostActivity;
import com.dorderio.app.utilities.App;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.view.FloatingActionButton;
import com.dorderio.core.view.TextInputEditText;
import com.dorderio.core.view.TextView;
import app.model.SocialAccount;
import app.resources.ViewIds;
import app.search.FragmentUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ScheduleDuplicateClickListener implements View.OnClickListener {
    public final int kind;
    public final SchedulePostActivity activity;

    public ScheduleDuplicateClickListener(SchedulePostActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SchedulePostActivity schedulePostActivity = this.activity;
                ((TextInputEditText) schedulePostActivity.findCachedViewById(ViewIds.etCaption)).setText((CharSequence) null);
                return;
            default:
                // The flags move the activity out of edit mode into duplicate mode before any view
                // is changed.
                activity.setEditing(false);
                activity.setDuplicating(true);
                ((FloatingActionButton) activity.findCachedViewById(ViewIds.bDuplicate)).hide();
                ((FloatingActionButton) activity.findCachedViewById(ViewIds.bSubmit)).show();
                // Both the intent extra and the held scheduled post are cleared, so a later lookup
                // of item on the intent finds nothing.
                activity.getIntent().removeExtra("item");
                activity.setScheduledPost(null);
                ((TextInputEditText) activity.findCachedViewById(ViewIds.etText)).setEnabled(true);
                ((TextInputEditText) activity.findCachedViewById(ViewIds.etCaption)).setEnabled(true);
                ((TextInputEditText) activity.findCachedViewById(ViewIds.etLink)).setEnabled(true);
                ((TextInputEditText) activity.findCachedViewById(ViewIds.etBoard)).setEnabled(true);
                // For example, targets holding only an account of another network leaves
                // noPinterest true and clears the link; an empty set clears it too, because the
                // loop body never runs.
                LinkedHashSet targets = activity.targets;
                // The link is cleared when no target is a Pinterest account
                boolean noPinterest = true;
                if (!(targets instanceof Collection) || !targets.isEmpty()) {
                    Iterator iterator = targets.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        Object target = iterator.next();
                        if (((SocialAccount) target).getNetwork() == App.PINTEREST) {
                            noPinterest = false;
                            break;
                        }
                    }
                }
                if (noPinterest) {
                    ((TextInputEditText) activity.findCachedViewById(ViewIds.etLink)).setText((CharSequence) null);
                }
                ((TextView) activity.findCachedViewById(ViewIds.tvTime)).setVisibility(View.GONE);
                ((LinearLayout) activity.findCachedViewById(ViewIds.llSuccess)).setVisibility(View.GONE);
                ((LinearLayout) activity.findCachedViewById(ViewIds.llFailure)).setVisibility(View.GONE);
                // invalidateOptionsMenu makes Android rebuild the toolbar menu for the new mode.
                activity.setTitle(R.string.action_duplicate);
                activity.invalidateOptionsMenu();
                activity.refresh();
                ScreenFragment screen = Screen.SCHEDULED_TIMES.create();
                FragmentUtils.putIntArgument(screen, 1);
                activity.showFragment(screen, R.id.container, null, false, false, true);
                ((FloatingActionButton) activity.findCachedViewById(ViewIds.bDuplicate)).setOnClickListener((View.OnClickListener) null);
                ((FloatingActionButton) activity.findCachedViewById(ViewIds.bDuplicate)).setOnLongClickListener((View.OnLongClickListener) null);
                return;
        }
    }
}
