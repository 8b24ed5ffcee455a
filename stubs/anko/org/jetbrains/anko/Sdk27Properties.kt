// Stands in for Anko's Sdk27Properties.kt imageResource property (org.jetbrains.anko:anko-sdk27, not served).
package org.jetbrains.anko

import android.widget.ImageView

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setImageResource(v)
