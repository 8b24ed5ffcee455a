package plans

import app.billing2.Defaults
import com.android.billingclient.api.Purchase

/**
 * Whether the purchase holds the subscription at [index] of those on sale (yearly, monthly,
 * weekly), in any version of its SKU.
 */
fun hasPlan(index: Int, purchase: Purchase): Boolean {
    val sku = Defaults.subscriptionSkus().getOrNull(index) ?: return false
    // SKU versions differ only after the last dot: "x.yearly.v2" and "x.yearly.v3" both give the
    // base "x.yearly".
    val base = sku.substringBeforeLast('.')
    return purchase.skus.any { it == sku || it.substringBeforeLast('.') == base }
}
