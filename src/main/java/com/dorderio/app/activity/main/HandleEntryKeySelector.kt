/*
 * Maps a stock media map entry to its string key.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.StockMedia

object HandleEntryKeySelector : (Map.Entry<String, StockMedia>) -> String {
    override fun invoke(it: Map.Entry<String, StockMedia>) = it.key
}
