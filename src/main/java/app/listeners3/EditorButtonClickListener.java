/*
 * Turns taps on the editor's toolbar into EditorActivity actions and analytics logs. One class
 * serves every button: the type given at construction picks a branch in onClick. Each branch
 * checks the activity reference, calls one or more activity methods and then logs a fixed label.
 * The last branch instead manages the app bar and may return before it toggles the pull-out
 * picker, and it logs nothing on either path.
 */
package app.listeners3;

import android.view.View;
import android.widget.FrameLayout;

import com.dorderio.app.Screen;
import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.core.fragment.ScreenFragment;

import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;

/**
 * Editor toolbar click handler where type selects the button. The label logged for each case is
 * the analytics name, and that name does not always match the method that gets called.
 */
public final class EditorButtonClickListener implements View.OnClickListener {
    /**
     * Fixed per listener: 0 to 8 pick single buttons, and any other value, negative ones included,
     * reaches the app bar branch.
     */
    public final int type;
    /**
     * Every branch acts on this activity, and the listener keeps a strong reference to it for as
     * long as the listener itself is held.
     */
    public final EditorActivity editor;

    public EditorButtonClickListener(EditorActivity editor, int type) {
        this.type = type;
        this.editor = editor;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                // Throws when editor is null, so the branch neither acts nor logs; every branch
                // repeats this check first.
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ((FrameLayout) activity.findCachedView(ViewIds.bAdd)).callOnClick();
                // callOnClick runs the add view's listener synchronously, so the save start is
                // signalled only after that listener returns.
                activity.onSaveStarted();
                EditorActivity.logButtonClicked("More");
                break;
            }
            case 1: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onElementsLoaded();
                EditorActivity.logButtonClicked("Animations");
                break;
            }
            case 2: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A null current screen counts as not being on the picker, so the picker is
                // opened.
                ScreenFragment screenFragment = activity.getCurrentScreen();
                // If the pull-out element picker is already showing and closes, the tap acts as a
                // toggle; otherwise the picker is opened.
                if ((screenFragment != null ? screenFragment.getScreen() : null) != Screen.PULL_OUT_ELEMENT_PICKER || !activity.closePullOutPicker()) {
                    activity.showElementPicker(null, false);
                }
                EditorActivity.logButtonClicked("Elements");
                break;
            }
            case 3: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onToolChanged();
                EditorActivity.logButtonClicked("Undo");
                break;
            }
            case 4: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showTextPicker();
                EditorActivity.logButtonClicked("Text");
                break;
            }
            case 5: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onSaveFinished();
                EditorActivity.logButtonClicked("Pages");
                break;
            }
            case 6: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onEditorReady();
                // The only branch that logs through logActionClicked rather than logButtonClicked.
                EditorActivity.logActionClicked("Accept");
                break;
            }
            case 7: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onBackPressedInEditor();
                EditorActivity.logButtonClicked("Redo");
                break;
            }
            case 8: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onPickerClosed();
                EditorActivity.logButtonClicked("Download");
                break;
            }
            // Default handles the app bar: when it is unlocked and not both fullscreen and
            // expanded, it sets the expanded state and returns early without refreshing the tool
            // menu.
            default: {
                EditorActivity activity = this.editor;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                EditorActivity.AppBarState appBarState = activity.pullOutState;
                // Example: unlocked, fullscreen and not expanded calls setAppBarExpanded(false)
                // and returns; unlocked, not fullscreen and expanded calls
                // setAppBarExpanded(true); unlocked, fullscreen and expanded falls through to the
                // toggle.
                if (!appBarState.locked) {
                    boolean fullscreen = appBarState.fullscreen;
                    if (!fullscreen || !appBarState.expanded) {
                        // In fullscreen the result is always false, so the bar collapses;
                        // otherwise it keeps its current expanded state.
                        activity.setAppBarExpanded(!fullscreen && appBarState.expanded);
                        return;
                    }
                }
                // Reached when the bar is locked, or when it is both fullscreen and expanded; the
                // picker is toggled with false or null for every argument.
                activity.togglePullOutPicker(false, null, false, false, false);
                break;
            }
        }
    }
}
