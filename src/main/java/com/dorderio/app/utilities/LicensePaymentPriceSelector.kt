/*
 * Property reference that reads a stock media item's price, usable as a selector function.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia

internal val LicensePaymentPriceSelector = StockMedia::price
