/*
 * A private function object that gives a stock media item's model, or an empty string when it is
 * null.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia

private object LicensePaymentOnPaidUpsoldModelName : (StockMedia) -> String { override fun invoke(it: StockMedia) = it.model.orEmpty() }
