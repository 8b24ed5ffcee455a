/*
 * Puts the part's index within the project's parts on the editor intent. The project must be a
 * VideoProject or the cast throws, and a part not in the list gives -1.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import app.model.FolderItem

internal class CellEditPressPartIntent(val project: FolderItem, val part: VideoPart) : (Intent) -> Unit {
    override fun invoke(i: Intent) {
        i.putExtra("argPart", (project as VideoProject).parts.indexOf(part))
    }
}
