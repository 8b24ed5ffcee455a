package app.listeners3

import com.dorderio.app.model.EditorElement
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic type so Gson can deserialize a List of EditorElement.Source.
 */
internal class EditorElementListToken : TypeToken<List<EditorElement.Source>>()
