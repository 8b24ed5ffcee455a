/*
 * Accepts a string whose collection is neither royalty-free nor legacy, whose model is not legacy,
 * and whose resolved type equals the type given at construction.
 */
package com.dorderio.app.fragments.create

class RightsManagedPredicate(
    private val options: SearchOptions,
    private val allRoyaltyFreeCollections: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val allLegacyModels: Set<String>,
    private val type: String
) : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        val collection = with(options) { it.collection }

        // The && checks short-circuit, so model and type are resolved only after both collection
        // checks pass.
        return !allRoyaltyFreeCollections.contains(collection) &&
            !allLegacyCollections.contains(collection) &&
            !allLegacyModels.contains(with(options) { it.model }) &&
            with(options) { it.type } == type
    }
}
