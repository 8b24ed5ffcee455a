/*
 * Predicate over resolved share targets: keeps a target only if it is not excluded and not already
 * listed, and uses a Facebook reels target just to label the last reels action.
 */
package com.dorderio.app.fragments

import android.content.pm.ResolveInfo
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.network.Format
import com.dorderio.app.utilities.canConvertToDoc

internal class ResolveNewActionsFilter(
    private val exportOptions: ExportOptions,
    private val activity: FragmentActivity,
    private val reelsActions: MutableList<ExportOptions.ReelsAction>?,
    private val formats: Array<Format>,
    private val blacklistedPackageNames: List<String>,
    private val convertToPdf: String,
    private val convertToDoc: String,
    private val convertToJpg: String,
    private val convertToPng: String,
    private val activityList: MutableList<ResolveInfo>
) : Function1<ResolveInfo?, Boolean> {
    override fun invoke(r: ResolveInfo?): Boolean {
        // A null ResolveInfo throws here; the key from getShareKey drives every later check.
        val key = exportOptions.getShareKey(r!!, activity)
        // Reels handling applies only when reels actions exist and MP4 is among the formats;
        // otherwise that activity goes through the normal checks.
        val isReelsShare = reelsActions?.isNotEmpty() == true && Format.MP4 in formats &&
                r.activityInfo.name == "com.facebook.inspiration.fbshorts.shareintent.InpirationFbShortsShareAlias"

        if (isReelsShare) {
            // The reels target only supplies the label of the existing reels action
            reelsActions!!.last().label = r.loadLabel(activity.packageManager).toString()
            return false
        }
        
        // Rejects keys containing a blacklisted name, the PDF, JPG or PNG convert keys ignoring
        // case, the DOC key only when canConvertToDoc holds, or matching a key already in
        // activityList.
        return blacklistedPackageNames.none { key.contains(it) }
                && !key.contains(convertToPdf, true)
                && (!canConvertToDoc() || !key.contains(convertToDoc, true))
                && !key.contains(convertToJpg, true)
                && !key.contains(convertToPng, true)
                && activityList.all { exportOptions.getShareKey(it, activity) != key }
    }
}
