/*
 * Deferred click handler that asks ConvertFiles to pick a file for its fixed action.
 */
package com.dorderio.app.fragments

import com.dorderio.app.network.PdfConvertService

class ConvertOnClickListener(private val files: ConvertFiles, private val action: PdfConvertService.Action) : () -> Unit {
    override fun invoke() {
        files.pickFileForAction(action)
    }
}
