/*
 * Entry predicate that is true when some string in the list has a collection in paid or upsell and
 * a model outside allLegacyModels.
 */
package com.dorderio.app.fragments.create

class UpsellEntryPredicate(
    private val options: SearchOptions,
    private val paid: Set<String>,
    private val upsell: Set<String>,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Boolean {

    override fun invoke(it: Map.Entry<String, List<String>>): Boolean =
        it.value.any {
            (
                paid.contains(with(options) { it.collection }) ||
                    upsell.contains(with(options) { it.collection })
            ) &&
                !allLegacyModels.contains(with(options) { it.model })
        }
}
