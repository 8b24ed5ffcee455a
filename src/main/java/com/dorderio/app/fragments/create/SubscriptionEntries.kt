/*
 * Lazily yields the collections of strings in an entry's list whose resolved model is a
 * subscription model that is not legacy, and whose collection is neither free nor legacy.
 */
package com.dorderio.app.fragments.create

class SubscriptionEntries(
    private val options: SearchOptions,
    private val allSubscriptionModels: LinkedHashSet<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val allLegacyCollections: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    override
    fun invoke(it: Map.Entry<String, List<String>>): Sequence<String> =
        it.value.asSequence().filter {
            // Model and collection are each resolved once per string, and all four checks share
            // them.
            val providerName = with(options) { it.model }
            val collection = with(options) { it.collection }
            allSubscriptionModels.contains(providerName) &&
                    !allLegacyModels.contains(providerName) &&
                    !free.contains(collection) &&
                    !allLegacyCollections.contains(collection)
        }
        .map { with(options) { it.collection } }
}
