/*
 * Once the EditText is laid out, waits 100 ms and then runs MaoniLaidOutDelayed with the owning
 * handler and that field.
 */
package com.dorderio.app.utilities

import android.widget.EditText
import com.dorderio.core.base.runDelayed
import kotlin.jvm.internal.Lambda

internal class MaoniLaidOutListener(private val owner: MaoniHandler) : Lambda<Unit>(1), (EditText) -> Unit {
    override fun invoke(editText: EditText) {
        runDelayed(100L, MaoniLaidOutDelayed(owner, editText))
    }
}
