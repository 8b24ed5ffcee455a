/*
 * Accepts a design format only while its publishedCount is below three.
 */
package com.dorderio.app.utilities

import app.model.DesignFormat as Format

object PrintableFormatFilter : (Format) -> Boolean {
    override fun invoke(f: Format): Boolean = f.publishedCount < 3
}
