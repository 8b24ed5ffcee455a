/*
 * Routes view clicks to one of several actions picked by an integer type, each acting on a target
 * cast to the class that case expects. Cases open a date-time picker for a new scheduled time,
 * post a template automation event, return a placeholder-warning result, check and save video size
 * input, run a callback, or move a tour to its first page. Others hand off to static handlers on
 * the target's class. The handler keeps no state beyond its two final fields.
 */
package app.picker;

import android.os.Bundle;
import kotlin.text.StringsKt;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentKt;

import app.resources.ViewIds;
import app.search.FragmentUtils;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Size;
import com.dorderio.app.model.VideoProject;
import com.dorderio.app.widget.ScheduledTimes;
import com.dorderio.app.widget.VideoOptions;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.activity.TourActivity;
import com.dorderio.core.base.Pager;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.fragment.PagerScreenFragment;
import com.dorderio.core.fragment.TourFragment;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.TextInputEditText;
import com.stripe.android.stripe3ds2.views.ChallengeFragment;
import com.stripe.android.view.PaymentMethodsAdapter;

import kotlin.jvm.functions.Function0;

import java.util.Calendar;

import kotlin.Pair;

import org.threeten.bp.LocalDate;

import app.model.ScheduledPost;

import com.dorderio.core.util.FragmentArgs;
import ui.ViewHelpers;
import kotlin.collections.CollectionsKt;

public final class ClickHandler implements View.OnClickListener {
  /**
   * Picks the case in onClick; values 0 to 7 each have their own case, and any other value falls
   * to the default.
   */
  public final int type;
  /**
   * Cast inside the chosen case, so a type paired with a target of another class throws
   * ClassCastException on click; only case 4 checks for a null target.
   */
  public final java.lang.Object target;

