/*
 * Lazily yields the collections of strings in an entry's list whose collection is royalty-free and
 * not legacy, whose model is not legacy, and whose resolved type is "image".
 */
package com.dorderio.app.fragments.create

class RoyaltyFreeEntries(
    private val options: SearchOptions,
    private val allRoyaltyFreeCollections: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    private val type = "image"

    override fun invoke(it: Map.Entry<String, List<String>>): Sequence<String> =
        it.value.asSequence().filter {
            val collection = with(options) { it.collection }
            // A collection that is both royalty-free and legacy is dropped, because the legacy
            // check also applies.
            allRoyaltyFreeCollections.contains(collection) &&
            !allLegacyCollections.contains(collection) &&
            !allLegacyModels.contains(with(options) { it.model }) &&
            with(options) { it.type } == type
        }
        .map { with(options) { it.collection } }
}
