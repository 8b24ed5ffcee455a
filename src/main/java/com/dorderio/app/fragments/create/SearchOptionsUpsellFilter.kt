/*
 * Predicate keeping specs whose model is an upsell model and not legacy, and whose collection is
 * neither subscription nor legacy; each call may also remove that model from the caller's mutable
 * upsell set.
 */
package com.dorderio.app.fragments.create

class SearchOptionsUpsellFilter(
    private val searchOptions: SearchOptions,
    private val allUpsellModels: MutableSet<String>,
    private val allLegacyModels: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>,
    private val specification: List<String>
) : (String) -> Boolean {

    override fun invoke(spec: String): Boolean {
        val modelName = with(searchOptions) { spec.model }
        val collection = with(searchOptions) { spec.collection }

        // Computed before the removal below, so a removal only affects later calls.
        val include = modelName in allUpsellModels &&
                modelName !in allLegacyModels &&
                collection !in subscription &&
                collection !in allLegacyCollections

        if (allUpsellModels.contains(modelName))
            // Drops the model once all of its specs have subscription collections; the current
            // spec is excluded in that case anyway, since its own collection is in subscription.
            if (specification.asSequence().filter { with(searchOptions) { it.model } == modelName }.all { with(searchOptions) { it.collection } in subscription }) {
                // every spec of this model already maps to a subscription collection,
                // so the model is dropped from the upsell models
                allUpsellModels -= modelName
            }

        return include
    }
}
