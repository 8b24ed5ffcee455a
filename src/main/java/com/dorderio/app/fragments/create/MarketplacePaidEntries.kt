/*
 * Turns a map entry into a lazy sequence of collections. Each string in the value list is kept if
 * PaidModelPredicate accepts it, and PaidCollectionMapper then maps it to its collection.
 */
package com.dorderio.app.fragments.create

class MarketplacePaidEntries(
    private val options: SearchOptions,
    private val allPaidModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    override fun invoke(it: Map.Entry<String, List<String>>): Sequence<String> =
        it.value.asSequence().filter(
            PaidModelPredicate(options, allPaidModels, allLegacyModels, free, subscription, allLegacyCollections)
        )
        .map(PaidCollectionMapper(options))
}
