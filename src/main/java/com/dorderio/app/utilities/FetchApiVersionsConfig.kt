package com.dorderio.app.utilities

import c6.c_2
import c6.u_2

/**
 * Request builder setup used when fetching API versions.
 */
internal object FetchApiVersionsConfig : (u_2.a_2) -> Unit {
    override fun invoke(builder: u_2.a_2) {
        builder.c(c_2.n)
    }
}
