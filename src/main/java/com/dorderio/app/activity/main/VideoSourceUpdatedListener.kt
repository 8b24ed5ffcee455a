/*
 * Handles a video-source update result. When the result has no error, it finds the video element
 * with the reported id and copies the YouTube flag, URL and thumbnail onto it. It then refreshes
 * that element's actions in the background. The layer with the id is reloaded whether or not an
 * element matched; error results are only logged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.Logger2
import org.json.JSONArray
import org.json.JSONObject

class VideoSourceUpdatedListener(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(it: JSONObject?, array: JSONArray?, tag: String?) {
        // A null payload also takes this branch, but id stays null, so nothing is updated or
        // reloaded.
        if (it?.has("error") != true) {
            val id = it?.let { json -> optStringOrDefault("id", null, json) }

            var selectedElement: EditorElement? = null
            for (el in activity.elements) {
                if (el.type == ElementType.video && el.id == id) {
                    selectedElement = el
                    break
                }
            }

            selectedElement?.let { element ->
                it?.let {
                    element.isYouTubeVideo = it.optBoolean("youtube")
                    // Prefers source.url when source is an object, and falls back to source read
                    // as a plain string.
                    element.url = it.optJSONObject("source")?.let { source -> optStringOrDefault("url", null, source) } ?: optStringOrDefault("source", null, it)
                    // Prefers thumb_src and falls back to thumbnail; the result is null if neither
                    // key is present.
                    element.thumbUrl = optStringOrDefault("thumb_src", null, it) ?: optStringOrDefault("thumbnail", null, it)

                    activity.doAsyncDefault(UpdateVideoElementAsync(activity, element))
                }
            }

            id?.let(activity::reloadLayer)
        } else {
            Logger2.logException(Exception(it.toString()))
        }
    }
}
