/*
 * Gson type token capturing a nullable DesignPage, for reflective JSON parsing.
 */
package app.model

import com.google.gson.reflect.TypeToken

class PrintItemType : TypeToken<DesignPage?>()
