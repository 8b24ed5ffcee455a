/*
 * Pairs an index with a page number, with the index first.
 */
package com.dorderio.app.activity.main

internal object PrintFlowPair : (Int, Int) -> Pair<Int, Int> {
    override fun invoke(i: Int, page: Int): Pair<Int, Int> = i to page
}
