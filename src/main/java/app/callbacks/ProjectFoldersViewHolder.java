/*
 * Recycler item holder for Folder rows. Its constructor binds the holder, as an inner instance, to
 * the given ProjectFolders screen.
 */
package app.callbacks;

import android.view.View;

import com.dorderio.app.fragments.ProjectFolders;
import com.dorderio.core.fragment.RecyclerScreenFragment;

import app.model.Folder;

public final class ProjectFoldersViewHolder extends RecyclerScreenFragment<Folder>.ItemRecyclerHolder {
    public ProjectFoldersViewHolder(ProjectFolders fragment, View view) {
        fragment.super(view);
    }
}
