/*
 * Gson type token that keeps OnDownload so Gson can deserialize it.
 */
package app.networkcheck

import com.dorderio.app.network.OnDownload
import com.google.gson.reflect.TypeToken

class NetworkResponseType : TypeToken<OnDownload>()
