/*
 * Starts the video upload service for a brand kit, passing the export file when it is current,
 * otherwise the project's first playable part, which must then exist.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.VideoUploadService
import com.dorderio.core.util.startServiceSafely
import org.jetbrains.anko.intentFor

internal class VideoProjectSaveUpload(
  private val assembledVideoFileUpToDateWithChangesAndFitForPurpose: Boolean,
  private val project: VideoProject,
  private val extension: String,
  private val contextToAddResult: BrandKitContext,
  private val useInEditorAfterUploadToBrandKit: Boolean
) : (Context) -> Unit {
  override fun invoke(it: Context) {
    // The brand kit context travels as its ordinal and the folder id as project.sortKey; assembly
    // is always reported as skipped.
    it.startServiceSafely(
      it.intentFor<VideoUploadService>(
          "item" to if (assembledVideoFileUpToDateWithChangesAndFitForPurpose) project.getExportFile(it, extension).path
          else project.firstPlayablePart!!.path,
          "argBrandKitContext" to contextToAddResult.ordinal,
          "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterUploadToBrandKit,
          "argFolderId" to project.sortKey,
          "argVideoAssemblySkipped" to true
        )
        .setData(null)
    )
  }
}
