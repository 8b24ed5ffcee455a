/*
 * Handles the server's reply to a request that creates a design from an image or stock item. On
 * success it caches the returned JSON and the project, posts an event to close any open editor,
 * and then starts DesignEditorActivity with the new project and its preview data. If the owner is
 * a dialog, it is dismissed. On failure it logs the error and shows either a connection dialog or
 * a contact dialog, unless the online check has already shown its own toast.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Event

import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.networkcheck.ApiResponse
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.addProjectToCache
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.toJsonString
import app.resources.EnvironmentConfig
import org.json.JSONObject
import app.util.ThemeUtils
import java.net.HttpURLConnection
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.intentFor

internal class CreateDesignFromImageCallback(private val owner: Fragment, private val folderId: Long, private val backRemoverFlow: Boolean, private val url: String?, private val item: com.dorderio.app.model.StockMedia, private val preferredSizeUnit: String, private val designSize: kotlin.jvm.internal.Ref.ObjectRef<Size>, private val joParams: JSONObject) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        // Progress is hidden first for every outcome, and owners of any other fragment type show
        // no change.
        when (val d = owner) {
            is ScreenFragment -> d.showProgress(View.GONE)
            is DialogScreenFragment -> d.setProgressVisible(View.GONE)
        }

        val result = response.result
        // Only 201 Created with a non-null body counts as success, so a 200 or an empty result
        // falls through to the error branch.
        if (response.code == HttpURLConnection.HTTP_CREATED && result != null) {
            val jo = result as JSONObject
            var id = jo.getString("encoded_id")
            val project = jo.toProject()
            // Just created: its thumbnails are not read from the cache yet (createdAt is in seconds).
            project?.let { if (it.createdAt <= 0L) it.createdAt = System.currentTimeMillis() / 1000 }
            project?.let {
                "${EnvironmentConfig.getApiUrl()}brand/companies/${companyId()}/designs/$id".putCachedJson(jo)
                owner.activity.addProjectToCache(it, folderId, false, true)
            }

            Event("cmdDestroyEditor").post(0L)

            // These pairs become the intent extras. argPreviewUrl falls back to the item's fileUrl
            // only when url is null and the item is a Media. For "px" the real size is sent as-is,
            // and for any other unit both width and height go through convertDimension with that
            // unit.
            val params = arrayOf<Pair<String, Any?>>(
                    "argProjectId" to (id ?: project?.encodedId),
                    "argProject" to project?.toJsonString(),
                    "argFolderId" to folderId,
                    "argBackRemoverFlow" to backRemoverFlow,
                    "argPreviewUrl" to (url ?: (item as? Media)?.fileUrl),
                    "argPreviewBlankSize" to owner.arguments?.getFromBundle<Size>("argPreviewBlankSize")?.toJsonString(),
                    "argPreviewRealSize" to if (preferredSizeUnit == "px") designSize.element.toJsonString() else Size(convertDimension(designSize.element.width, preferredSizeUnit), convertDimension(designSize.element.height, preferredSizeUnit)),
                    "argLicenseable" to item.toJsonString()
            )
            // If the fragment is already detached, activity is null and the editor is not
            // started.
            owner.activity?.let { owner.startActivity(it.intentFor<DesignEditorActivity>(*params)) }
            (owner as? DialogFragment)?.dismiss()
        } else if (!showOnlineCheckToast(owner.activity)) {
            // This branch runs only when showOnlineCheckToast returns false; when it returns true,
            // nothing more happens. noConnection chooses between a warning-level log with the
            // connection dialog and an error-level log with the contact dialog.
            val networkError = response.noConnection
            // For example, a 500 response gives "create_project_500", which is passed to whichever
            // dialog is shown.
            val analyticsAction = "create_project_${response.code}"
            val level = if (!networkError) Log.ERROR else Log.WARN
            // The raw result goes through toSafeHtmlString before it is put into the logged
            // message.
            Logger2.log(Exception("Could not create project with template $joParams: ${response.code} - ${response.result.toString().toSafeHtmlString()}"), level)

            if (networkError) {
                when (val d = owner) {
                    is ScreenFragment -> d.showProgress(View.GONE)
                    is DialogScreenFragment -> d.setProgressVisible(View.GONE)
                }

                owner.activity?.showSuggestContactDialog(analyticsAction, ThemeUtils.getString(R.string.please_check_your_connection))
            } else {
                when (val d = owner) {
                    is ScreenFragment -> d.showProgress(View.GONE)
                    is DialogScreenFragment -> d.setProgressVisible(View.GONE)
                }

                owner.activity?.showContactErrorDialog(analyticsAction, R.string.failed_to_create_project_from_template_please_contact_s)
            }
        }
    }
}
