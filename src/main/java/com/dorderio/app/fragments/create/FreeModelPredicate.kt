/*
 * Tests one string against the free-model rules, resolving its model and collection through
 * options.
 */
package com.dorderio.app.fragments.create

class FreeModelPredicate(
    private val options: SearchOptions,
    private val allFreeModels: Set<String>,
    private val allLegacyModels: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val provider: String
) : (String) -> Boolean {

    override fun invoke(it: String): Boolean {
        val providerName = with(options) { it.model }

        // The model must be free and not legacy, and the collection must not be legacy. The pro
        // model is rejected only when provider is "sstk", so pro with provider "x" can still pass.
        return allFreeModels.contains(providerName) &&
            !allLegacyModels.contains(providerName) &&
            !allLegacyCollections.contains(with(options) { it.collection }) &&
            (providerName != "pro" || provider != "sstk")
    }
}
