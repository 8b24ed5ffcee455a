/*
 * Maps each spec string to its collection through the SearchOptions extension.
 */
package com.dorderio.app.fragments.create

class SearchOptionsUpsellMapper(
        private val searchOptions: SearchOptions
) : (String) -> String {
    override fun invoke(spec: String): String = with(searchOptions) { spec.collection }
}
