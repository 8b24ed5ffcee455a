/*
 * Dispatches clicks from a second set of editor controls to EditorActivity, with the branch chosen
 * by the integer action set in the constructor. Each branch null-checks the held activity and
 * calls one activity method, or the open-or-close toggle for the video picker. It then records the
 * click through a static logging call on EditorActivity. Action 1 and any value outside 0 to 9
 * behave the same, because the default branch repeats case 1's calls.
 */
package app.listeners3;

import android.view.View;

import app.util.ThemeUtils;
import com.dorderio.app.Screen;
import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.core.fragment.ScreenFragment;
import kotlin.jvm.internal.Intrinsics;

public final class EditorToolbarClickListener implements View.OnClickListener {

  /**
   * Chooses the onClick branch. Only 0 through 9 are matched explicitly.
   */
  public final int action; 
  public final EditorActivity activity;

  public EditorToolbarClickListener(EditorActivity activity, int action) {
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

        // Scrolls forward by 100dp, opposite to the matching scroll in EditorActionClickListener.
        // In portrait dy is positive and dx is 0; in landscape dx is positive and dy is 0.
        editorActivity.getRecyclerView().smoothScrollBy(editorActivity.isLandscape() ? 0 : ThemeUtils.dpToPxInt(100), editorActivity.isLandscape() ? ThemeUtils.dpToPxInt(100) : 0);
        break;
      }
      case 1: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onPostShow();
        EditorActivity.logButtonClicked("Print");
        
        break;
      }
      case 2: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onElementsLoaded();
        EditorActivity.logButtonClicked("Animations");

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

        editorActivity.dismissPhotoPicker();
        EditorActivity.logButtonClicked("Images");
        
        break;
      }
      case 5: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.showTextPicker();
        EditorActivity.logButtonClicked("Text");

        break;
      }
      case 6: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        ScreenFragment currentScreen = editorActivity.getCurrentScreen();
        // Closes the pull-out video picker when it is the current screen and closing succeeds, and
        // otherwise shows the video picker. With no current screen the comparison sees null, so
        // the picker is shown.
        if ((currentScreen != null ? currentScreen.getScreen() : null) != Screen.PULL_OUT_VIDEO_PICKER ||
            !editorActivity.closePullOutPicker()) {
          editorActivity.showVideoPicker(null, null, false);
        }
        
        EditorActivity.logButtonClicked("Videos");
        
        break;
      }
      case 7: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onToolsLoaded();
        // Uses logActionClicked rather than logButtonClicked, the only branch in this listener
        // that does.
        EditorActivity.logActionClicked("Cancel");
        
        break;
      }
      case 8: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        editorActivity.onBackPressedInEditor();
        EditorActivity.logButtonClicked("Redo");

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
      default: {
        EditorActivity editorActivity = this.activity;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editorActivity, "this$0");

        // Repeats case 1's calls and log entry, so an unexpected action value behaves like the
        // print control.
        editorActivity.onPostShow();
        EditorActivity.logButtonClicked("Print");

        break;
      }
    }
  }
}
