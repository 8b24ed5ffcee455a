/*
 * Handles the animations panel's switch, which sets one of three flags depending on what the panel
 * shows. When the element list is hidden, it sets the project flag for applying the duration to
 * all pages. When the list is shown and the page has animatable elements, it sets the current
 * page's animate-together flag and replays the preview. Otherwise it sets the project flag for
 * applying the animation to all pages. Project changes are written to the cache first and then
 * pushed to the editor script as a posted event.
 */
package app.editor;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.fragments.editor.PullOutAnimations;
import com.dorderio.app.model.CacheKt;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Project;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

import app.model.DesignPage;
import app.search.FragmentUtils;

public final class AnimationToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(animations, "this$0");
        // When FragmentUtils.isActive returns false, the toggle is dropped with no state change.
        if (FragmentUtils.isActive(animations)) {
            // With the element list hidden, the switch drives the project-wide duration setting.
            if (animations.getElementsView().getVisibility() != View.VISIBLE) {
                Project project = animations.project;
                // A null project means the lateinit property was never set;
                // throwUninitializedPropertyAccessException throws, so the throw null after it is
                // never reached.
                if (project == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("project");
                    throw null;
                }
                // Only a real change is stored, so setting the switch to its current value causes
                // no cache write and no script call.
                if (isChecked != project.getApplyDurationAllPages()) {
                    Project editedProject = animations.project;
                    if (editedProject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    editedProject.setApplyDurationAllPages(isChecked);
                    FragmentActivity activity = animations.getActivity();
                    Project savedProject = animations.project;
                    if (savedProject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    // The project cache is updated before the editor script runs. isChecked is inlined as
                    // a true or false JSON literal.
                    CacheKt.updateProject(activity, savedProject, true, false, false, true);
                    new Event("cmdEditorRunJs", "AppBridge.animation.call('applyDurationAllPages', '', {\"applyDurationAllPages\":" + isChecked + "})").post(0L);
                }
            } else {
                Collection elements = animations.getAnimatableElements();
                // A null or empty element collection falls to the else branch, where the switch
                // controls the project-wide animation flag instead of a per-page one.
                if (elements != null && !elements.isEmpty()) {
                    DesignPage page = animations.getCurrentPage();
                    // Goes on when there is no current page or its flag differs from isChecked;
                    // with a null page nothing is stored, but the preview still replays.
                    if (!(page != null && isChecked == page.getAnimateElementsTogether())) {
                        DesignPage currentPage = animations.getCurrentPage();
                        if (currentPage != null) {
                            currentPage.setAnimateElementsTogether(isChecked);
                        }
                        // This branch changes only the in-memory page and refreshes the preview;
                        // no cache update or script event is sent from here.
                        animations.previewAnimation(false, true, false);
                    }
                } else {
                    Project project = animations.project;
                    if (project == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    if (isChecked != project.getApplyAnimationAllPages()) {
                        Project editedProject = animations.project;
                        if (editedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        editedProject.setApplyAnimationAllPages(isChecked);
                        FragmentActivity activity = animations.getActivity();
                        Project savedProject = animations.project;
                        if (savedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        // Same cache-then-script order as the duration branch; for example,
                        // switching on posts {"applyAnimationAllPages":true}.
                        CacheKt.updateProject(activity, savedProject, true, false, false, true);
                        new Event("cmdEditorRunJs", "AppBridge.animation.call('applyAnimationAllPages', '', {\"applyAnimationAllPages\":" + isChecked + "})").post(0L);
                    }
                }
            }
        }
    }

    public AnimationToggleListener(PullOutAnimations animations) {
        this.animations = animations;
    }

    /**
     * Fragment whose state this listener reads and updates; it is checked non-null on every
     * callback.
     */
    public final PullOutAnimations animations;
}