  @Override
  public void onClick(View view) {
    switch (type) {
      case 0: {
        ScheduledTimes times = (ScheduledTimes) target;
        times.editedTime = Calendar.getInstance();
        Calendar last = (Calendar) CollectionsKt.lastOrNull(times.times);
        // With existing times the proposal is two hours after the last one, e.g. a last time of
        // 10:00 gives 12:00; the normalize step below runs only on the other branch.
        if (last != null) {
          Calendar editedTime = times.editedTime;
          editedTime.setTimeInMillis(last.getTimeInMillis());
          editedTime.add(Calendar.HOUR_OF_DAY, 2);
        } else {
          Calendar editedTime = times.editedTime;
          LocalDate date = times.selectedDate;
          // A selected date later than today keeps the current time of day but moves to that date;
          // today, a past date or none gives now plus 20 minutes, e.g. 09:50 becomes 10:10.
          if (date != null && date.isAfter(LocalDate.now())) {
            LocalDate selectedDate = times.selectedDate;
            // The year is set before day-of-year so the day number is taken within the selected
            // year.
            editedTime.set(Calendar.YEAR, selectedDate.getYear());
            editedTime.set(Calendar.DAY_OF_YEAR, selectedDate.getDayOfYear());
          } else {
            editedTime.add(Calendar.MINUTE, 20);
          }
          ScheduledPost.normalizeTime(editedTime);
        }
        times.editedIndex = -1;
        ToolbarActivity activity = FragmentUtils.getToolbarActivity(times);
        if (activity != null) {
          DialogScreenFragment fragment = DialogScreen.DATE_TIME_PICKER.create();
          // The picker gets the proposed time, a minimum of the current moment and a maximum two
          // months ahead, all as epoch milliseconds.
          Pair[] pairs = new Pair[3];
          Long dateTime = times.editedTime.getTimeInMillis();
          pairs[0] = new Pair<>("argDateTime", dateTime);
          Long minDateTime = System.currentTimeMillis();
          pairs[1] = new Pair<>("argMinDateTime", minDateTime);
          Calendar maxCalendar = Calendar.getInstance();
          maxCalendar.add(Calendar.MONTH, 2);
          Long maxDateTime = maxCalendar.getTimeInMillis();
          pairs[2] = new Pair<>("argMaxDateTime", maxDateTime);
          FragmentArgs.withArgs(fragment, pairs);
          activity.showDialog(fragment, false);
        }
        return;
      }
      case 1: {
        TemplateAutomationDialog dialog = (TemplateAutomationDialog) target;
        Bundle arguments = dialog.getArguments();
        // Missing arguments count as not a folder.
        boolean folder = arguments != null ? arguments.getBoolean("folder") : false;
        long itemId = FragmentUtils.getItemId(dialog);
        int position = FragmentUtils.getPosition(dialog);
        // Posted with zero delay, and the dialog is dismissed afterwards.
        new Event("cmdStartTemplateAutomationActivity", null, position, null, null, null, null, null, null,
                Boolean.valueOf(folder), Long.valueOf(itemId), 506).post(0L);
        dialog.dismiss();
        return;
      }
      case 2: {
        DialogScreenFragment dialog = (TemplatePlaceholdersWarning) target;
        Pair[] pairs = new Pair[1];
        Integer position = FragmentUtils.getPosition(dialog);
        pairs[0] = new Pair<>("TemplatePlaceholdersWarning_result_index", position);
        // The position goes back through the fragment result API under the request key, so only a
        // listener for that key gets it; it is set before dismissing.
        FragmentKt.setFragmentResult(dialog, "TemplatePlaceholdersWarning_request", BundleKt.bundleOf(pairs));
        dialog.dismiss();
        return;
      }
      case 3: {
        VideoOptions options = (VideoOptions) target;
        // A busy options screen ignores the click entirely.
        if (!options.busy) {
          int etWidth = ViewIds.etWidth;
          TextInputEditText widthInput = (TextInputEditText) options.findCachedView(etWidth);
          if (widthInput != null) {
            ViewHelpers.clearError(widthInput);
            // Empty or non-numeric text becomes -1, so each side below is either the parsed
            // integer or -1.
            Integer width = StringsKt.toIntOrNull(HelpersKt.textString(widthInput));
            int widthValue = width != null ? width : -1;
            int etHeight = ViewIds.etHeight;
            TextInputEditText heightInput = (TextInputEditText) options.findCachedView(etHeight);
            if (heightInput != null) {
              ViewHelpers.clearError(heightInput);
              Integer height = StringsKt.toIntOrNull(HelpersKt.textString(heightInput));
              int heightValue = height != null ? height : -1;
              // Missing sizes are rejected here only when the project has no scenes; with scenes
              // the -1 values pass on to setSize.
              if (widthValue <= 0 || heightValue <= 0) {
                // Without scenes a complete size is required
                if (options.project.getScenes().isEmpty()) {
                  if (widthValue <= 0) {
                    TextInputEditText input = (TextInputEditText) options.findCachedView(etWidth);
                    if (input != null) {
                      ViewHelpers.setError(input, R.string.please_specify);
                    }
                  }
                  if (heightValue <= 0) {
                    TextInputEditText input = (TextInputEditText) options.findCachedView(etHeight);
                    if (input != null) {
                      ViewHelpers.setError(input, R.string.please_specify);
                      return;
                    }
                  }
                  return;
                }
              }
              // Worked case: width 1080, empty height and a project with scenes give a size of
              // 1080 by -1, which is saved unless the orientation check below rejects it.
              options.project.setSize(new Size(widthValue, heightValue));
              // When isPortrait and wasPortrait differ, a size lacking either side is reset to -1
              // by -1 and nothing is saved; width is tested first, so height is flagged only when
              // width is present.
              if (options.project.isPortrait() != options.project.wasPortrait()) {
                if (!((int) (float) Math.ceil(options.project.getSize().getWidth()) > 0
                        && (int) (float) Math.ceil(options.project.getSize().getHeight()) > 0)) {
                  if ((int) (float) Math.ceil(options.project.getSize().getWidth()) > 0) {
                    options.project.setSize(new Size(-1, -1));
                    TextInputEditText input = (TextInputEditText) options.findCachedView(etHeight);
                    if (input != null) {
                      ViewHelpers.setError(input, R.string.please_specify);
                    }
                    return;
                  }
                  options.project.setSize(new Size(-1, -1));
                  TextInputEditText input = (TextInputEditText) options.findCachedView(etWidth);
                  if (input != null) {
                    ViewHelpers.setError(input, R.string.please_specify);
                  }
                  return;
                }
              }
              options.project.save(false, true, false);
            }
          }
        }
        return;
      }
      case 4: {
        Function0 callback = (Function0) target;
        if (callback != null) {
          callback.invoke();
        }
        return;
      }
      case 5:
        TourActivity.handleClick((TourActivity) target);
        return;
      case 6: {
        PagerScreenFragment fragment = (TourFragment) target;
        if (!fragment.isFirstPageSelected()) {
          fragment.selectPage(0);
        }
        return;
      }
      case 7:
        // Unlike the other cases, this one passes the clicked view along with the target.
        ChallengeFragment.z1((ChallengeFragment) target, view);
        return;
      default:
        // Any type outside 0 to 7 lands here, so its target must be a PaymentMethodsAdapter.
        PaymentMethodsAdapter.a((PaymentMethodsAdapter) target, view);
        return;
    }
  }

  public ClickHandler(java.lang.Object target, int type) {
    this.type = type;
    this.target = target;
  }

}
