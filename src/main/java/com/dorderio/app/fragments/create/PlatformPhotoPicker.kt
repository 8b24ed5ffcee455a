/*
 * Lists photos the user has already uploaded to the platform, in the media picker grid.
 * onCreateView hands the recycler view to the imagePicker test utility and applies the surface
 * background colour. onPageLoadRequested fetches one page, continuing from the stored pagination
 * cursor unless refreshing. It turns each returned photo into a library Media carrying a JSON map
 * of its size variants. The list goes to addItems on refresh and to addAll otherwise, and the
 * refresh state is ended. The pagination cursor and morePages are state shared across calls and
 * rewritten by every response that has data.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.pagination
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.certificates.R
import ui.isActive
import org.json.JSONObject
import app.util.ThemeUtils
import java.net.URLEncoder

class PlatformPhotoPicker : MediaPicker() {

    override val screen = Screen.PLATFORM_PHOTO_PICKER

    override fun onCreateView(args: Bundle?) {
        super.onCreateView(args)

        imagePicker.imageList.previouslyUploaded.set(recyclerView)

        view?.setBackgroundColor(ThemeUtils.getSurfaceColor(activity))
    }

    override fun onPageLoadRequested(refresh: Boolean) {
        // A refresh always requests the first page; otherwise the stored cursor is URL-encoded
        // into exclusive_start_key.
        val url = if(refresh.not() && pagination.cursor != null)
            "load/photos/inkive" + "?exclusive_start_key=" + URLEncoder.encode(pagination.cursor, "utf-8")
        else
            "load/photos/inkive"

        FirestarterK<Any?>(
                activity,
                url,
                completion = { result ->
                    if (isActive){
                        // A response without "data" skips parsing and leaves the pagination state
                        // unchanged.
                        result.json?.takeIf { it.has("data") }?.let { jResult ->

                            val lastEvaluatedKey = (result.json as JSONObject).optJSONObject("last_evaluated_key")

                            // The cursor is the serialized last_evaluated_key object; when the key
                            // is absent the cursor becomes null and morePages false, so paging
                            // stops.
                            pagination.cursor = lastEvaluatedKey?.toString()

                            pagination.morePages = lastEvaluatedKey != null

                            val jImages = (result.json as JSONObject).getJSONArray("data")

                            val list = ArrayList<Media>()

                            // Photos with a blank thumb_photo are dropped; for the rest, any
                            // missing field read with getString or getInt throws JSONException.
                            val data = (0 until jImages.length())
                                .map(jImages::getJSONObject)
                                .filterNot { it.optString("thumb_photo").isBlank() }
                                .map { jImage ->
                                    Media(Media.typeLibrary).apply {
                                        thumbUrl = jImage.getString("thumb_photo")
                                        this.url = jImage.getString("tab_photo")
                                        mediaId = jImage.getString("id")
                                        // optLong yields 0 when create_date is absent.
                                        epochDate = jImage.optLong("create_date")

                                        val w = jImage.optInt("original_photo_width")
                                        val h = jImage.optInt("original_photo_height")

                                        size = Size(w, h)

                                        progress = 1f

                                        // Collects five variants (small, mobile, tab, web, big),
                                        // each holding a url, width and height, and stores them on
                                        // the media as a JSON string.
                                        val platformPhotoSizes = JSONObject()

                                        JSONObject().apply {
                                            put("url", jImage.getString("thumb_photo"))
                                            put("width", jImage.getInt("thumb_photo_width"))
                                            put("height", jImage.getInt("thumb_photo_height"))
                                        }.let {
                                            platformPhotoSizes.put("small", it)
                                        }
                                        JSONObject().apply {
                                            put("url", jImage.getString("mobile_photo"))
                                            put("width", jImage.getInt("mobile_photo_width"))
                                            put("height", jImage.getInt("mobile_photo_height"))
                                        }.let {
                                            platformPhotoSizes.put("mobile", JSONObject(it.toString()))
                                        }

                                        JSONObject().apply {
                                            put("url", jImage.getString("tab_photo"))
                                            put("width", jImage.getInt("tab_photo_width"))
                                            put("height", jImage.getInt("tab_photo_height"))
                                        }.let {
                                            platformPhotoSizes.put("tab", JSONObject(it.toString()))
                                        }

                                        JSONObject().apply {
                                            put("url", jImage.getString("largeweb_photo"))
                                            put("width", jImage.getInt("largeweb_photo_width"))
                                            put("height", jImage.getInt("largeweb_photo_height"))
                                        }.let {
                                            platformPhotoSizes.put("web", JSONObject(it.toString()))
                                        }

                                        JSONObject().apply {
                                            put("url", jImage.getString("original_photo"))
                                            put("width", jImage.getInt("original_photo_width"))
                                            put("height", jImage.getInt("original_photo_height"))
                                        }.let {
                                            platformPhotoSizes.put("big", JSONObject(it.toString()))
                                        }

                                        this.platformPhotoSizes = platformPhotoSizes.toString()
                                    }
                                }.filterNot {
                                    list.contains(it)
                                }

                            for (item in data) {
                                list.add(item)
                            }

                            // The refresh flag chooses addItems for a reloaded first page and
                            // addAll for a following page.
                            if(refresh)
                                addItems(list)
                            else
                                addAll(list)
                        }
                        // Runs for every response while active, so the refresh state ends even
                        // when the response had no data.
                        onRefreshFinished()
                    }
                }
        )
    }

    /**
     * Message shown when the grid is empty.
     */
    override val emptyTextResId: Int
        get() = R.string.once_you_upload_some_images_they_will_appear_here_for_later_reuse

}
