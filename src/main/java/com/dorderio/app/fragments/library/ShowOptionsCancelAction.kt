/*
 * A dialog callback that does nothing, so choosing Cancel runs no further action.
 */
package com.dorderio.app.fragments.library

import android.content.DialogInterface

internal object ShowOptionsCancelAction : (DialogInterface) -> Unit {

  override fun invoke(it: DialogInterface) = Unit

}
