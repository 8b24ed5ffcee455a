package com.dorderio.app.search

import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.certificates.R

/** Whether this list screen has its view, with the list (R.id.rv), created. */
val Fragment.hasRecyclerView: Boolean
    get() = view?.findViewById<View>(R.id.rv) != null
