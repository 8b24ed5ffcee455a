/*
 * Lazily picks the strings in an entry's list that RightsManagedPredicate accepts and yields their
 * resolved collections in list order.
 */
package com.dorderio.app.fragments.create

class RightsManagedEntries(
    private val options: SearchOptions,
    private val allRoyaltyFreeCollections: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    /**
     * This fixed value is passed to the predicate, so only strings whose resolved type equals
     * "image" can pass.
     */
    private val type = "image"

    override fun invoke(it: Map.Entry<String, List<String>>): Sequence<String> =
        it.value.asSequence().filter(
            RightsManagedPredicate(options, allRoyaltyFreeCollections, allLegacyCollections, allLegacyModels, type)
        )
        .map(RightsManagedCollectionMapper(options))
}
