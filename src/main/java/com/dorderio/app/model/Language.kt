/*
 * Loads the bundled languages JSON asset into Language records, which Gson fills by the serialized
 * names. It can drop codes not stored as supported in preferences and can order the rest by a
 * fixed code order.
 */
package com.dorderio.app.model

import android.content.Context
import com.dorderio.core.util.fromJsonSafely
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import common.Constants
import logging.e
import com.dorderio.app.utilities.prefs
import helpers.readStream

class Language {
    @SerializedName("code")
    lateinit var code: String

    @SerializedName("name")
    var name: String? = null

    @SerializedName("nativeName")
    var nativeName: String? = null

    @SerializedName("extraNames")
    var extraNames: List<String>? = null

    companion object {
        /**
         * A null context returns null without calling onError. Any thrown error, including a null
         * parse result hitting the !!, is logged, reported through onError and also gives null.
         */
        fun getAll(context: Context?, sort: Boolean, supportedOnly: Boolean, onError: (() -> Unit)?): List<Language>? {
            try {
                context?.assets?.open("languages.json")?.let { input ->
                    val result = input.readStream(true)
                        .fromJsonSafely(object : TypeToken<MutableList<Language>>() {}, "")!!

                    if (supportedOnly) {
                        val supportedLanguages =
                            prefs(null).getStringSet("prefsKeySupportedLanguages", Constants.defaultSupported)!!

                        result.removeAll { it.code !in supportedLanguages }
                    }

                    if (sort)
                        // Only the first two characters of each code are used, so regional
                        // variants share a rank. Codes absent from the order list get index -1 and
                        // sort first.
                        result.sortBy { Constants.languageOrder.indexOf(it.code.substring(0, 2)) }

                    return result
                }
            } catch (t: Throwable) {
                e(t)
                onError?.invoke()
            }

            return null
        }
    }
}
