/*
 * Starts the video assembly service for a project, passing everything the export needs as intent
 * extras.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.dynamic.VideoAssemblyService
import org.jetbrains.anko.intentFor

class SaveProjectLaunch(
    private val assetsFolderToAddResult: Long,
    private val contextToAddResult: BrandKitContext?,
    private val project: VideoProject,
    private val andShare: Boolean,
    private val useInEditorAfterUploadToBrandKit: Boolean,
    private val publishToYouTube: Boolean
) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The project travels as a JSON string; a missing brand kit context is sent as -1,
        // otherwise as its enum ordinal, so the service reads it back by ordinal. setData(null)
        // leaves the intent with no data URI.
        context.startServiceSafely(
            context.intentFor<VideoAssemblyService>(
                "argProject" to project.toJsonString(),
                "argExportFlow" to andShare,
                "argFolderId" to assetsFolderToAddResult,
                "argBrandKitContext" to (contextToAddResult?.ordinal ?: -1),
                "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
                "argYouTube" to publishToYouTube
            ).setData(null)
        )
    }
}
