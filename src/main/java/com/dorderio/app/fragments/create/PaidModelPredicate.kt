/*
 * Accepts a string whose resolved model is a paid model that is not legacy, and whose collection
 * is in none of the free, subscription or legacy collection sets.
 */
package com.dorderio.app.fragments.create

class PaidModelPredicate(
    private val options: SearchOptions,
    private val allPaidModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val free: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>
) : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        val providerName = with(options) { it.model }
        // Both values are resolved once, and the checks below share them.
        val collection = with(options) { it.collection }

        return allPaidModels.contains(providerName) &&
            !allLegacyModels.contains(providerName) &&
            !free.contains(collection) &&
            !subscription.contains(collection) &&
            !allLegacyCollections.contains(collection)
    }
}
