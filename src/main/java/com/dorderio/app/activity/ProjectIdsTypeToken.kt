/*
 * Gson TypeToken that captures List<String>; VideoPickerActivity passes it to Prefs.getJson.
 */
package com.dorderio.app.activity

import com.google.gson.reflect.TypeToken

class ProjectIdsTypeToken : TypeToken<List<String>>()
