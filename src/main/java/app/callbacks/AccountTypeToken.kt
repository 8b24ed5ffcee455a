/*
 * Gson TypeToken that captures the Folder type for runtime deserialization.
 */
package app.callbacks

import app.model.Folder
import com.google.gson.reflect.TypeToken

class AccountTypeToken : TypeToken<Folder>()
