/*
 * A named subclass keeps List<PendingDesignRequest> for Gson deserialization.
 */
package app.billing2

import app.model.PendingDesignRequest
import com.google.gson.reflect.TypeToken


class PendingDesignRequestListTypeToken : TypeToken<List<PendingDesignRequest>>()
