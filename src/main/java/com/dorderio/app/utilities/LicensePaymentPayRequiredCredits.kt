/*
 * A private function object that gives the requiredCredits of a stock media item as they stand.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia

private object LicensePaymentPayRequiredCredits : (StockMedia) -> Int { override fun invoke(it: StockMedia) = it.requiredCredits }
