/*
 * Predicate that is true only for zero-length strings; EMPTY_CHECK holds one shared instance.
 */
package com.dorderio.app.activity.main

class AddUserEmptyCheck : (String) -> Boolean {
    override fun invoke(it: String) =
        it.isEmpty()

    companion object {
        val EMPTY_CHECK = AddUserEmptyCheck()
    }
}
