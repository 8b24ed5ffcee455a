/*
 * Gives Gson a reusable runtime type handle for deserialising OnDownload.
 */
package app.billing2

import com.dorderio.app.network.OnDownload
import com.google.gson.reflect.TypeToken

class NetworkResponseTypeToken : TypeToken<OnDownload>()
