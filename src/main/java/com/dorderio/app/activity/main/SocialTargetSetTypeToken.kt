/*
 * Gson type token for deserializing a Set of SocialAccount.
 */
package com.dorderio.app.activity.main

import app.model.SocialAccount
import com.google.gson.reflect.TypeToken

class SocialTargetSetTypeToken : TypeToken<Set<SocialAccount>>()
