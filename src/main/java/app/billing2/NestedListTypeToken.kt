/*
 * Captures the full List<PaymentCard> type so Gson can deserialize that generic list.
 */
package app.billing2

import app.model.PaymentCard
import com.google.gson.reflect.TypeToken

class NestedListTypeToken : TypeToken<List<PaymentCard>>()
