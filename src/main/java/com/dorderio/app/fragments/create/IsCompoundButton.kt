/*
 * Predicate that is true only for CompoundButton instances, so null gives false.
 */
package com.dorderio.app.fragments.create

import android.widget.CompoundButton

object IsCompoundButton : (Any?) -> Boolean {

    override fun invoke(it: Any?): Boolean = it is CompoundButton
}
