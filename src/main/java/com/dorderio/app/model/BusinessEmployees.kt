/*
 * Employee-count brackets with inclusive bounds; the last reaches Int.MAX_VALUE.
 */
package com.dorderio.app.model

import com.dorderio.core.util.enumName

enum class BusinessEmployees(val minAmount: Int, val maxAmount: Int) {

    N1(1, 1), N2_9(2, 9), N10_49(10, 49), N50_199(50, 199), N200_PLUS(200, Int.MAX_VALUE);

    private val value = enumName.substring(1)

}
