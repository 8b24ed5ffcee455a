/*
 * Finishes the passed Activity with RESULT_OK; a non-Activity argument makes the cast throw.
 */
package com.dorderio.app.fragments

import android.app.Activity

object ResultFinisher : (Any?) -> Unit {
  override fun invoke(activity: Any?) {
    (activity as Activity).run {
      setResult(Activity.RESULT_OK)
      finish()
    }
  }
}
