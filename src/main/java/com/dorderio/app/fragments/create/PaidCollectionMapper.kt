/*
 * Maps a string to the collection that SearchOptions resolves for it.
 */
package com.dorderio.app.fragments.create

class PaidCollectionMapper(private val options: SearchOptions) : (String) -> String {

    override fun invoke(it: String): String = with(options) { it.collection }
}
