/*
 * Applies the same normalizeDecimal mapping as StandardSizeNormalizer1.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.normalizeDecimal

internal object StandardSizeNormalizer2 : (String) -> String? {
    override fun invoke(it: String) = it.normalizeDecimal()
}
