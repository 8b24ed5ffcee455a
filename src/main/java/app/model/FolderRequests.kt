package app.model

import app.resources.EnvironmentConfig

import androidx.fragment.app.Fragment
import com.dorderio.app.Screen
import com.dorderio.app.fragments.ProjectFolders
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.saveProjectFolders
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.*
import com.dorderio.core.util.*
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * Creates the project folder [name] inside [parentId] (0 for the top level) in the active
 * workspace; the new folder joins the cached folders of its level and the folder lists are told
 * to update.
 */
fun createFolder(fragment: Fragment, name: String, parentId: Long, dataKey: String) {
    val json = JSONObject().put("name", name)
    // A top-level folder is created without a "folder" field.
    if (parentId != 0L)
        json.put("folder", parentId)

    // Posted to the folders of the active workspace, on the API host the environment config picks.
    FirestarterK<JSONObject>(
        fragment.activity,
        "brand/companies/%s/designs-folders".format(companyIdOrFlavor),
        json.toJsonModel(),
        EnvironmentConfig.getApiUrl()
    ) {
        // A result that is missing or does not parse as a Folder leaves folder null, and the
        // request error is shown.
        val folder = it.result?.toString()?.fromJsonSafely(object : TypeToken<Folder>() {}, "")

        if (folder != null) {
            // The folder lists keep their folders under the key of their level
            val foldersKey = ProjectFolders.levelKey(Screen.PROJECT_FOLDERS.dataKey, parentId)
            // Only a level whose folders are already cached gets the new folder and is saved. The
            // update event is posted either way, so the lists can reload.
            val cache = Cache.fontCache[foldersKey]
            cache?.add(folder)
            if (cache != null)
                saveProjectFolders(foldersKey, cache)
            Event("cmdUpdateProjectFolders", fragment.hashCode()).post(0L)
        } else
            showFragmentRequestError(fragment)
    }
}
