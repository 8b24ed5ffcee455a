/*
 * Tests a map entry whose value is a list of strings: it is true when some string resolves,
 * through options, to a collection in free and to a model outside allLegacyModels.
 */
package com.dorderio.app.fragments.create

class FreeEntryPredicate(
    private val options: SearchOptions,
    private val free: Set<String>,
    private val allLegacyModels: Set<String>
) : (Map.Entry<String, List<String>>) -> Boolean {

    override fun invoke(it: Map.Entry<String, List<String>>): Boolean =
        it.value.any {
            free.contains(with(options) { it.collection }) &&
                !allLegacyModels.contains(with(options) { it.model })
        }
}
