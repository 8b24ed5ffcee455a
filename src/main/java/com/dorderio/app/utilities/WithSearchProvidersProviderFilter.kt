/*
 * A predicate that is true for strings not starting with the given provider.
 */
package com.dorderio.app.utilities

/** @see withSearchProviders */
private class WithSearchProvidersProviderFilter(val provider: String) : (String) -> Boolean {
    override fun invoke(it: String) = !it.startsWith(provider)
}
