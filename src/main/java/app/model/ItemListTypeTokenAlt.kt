/*
 * Gson type token for reading a list of IncentiveCredit objects.
 */
package app.model

import com.google.gson.reflect.TypeToken

class ItemListTypeTokenAlt : TypeToken<List<IncentiveCredit>>()
