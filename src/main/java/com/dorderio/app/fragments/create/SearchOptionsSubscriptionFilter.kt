/*
 * Predicate keeping specs whose model is a subscription model but not legacy, and whose collection
 * is neither in the free set nor legacy.
 */
package com.dorderio.app.fragments.create

class SearchOptionsSubscriptionFilter(
    private val searchOptions: SearchOptions,
    private val allSubscriptionModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val allLegacyCollections: Set<String>
) : (String) -> Boolean {
    override fun invoke(spec: String): Boolean {
        // model and collection are extension members of SearchOptions, reachable only inside
        // with(searchOptions).
        val modelName = with(searchOptions) { spec.model }
        val collection = with(searchOptions) { spec.collection }

        return modelName in allSubscriptionModels &&
                modelName !in allLegacyModels &&
                collection !in free &&
                collection !in allLegacyCollections
    }
}
