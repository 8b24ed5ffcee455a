/*
 * Function object that returns the key of a map entry and ignores its value.
 */
package com.dorderio.app.fragments.create

object EntryKey : (Map.Entry<String, *>) -> String {

    override fun invoke(it: Map.Entry<String, *>): String = it.key
}
