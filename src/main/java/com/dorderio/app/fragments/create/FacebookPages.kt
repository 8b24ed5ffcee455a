package com.dorderio.app.fragments.create

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import org.json.JSONObject

/**
 * Reads one page of a Graph API list: each entry of "data" that [parser] accepts, and the request
 * for the next page (null on the last one). A response without "data" gives an empty page.
 */
internal fun <T : Any> GraphResponse.onPageReceived(parser: (JSONObject) -> T?, onPage: (items: List<T>, next: GraphRequest?) -> Unit) {
    val data = jsonObject?.optJSONArray("data")
    // Entries that are not objects, or that the parser turns into null, are dropped. The rest keep
    // their order.
    val items = (0 until (data?.length() ?: 0)).mapNotNull { index -> data?.optJSONObject(index)?.let(parser) }

    onPage(items, getRequestForPagedResults(GraphResponse.PagingDirection.NEXT))
}
