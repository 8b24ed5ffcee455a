/*
 * Runs as an Anko async body that decides how a saved video project is finished: upload to a brand
 * kit, publish to YouTube, or launch a full save. It checks whether the existing export file is
 * current and has an acceptable codec. It then passes one of three follow-up actions to uiThread,
 * which Anko runs on the main thread only while the context reference is still held.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.widget.BrandKitVideoAction
import com.dorderio.app.widget.VideoAction
import com.dorderio.core.util.VideoProvider
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class VideoProjectSaveAsync(
  private val assetsFolderToAddResult: Long,
  private val contextToAddResult: BrandKitContext?,
  private val project: VideoProject,
  private val publishToYouTube: Boolean,
  private val andShare: Boolean,
  private val useInEditorAfterUploadToBrandKit: Boolean
) : (AnkoAsyncContext<Context>) -> Unit {
  override fun invoke(it: AnkoAsyncContext<Context>) {
    // Determine how the resulting video will be named
    val action = BrandKitVideoAction(contextToAddResult)
    val suffix = VideoAction.VideoActionHost.getSuffix(action)
    val extension = VideoAction.VideoActionHost.getFileName(action, project)
    // Each weakRef read returns early if the context has been released, so no follow-up runs.
    val assembledVideoFile = project.getExportFile(it.weakRef.get() ?: return, extension)
    // With a null suffix any up-to-date export counts; otherwise the codec must be non-empty and
    // not start with mpeg or hevc, ignoring case, so an hevc export does not qualify unless fast
    // export applies.
    val assembledVideoFileUpToDateWithChangesAndFitForPurpose = project.isExportUpToDate(it.weakRef.get() ?: return, extension) && (suffix == null ||
      VideoProvider.getVideoInfo(assembledVideoFile.path, null)?.codec?.let { c ->
        c.isNotEmpty() && !c.startsWith("mpeg", true) && !c.startsWith("hevc", true)
      } == true
    )

    // Upload or publish directly when the video can be used without further assembly
    if ((contextToAddResult != null || publishToYouTube) && (
        assembledVideoFileUpToDateWithChangesAndFitForPurpose ||
        VideoProject.isFastExportEligible(project)
        )
    ) {
      if (contextToAddResult != null) {
        it.uiThread(VideoProjectSaveUpload(
          assembledVideoFileUpToDateWithChangesAndFitForPurpose,
          project,
          extension,
          contextToAddResult,
          useInEditorAfterUploadToBrandKit
        ))
      } else {
        // Use the first part directly if assembly can be skipped, otherwise the assembled video
        val video = Media(Media.typeLocalUrl)
        // Fast export is checked first, so the first playable part is used even when the export
        // file is also current.
        video.fileUrl = if (VideoProject.isFastExportEligible(project)) project.firstPlayablePart?.path
        else project.getExportFile(it.weakRef.get() ?: return, extension).path

        it.uiThread(VideoProjectSavePublish(video))
      }
    } else {
      it.uiThread(SaveProjectLaunch(
        assetsFolderToAddResult,
        contextToAddResult,
        project,
        andShare,
        useInEditorAfterUploadToBrandKit,
        publishToYouTube))
    }
  }
}
