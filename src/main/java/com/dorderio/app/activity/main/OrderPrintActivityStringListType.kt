/*
 * Gson type token that captures List<String?>? for generic deserialization.
 */
package com.dorderio.app.activity.main

import com.google.gson.reflect.TypeToken

class OrderPrintActivityStringListType : TypeToken<List<String?>?>() {}
