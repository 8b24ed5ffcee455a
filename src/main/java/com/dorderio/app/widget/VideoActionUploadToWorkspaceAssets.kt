/*
 * True only when workspace asset management is allowed, the assets_manage feature is enabled, and
 * the context is not a host holding a brand kit context, checked left to right.
 */
package com.dorderio.app.widget

import android.content.Context
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.canManageWorkspaceAssets
import com.dorderio.app.utilities.isFeatureEnabled

object VideoActionUploadToWorkspaceAssets : Function2<VideoProject, Context, Boolean> {
    override fun invoke(project: VideoProject, context: Context) =
        canManageWorkspaceAssets() && isFeatureEnabled("assets_manage") && context.let {
            (it as? VideoAction.VideoActionHost)?.let { host -> host.brandKitContext == null } ?: true
        }
}
