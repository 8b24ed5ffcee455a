/*
 * A private function object that keeps only the stock media whose businessUpsell flag is true.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia

private object LicensePaymentOnPaidUpsoldFilter : (StockMedia) -> Boolean { override fun invoke(it: StockMedia) = it.businessUpsell }
