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

    public ScheduleDuplicateClickListener(SchedulePostActivity schedulePostActivity, int i) {
        this.kind = i;
        this.activity = schedulePostActivity;
    }

    @Override
    public final void onClick(View it) {
        // Kind 0 clears the caption; any other value turns the shown scheduled post into a new
        // editable duplicate.
        switch (this.kind) {
            case 0:
                SchedulePostActivity schedulePostActivity = this.activity;
                ((TextInputEditText) schedulePostActivity.findCachedViewById(ViewIds.etCaption)).setText((CharSequence) null);
                return;
            default:
                SchedulePostActivity schedulePostActivity2 = this.activity;
                // Moves from editing to duplicating, so a submit creates a new post instead of
                // updating the old one.
                schedulePostActivity2.setEditing(false);
                schedulePostActivity2.setDuplicating(true);
                ((FloatingActionButton) schedulePostActivity2.findCachedViewById(ViewIds.bDuplicate)).hide();
                ((FloatingActionButton) schedulePostActivity2.findCachedViewById(ViewIds.bSubmit)).show();
                // Drops the original item from the intent and the field, so a recreated activity
                // does not restore the old post.
                schedulePostActivity2.getIntent().removeExtra("item");
                schedulePostActivity2.setScheduledPost(null);
                ((TextInputEditText) schedulePostActivity2.findCachedViewById(ViewIds.etText)).setEnabled(true);
                ((TextInputEditText) schedulePostActivity2.findCachedViewById(ViewIds.etCaption)).setEnabled(true);
                ((TextInputEditText) schedulePostActivity2.findCachedViewById(ViewIds.etLink)).setEnabled(true);
                ((TextInputEditText) schedulePostActivity2.findCachedViewById(ViewIds.etBoard)).setEnabled(true);
                LinkedHashSet targets = schedulePostActivity2.targets;
                // The link is cleared when no target is a Pinterest account
                boolean noPinterest = true;
                // An empty target set skips the loop, leaves the flag true and clears the link.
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
                // Only Pinterest targets keep the link; with any other mix it is cleared.
                if (noPinterest) {
                    ((TextInputEditText) schedulePostActivity2.findCachedViewById(ViewIds.etLink)).setText((CharSequence) null);
                }
                ((TextView) schedulePostActivity2.findCachedViewById(ViewIds.tvTime)).setVisibility(View.GONE);
                ((LinearLayout) schedulePostActivity2.findCachedViewById(ViewIds.llSuccess)).setVisibility(View.GONE);
                ((LinearLayout) schedulePostActivity2.findCachedViewById(ViewIds.llFailure)).setVisibility(View.GONE);
                schedulePostActivity2.setTitle(R.string.action_duplicate);
                schedulePostActivity2.invalidateOptionsMenu();
                // Menu and list are refreshed after the state changes, so they reflect duplicate
                // mode.
                schedulePostActivity2.refresh();
                ScreenFragment create2 = Screen.SCHEDULED_TIMES.create();
                // The screen gets an int argument of 1.
                FragmentUtils.putIntArgument(create2, 1);
                // 60 is a default-argument bitmask for the remaining showFragment parameters.
                schedulePostActivity2.showFragment(create2, R.id.container, null, false, false, true);
                ((FloatingActionButton) schedulePostActivity2.findCachedViewById(ViewIds.bDuplicate)).setOnClickListener((View.OnClickListener) null);
                ((FloatingActionButton) schedulePostActivity2.findCachedViewById(ViewIds.bDuplicate)).setOnLongClickListener((View.OnLongClickListener) null);
                return;
        }
    }
}
