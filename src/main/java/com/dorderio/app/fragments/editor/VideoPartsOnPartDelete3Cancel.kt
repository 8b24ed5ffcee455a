/*
 * Does nothing on cancel, so the project's parts stay unchanged.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface

internal object VideoPartsOnPartDelete3Cancel : (DialogInterface) -> Unit {
  override operator fun invoke(it: DialogInterface) { }
}
