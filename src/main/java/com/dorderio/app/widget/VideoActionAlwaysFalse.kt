/*
 * Video action predicate that answers false for any project and context.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject

object VideoActionAlwaysFalse : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) = false
}
