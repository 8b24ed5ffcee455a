/*
 * Turns one album object from a Graph API response into a FacebookAlbum, returning null when the
 * object has no cover_photo field.
 */
package com.dorderio.app.fragments.create

import app.model.FacebookAlbum
import org.json.JSONObject

internal val albumParser: (JSONObject) -> FacebookAlbum? = {
    if (it.has("cover_photo")) {
        val id = it.getString("id")
        val name = it.getString("name")
        val picture = it.getJSONObject("cover_photo").getString("picture")
        FacebookAlbum(id, name, picture)
    } else {
        null
    }
}
