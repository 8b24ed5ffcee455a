/*
 * Dispatches clicks from the editor's controls to EditorActivity, with the integer action fixed at
 * construction choosing the behaviour so one listener class can serve many buttons. Each branch
 * first null-checks the held activity and then calls one or more activity methods. Most branches
 * then record the click through a static logging call on EditorActivity after the action runs. Any
 * action value outside 0 to 10 falls to the default branch, which closes the pull-out picker.
 */
package app.listeners3;

import android.view.View;
import android.widget.FrameLayout;

import app.resources.ViewIds;
import app.util.ThemeUtils;
import com.dorderio.app.Screen;
import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.core.fragment.ScreenFragment;
import kotlin.jvm.internal.Intrinsics;

public final class EditorActionClickListener implements View.OnClickListener {

  /**
   * Selects the switch branch in onClick. Values 0 through 10 have their own branches, and every
   * other value, including negatives, runs the default.
   */
  public final int action; 
  /**
   * Target of every branch. If it is null, each branch's Kotlin null check throws
   * NullPointerException before any call is made.
   */
  public final EditorActivity activity;

  public EditorActionClickListener(EditorActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (this.action) {
      case 0: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        // Scrolls the list back by 100dp: vertically in portrait (dx 0, dy negative) and
        // horizontally in landscape (dx negative, dy 0). For example, if dpToPxInt(100) returns
        // 300 on a screen, portrait scrolls by (0, -300) and landscape by (-300, 0).
        editorActivity.getRecyclerView().smoothScrollBy(editorActivity.isLandscape() ? 0 : -ThemeUtils.dpToPxInt(100), editorActivity.isLandscape() ? -ThemeUtils.dpToPxInt(100) : 0);

        break;
      }
      case 1: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        // This branch logs before acting and uses logActionClicked, while the other logging
        // branches use logButtonClicked after their calls.
        EditorActivity.logActionClicked("Deselect");
        editorActivity.onPickerOpened();
        editorActivity.clearSelection();

        break;
      }
      case 2: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        ((FrameLayout) editorActivity.findCachedView(ViewIds.bAdd)).callOnClick();
        // Runs only after the add view's own click handler, which the line above invokes
        // synchronously through callOnClick.
        editorActivity.onSaveStarted();
        EditorActivity.logButtonClicked("More");

        break;
      }
      case 3: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.showLayers(false);
        EditorActivity.logButtonClicked("Layers");

        break;
      }
      case 4: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        ScreenFragment currentScreen = editorActivity.getCurrentScreen();
        // Toggles the element picker. If the current screen is the pull-out element picker and
        // closePullOutPicker returns true, nothing more happens. Otherwise the picker is shown,
        // including when there is no current screen, because the null result then differs from the
        // enum. The close call runs only when the screen matches, because the || short-circuits.
        if ((currentScreen != null ? currentScreen.getScreen() : null) != Screen.PULL_OUT_ELEMENT_PICKER ||
            !editorActivity.closePullOutPicker())
          editorActivity.showElementPicker(null, false);
        // Logged whether the picker was opened or closed.
        EditorActivity.logButtonClicked("Elements");

        break;
      }
      case 5: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.dismissPhotoPicker();
        EditorActivity.logButtonClicked("Images");

        break;
      }
      case 6: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        ScreenFragment currentScreen = editorActivity.getCurrentScreen();
        // Same toggle as the elements branch, applied to the pull-out video picker and
        // showVideoPicker.
        if ((currentScreen != null ? currentScreen.getScreen() : null) != Screen.PULL_OUT_VIDEO_PICKER ||
            !editorActivity.closePullOutPicker())
          editorActivity.showVideoPicker(null, null, false);
        EditorActivity.logButtonClicked("Videos");

        break;
      }
      case 7: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onSaveFinished();
        EditorActivity.logButtonClicked("Pages");

        break;
      }
      case 8: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onToolChanged();

        EditorActivity.logButtonClicked("Undo");

        break;
      }
      case 9: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onLayoutRefresh();
        EditorActivity.logButtonClicked("Export");

        break;
      }
      case 10: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onPickerClosed();
        EditorActivity.logButtonClicked("Download");

        break;
      }
      default: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        // Closes the pull-out picker and ignores its boolean result. This branch records no log
        // entry.
        editorActivity.closePullOutPicker();

        break;
      }
    }
  }
}
