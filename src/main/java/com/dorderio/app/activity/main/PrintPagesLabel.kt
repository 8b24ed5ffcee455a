/*
 * Formats a page index as "i (designId)". A missing page prints as "null".
 */
package com.dorderio.app.activity.main

class PrintPagesLabel(private val activity: DesignEditorActivity) : Function1<Int, String> {
    override fun invoke(i: Int) = "$i (${activity.project?.pages?.getOrNull(i)?.designId})"
}
