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

/**
 * Handles the "apply to all" switch for animation settings; which setting it changes depends on
 * which panel is showing.
 */
public final class AnimationToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        PullOutAnimations this$0 = this.animations;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Changes that arrive while the fragment is inactive are dropped.
        if (FragmentUtils.isActive(this$0)) {
            // With the element list hidden, the switch drives the project-wide duration setting.
            if (this$0.getElementsView().getVisibility() != View.VISIBLE) {
                Project project = this$0.project;
                if (project == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("project");
                    throw null;
                }
                // Only a real change is stored, so setting the same state again persists nothing
                // and sends no script.
                if (z != project.getApplyDurationAllPages()) {
                    Project editedProject = this$0.project;
                    if (editedProject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    editedProject.setApplyDurationAllPages(z);
                    FragmentActivity activity = this$0.getActivity();
                    Project savedProject = this$0.project;
                    if (savedProject == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    // The project cache is updated before the editor script runs. z is inlined as
                    // a true or false JSON literal.
                    CacheKt.updateProject(activity, savedProject, true, false, false, true);
                    new Event("cmdEditorRunJs", "AppBridge.animation.call('applyDurationAllPages', '', {\"applyDurationAllPages\":" + z + "})").post(0L);
                }
            } else {
                // With animatable elements present, the switch is a per-page flag that only
                // triggers a preview; nothing is saved here.
                Collection elements = this$0.getAnimatableElements();
                if (elements != null && !elements.isEmpty()) {
                    DesignPage page = this$0.getCurrentPage();
                    // A missing page still triggers the preview; only its flag update is skipped.
                    if (!(page != null && z == page.getAnimateElementsTogether())) {
                        DesignPage currentPage = this$0.getCurrentPage();
                        if (currentPage != null) {
                            currentPage.setAnimateElementsTogether(z);
                        }
                        this$0.previewAnimation(false, true, false);
                    }
                } else {
                    // With no animatable elements, this falls back to the project-wide animation
                    // setting, which is stored and sent the same way as the duration setting.
                    Project project = this$0.project;
                    if (project == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("project");
                        throw null;
                    }
                    if (z != project.getApplyAnimationAllPages()) {
                        Project editedProject = this$0.project;
                        if (editedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        editedProject.setApplyAnimationAllPages(z);
                        FragmentActivity activity = this$0.getActivity();
                        Project savedProject = this$0.project;
                        if (savedProject == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("project");
                            throw null;
                        }
                        CacheKt.updateProject(activity, savedProject, true, false, false, true);
                        new Event("cmdEditorRunJs", "AppBridge.animation.call('applyAnimationAllPages', '', {\"applyAnimationAllPages\":" + z + "})").post(0L);
                    }
                }
            }
        }
    }

    public AnimationToggleListener(PullOutAnimations pullOutAnimations) {
        this.animations = pullOutAnimations;
    }

    public final PullOutAnimations animations;
}
