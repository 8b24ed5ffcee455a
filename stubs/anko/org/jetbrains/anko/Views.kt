// Stands in for Anko's view lookups find/findOptional (org.jetbrains.anko:anko-commons, not served).
package org.jetbrains.anko

import android.view.View
import androidx.annotation.IdRes

inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<View>(id) as T

inline fun <reified T : View> View.findOptional(@IdRes id: Int): T? = findViewById<View>(id) as? T
