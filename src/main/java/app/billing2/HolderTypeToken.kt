/*
 * Gives Gson a reusable runtime type handle for deserialising ValueModel.
 */
package app.billing2

import com.google.gson.reflect.TypeToken

class HolderTypeToken : TypeToken<ValueModel>()
