package com.dorderio.app.model

import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import com.dorderio.certificates.R
import app.util.ThemeUtils
import com.dorderio.core.util.toUpperUs

enum class UserType(@StringRes private val titleId: Int) {
    PERSONAL(R.string.personal_projects),
    BUSINESS(R.string.my_own_business),
    EMPLOYER(R.string.the_company_i_work_for),
    CLIENTS(R.string.my_clients),
    NONPROFIT(R.string.a_not_for_profit_organization);

    /**
     * Wraps the title in a font tag using the accent colour; the title is HTML-escaped so its
     * characters cannot break the markup.
     */
    fun buildColoredTitle(activity: FragmentActivity): String =
        "<font color='${com.dorderio.core.util.toHexColor(ThemeUtils.getDefaultAccentColor(activity))}'>${
            TextUtils.htmlEncode(ThemeUtils.getString(titleId))
        }</font>"

    companion object {
        /** The type that a stored general use names, in any case; null for a name that is no type. */
        fun fromStored(value: String): UserType? = values().firstOrNull { it.name == value.toUpperUs() }
    }
}
