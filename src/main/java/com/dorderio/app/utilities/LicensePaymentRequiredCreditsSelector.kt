/*
 * Property reference that reads a stock media item's required credits, usable as a selector
 * function.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.StockMedia

internal val LicensePaymentRequiredCreditsSelector = StockMedia::requiredCredits
