/*
 * Wraps normalizeDecimal as a reusable string-to-string function object.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.normalizeDecimal

internal object StandardSizeNormalizer1 : (String) -> String? {
    override fun invoke(it: String) = it.normalizeDecimal()
}
