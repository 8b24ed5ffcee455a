package app.listeners3;

import com.dorderio.core.util.HelpersKt;
import android.view.View;

import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.app.utilities.UtilsKt;

/**
 * Puts the editor back into fullscreen when the system UI leaves it.
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final EditorActivity activity;

    public SystemUiVisibilityListener(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        EditorActivity editorActivity = this.activity;
        // Immersive flag set while the fullscreen flag is cleared
        if ((visibility & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0 && (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Immersive (not sticky), with the navigation bar hidden as well
            HelpersKt.enterFullScreen(editorActivity, false, true);
        }
    }
}
