/*
 * Formats an entry as value, underscore, key, so 2 and "abc" gives "2_abc".
 */
package com.dorderio.app.utilities

internal object LicensePaymentEntryLabel : (Map.Entry<String?, Int>) -> CharSequence {
    override fun invoke(it: Map.Entry<String?, Int>) = "${it.value}_${it.key}"
}
