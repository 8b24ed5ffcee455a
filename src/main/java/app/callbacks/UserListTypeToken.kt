/*
 * Gson TypeToken capturing List<Folder> so its element type survives erasure.
 */
package app.callbacks

import com.google.gson.reflect.TypeToken
import app.model.Folder

class UserListTypeToken : TypeToken<List<Folder>>()
