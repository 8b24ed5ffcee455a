package app.billing2

import com.google.gson.reflect.TypeToken

/**
 * Keeps the User type available to Gson at runtime.
 */
class ValueTypeToken : TypeToken<User>()
