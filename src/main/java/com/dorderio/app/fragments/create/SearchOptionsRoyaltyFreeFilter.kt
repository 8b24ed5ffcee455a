/*
 * Predicate keeping specs whose collection is royalty-free and not legacy, whose model is not
 * legacy, and whose type equals the given type.
 */
package com.dorderio.app.fragments.create

class SearchOptionsRoyaltyFreeFilter(
    private val searchOptions: SearchOptions,
    private val allRoyaltyFreeCollections: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val allLegacyModels: Set<String>,
    private val type: String
) : (String) -> Boolean {
    override fun invoke(spec: String): Boolean {
        val collection = with(searchOptions) { spec.collection }
        // All four tests must hold; evaluation stops at the first one that fails.
        return collection in allRoyaltyFreeCollections && collection !in allLegacyCollections && with(searchOptions) { spec.model } !in allLegacyModels && with(searchOptions) { spec.type } == type
    }
}
