/*
 * Lazily yields the collections of strings in an entry's list that pass the upsell rules. The
 * model must be an upsell model that is not legacy, and the collection must be neither
 * subscription nor legacy. Strings with the pro model also depend on the whole list.
 */
package com.dorderio.app.fragments.create

class UpsellEntries(
    private val options: SearchOptions,
    private val allUpsellModels: LinkedHashSet<String>,
    private val allLegacyModels: Set<String>,
    private val subscription: Set<String>,
    private val allLegacyCollections: Set<String>
) : (Map.Entry<String, List<String>>) -> Sequence<String> {

    override fun invoke(it: Map.Entry<String, List<String>>): Sequence<String> =
        it.value.let { uids ->
            uids.asSequence().filter {
                val providerName = with(options) { it.model }
                val collection = with(options) { it.collection }
                // A pro string passes only if the list is neither all non-legacy-model
                // subscription strings nor all non-legacy-model strings outside legacy
                // collections. For example, if every uid has a model that is not legacy and a
                // collection outside allLegacyCollections, pro is rejected. Each pro string
                // rescans the list.
                allUpsellModels.contains(providerName) &&
                        !allLegacyModels.contains(providerName) &&
                        !subscription.contains(collection) &&
                        (
                                // The pro model also depends on the whole list of uids
                                providerName != "pro" ||
                                        !uids.all { !allLegacyModels.contains(with(options) { it.model }) && with(options) { it.collection } in subscription } &&
                                        !uids.all { !allLegacyModels.contains(with(options) { it.model }) && with(options) { it.collection } !in allLegacyCollections }
                                ) &&
                        !allLegacyCollections.contains(collection)
            }
            .map { with(options) { it.collection } }
        }
}
